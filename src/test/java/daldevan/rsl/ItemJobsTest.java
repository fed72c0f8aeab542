/*
 * Drives the console host through the selection wand, its area dialog, the capture stick and
 * container capture. It checks the action-bar, chat, screen and sound lines that come back, the
 * areas listing, the world's rsl_areas.json and the settings' nbtPool. Each test gets a fresh run
 * folder from HostSession, and wand tests first put the wand in hand. In the wand flow two uses
 * set the corners and a third use opens the dialog: a new-area dialog when that point lies in no
 * area, or an edit dialog for the smallest area containing it. The last test calls WandSelection
 * directly, without the host.
 */
package daldevan.rsl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import daldevan.rsl.common.config.AreaSpec;
import daldevan.rsl.common.wand.WandSelection;
import daldevan.rsl.game.NbtPayload;
import daldevan.rsl.network.CaptureStickNetwork;

/** Jobs 26-29: the selection wand, its dialog, the capture stick and container capture. */
class ItemJobsTest extends HostSession {

    /**
     * Prints the open screen's widgets and text as one string, so tests can look for edit boxes
     * and messages that stay on the dialog.
     */
    private String screen() {
        return joined(run("screen"));
    }

    /**
     * Lists areas through the command. A fresh run already lists one area, so the counts asserted
     * below are one higher than the areas the tests add.
     */
    private String areas() {
        return joined(run("/randomskyblock areas"));
    }

    /**
     * The tick comes before the wand command, and the wand must be held so that the following use
     * lines act through it.
     */
    private void wandInHand() {
        run("tick 1", "/randomskyblock wand", "hold rsl:selection_wand");
    }

    /**
     * Reads the pool back from the settings file, so a test sees only entries that were saved to
     * disk.
     */
    private JsonArray nbtPool() throws Exception {
        return settings().getAsJsonArray("nbtPool");
    }

    /** Job 26: two corners, sneak clears, the third click opens the create dialog. */
    @Test
    void wandPicksCornersAndOpensTheDialog() {
        wandInHand();
        // Each corner is inclusive, so the box 10..12 × 60..62 × 10..13 holds 3 × 3 × 4 = 36
        // blocks. The sneaking use at 0 0 0 only clears the selection and is not taken as a
        // corner.
        String out = joined(run("use 10 60 10", "use 12 62 13", "sneak on", "use 0 0 0", "sneak off",
                "use 10 60 10", "use 12 62 13", "use 11 61 11"));
        assertTrue(out.contains("[actionbar Dev] Corner 1: 10, 60, 10"), out);
        assertTrue(out.contains("[actionbar Dev] Corner 2: 12, 62, 13 (36 blocks)"), out);
        assertTrue(out.contains("[actionbar Dev] Selection cleared."), out);
        assertTrue(out.contains("[screen] open AreaWandScreen \"New Area\""), out);
        String shown = screen();
        // With no area added yet, the proposed name is area_1.
        assertTrue(shown.contains("editbox \"area_1\""), shown);
        assertTrue(shown.contains("From 10, 60, 10 to 12, 62, 13"), shown);
        assertTrue(shown.contains("Volume: 36 blocks"), shown);
    }

    /** Job 27: Add, then Save name, Reselect + new corners + Save, Delete; the areas file follows. */
    @Test
    void wandDialogCreatesEditsAndDeletesAnArea() throws Exception {
        wandInHand();
        // Here type 0 fills the dialog's first edit box and click 1 is Add. Corners 10..12 on each
        // axis give 3³ = 27 blocks.
        run("use 10 60 10", "use 12 62 12", "use 11 61 11", "type 0 farm", "click 1");
        assertTrue(areas().contains("- farm: (10, 60, 10) - (12, 62, 12), 27 blocks"));
        // The new area must also be written to the world's areas file, not just held in memory.
        assertTrue(Files.readString(runDir.resolve("world/rsl_areas.json")).contains("\"farm\""));

        // The corners 1 1 1 and 2 2 2 are throwaway. The third use at 11 61 11 falls inside farm,
        // so the edit dialog opens for farm.
        run("use 1 1 1", "use 2 2 2", "use 11 61 11");
        assertTrue(screen().contains("Edit Area"));
        // In the edit dialog, click 1 saves the new name and keeps the bounds.
        run("type 0 barn", "click 1");
        assertTrue(areas().contains("- barn: (10, 60, 10) - (12, 62, 12)"));

        // Click 2 is Reselect: the corners set next replace barn's bounds instead of making a new
        // area.
        run("use 1 1 1", "use 2 2 2", "use 11 61 11", "click 2");
        // The corners are given high before low and the third use repeats a corner. The dialog
        // still shows them ordered from min to max.
        String out = joined(run("use 31 61 31", "use 30 60 30", "use 30 60 30"));
        assertTrue(out.contains("[screen] open AreaWandScreen \"Confirm New Corners\""), out);
        assertTrue(screen().contains("From 30, 60, 30 to 31, 61, 31"));
        // Saving here renames barn to silo and applies the new 2 × 2 × 2 = 8 block box, so barn
        // must no longer be listed.
        run("type 0 silo", "click 1");
        String listed = areas();
        assertTrue(listed.contains("- silo: (30, 60, 30) - (31, 61, 31), 8 blocks"), listed);
        assertFalse(listed.contains("barn"), listed);

        // Click 3 deletes silo. Only the starting area is left, and the file no longer names silo.
        run("use 1 1 1", "use 2 2 2", "use 30 60 30", "click 3");
        assertTrue(areas().contains("Areas: 1 "));
        assertFalse(Files.readString(runDir.resolve("world/rsl_areas.json")).contains("silo"));
    }

    /** Job 27: Cancel and Esc close the dialog and clear the selection; errors stay on the screen. */
    @Test
    void wandDialogCancelAndErrors() {
        wandInHand();
        run("use 10 60 10", "use 12 62 12", "use 11 61 11", "type 0 farm", "click 1");
        // The second dialog proposes farm, which already exists, and the error is shown on the
        // screen rather than closing it.
        run("use 20 60 20", "use 21 61 21", "use 20 60 20", "type 0 farm", "click 1");
        assertTrue(screen().contains("An area named farm already exists."));
        // A name of spaces only is typed, and permission is dropped, to show which side rejects
        // the blank name.
        run("type 0    ");
        host.player().setPermissionLevel(0);
        run("click 1");
        // A blank name is refused on the client: a sent action would get the permission error.
        String shown = screen();
        assertTrue(shown.contains("Invalid name or selection."), shown);
        assertFalse(shown.contains("permission"), shown);
        host.player().setPermissionLevel(4);

        // Click 2 in the new-area dialog is Cancel.
        assertTrue(joined(run("click 2")).contains("[screen] closed"));
        // After Cancel the next use is reported as Corner 1, which shows the old selection was
        // cleared.
        assertTrue(joined(run("use 20 60 20")).contains("Corner 1: 20, 60, 20"));
        run("use 21 61 21", "use 20 60 20");
        // Esc has the same effect as Cancel, shown by the next use being Corner 1 again.
        assertTrue(joined(run("press escape")).contains("[screen] closed"));
        assertTrue(joined(run("use 21 61 21")).contains("Corner 1: 21, 61, 21"));
        String listed = areas();
        // Two areas are listed: the starting one and farm. The duplicate farm was never added.
        assertTrue(listed.contains("Areas: 2 ") && listed.contains("- farm:"), listed);
    }

    /** Job 28: the control panel's Stick button gives a capture stick. */
    @Test
    void controlPanelGivesCaptureStick() {
        // Key 0 opens the control panel, where button 7 is the capture stick.
        run("tick 1", "key 0");
        String out = joined(run("click 7"));
        assertTrue(out.contains("Dev] Capture Stick given."), out);
        assertTrue(joined(run("inv")).contains("rsl:capture_stick x1"));
    }

    /** Job 29: sneak + use on a chest, name it, Enter: the entry lands in the settings' nbtPool. */
    @Test
    void captureStickAddsContainerToNbtPool() throws Exception {
        // The chest command fills a chest at 3 64 3 with 5 apples. Sneaking turns the next use
        // into a capture.
        run("tick 1", "key 0", "click 7", "click 12", "hold rsl:capture_stick",
                "chest 3 64 3 minecraft:apple 5", "sneak on");
        String out = joined(run("use 3 64 3"));
        assertTrue(out.contains("[screen] open CaptureNameScreen \"Capture Container\""), out);
        // The typed name comes back from the stored NBT through displayName, which shows the name
        // was written into the captured data.
        out = joined(run("type 0 Apple box", "press enter"));
        assertTrue(out.contains("[chat Dev] Container added to the block pool."), out);
        JsonArray pool = nbtPool();
        assertEquals(1, pool.size());
        JsonObject entry = pool.get(0).getAsJsonObject();
        assertEquals("minecraft:chest", entry.get("id").getAsString());
        // The state is stored with its block properties in brackets, not as the bare id.
        assertTrue(entry.get("state").getAsString().startsWith("minecraft:chest["));
        assertEquals("Apple box", CaptureStickNetwork.displayName(NbtPayload.decode(entry.get("nbt").getAsString())));
    }

    /** Job 29 refusals: not a container, empty, Cancel/Esc add nothing, a repeat is a duplicate. */
    @Test
    void captureRefusalsAndDuplicate() throws Exception {
        run("tick 1", "key 0", "click 7", "click 12", "hold rsl:capture_stick",
                "setblock 6 64 6 minecraft:stone", "setblock 5 64 5 minecraft:barrel",
                "chest 3 64 3 minecraft:bread 2", "sneak on");
        // Stone is refused as not a container and the freshly placed barrel as empty. The refusal
        // sound plays and no name dialog opens.
        String out = joined(run("use 6 64 6", "use 5 64 5"));
        assertTrue(out.contains("[chat Dev] This block is not a container."), out);
        assertTrue(out.contains("[chat Dev] This container is empty."), out);
        assertTrue(out.contains("[sound Dev] minecraft:entity.villager.no"), out);
        assertFalse(out.contains("CaptureNameScreen"), out);

        // Click 2 is Cancel on the name screen, then Esc is tried. Neither may add an entry.
        run("use 3 64 3", "type 0 kept", "click 2", "use 3 64 3", "type 0 kept", "press escape");
        assertEquals(0, nbtPool().size());
        // Enter without typing a name is accepted. Capturing the same chest again is refused as a
        // duplicate, so the pool stays at one entry.
        out = joined(run("use 3 64 3", "press enter", "use 3 64 3", "press enter"));
        assertTrue(out.contains("[chat Dev] This container is already in the block pool."), out);
        assertEquals(1, nbtPool().size());
    }

    /** Wand use and wand dialog actions: op level, dimension lock, and corners left unmoved. */
    @Test
    void wandPermissionAndDimensionChecks() {
        wandInHand();
        host.player().setPermissionLevel(0);
        // At level 0 the use is refused on the server and the message goes to the action bar.
        String out = joined(run("use 0 60 0"));
        assertTrue(out.contains("[actionbar Dev] You need permission level 4 to use the wand."), out);
        host.player().setPermissionLevel(4);
        // This builds a selection and opens the dialog at level 4. Permission is then dropped
        // before clicking Add, so the refusal shows on the open screen.
        run("use 0 60 0", "use 1 61 1", "use 0 60 0");
        host.player().setPermissionLevel(0);
        run("click 1");
        assertTrue(screen().contains("You need permission level 4 to use the wand."));
        host.player().setPermissionLevel(4);

        // Moving away before Add drops the selection (not ready).
        run("tp 0 64 0 minecraft:the_nether", "click 1");
        assertTrue(screen().contains("Select both corners in this dimension first."));
        // A first corner from another dimension restarts the selection.
        out = joined(run("press escape", "use 0 60 0", "tp 0 64 0 minecraft:overworld", "use 1 61 1"));
        assertTrue(out.contains("Corner 1: 1, 61, 1"), out);

        // Once the game is started in the overworld, wand use from another dimension is refused
        // outright.
        run("/randomskyblock start", "tp 0 64 0 minecraft:the_nether");
        out = joined(run("use 2 62 2"));
        assertTrue(out.contains("[actionbar Dev] The game runs in minecraft:overworld. Go there to do this."), out);
        // Corner 1 is still 1 61 1 from before, so 2 62 2 sets corner 2 and the use at 1 61 1
        // opens the dialog. Add from the nether is then refused, and no area is created.
        run("tp 0 64 0 minecraft:overworld", "use 2 62 2", "use 1 61 1");
        run("tp 0 64 0 minecraft:the_nether", "click 1");
        assertTrue(screen().contains("The game runs in minecraft:overworld."));
        assertTrue(areas().contains("Areas: 1 "));
    }

    /** Above maxAreaVolume: warned, Add refused, and a too-large reselect is refused at click 3. */
    @Test
    void wandTooLargeSelection() {
        wandInHand();
        // Corners 0..100 span 101³ = 1,030,301 blocks, above the 65,536 maximum, so the warning is
        // shown.
        String out = joined(run("use 0 0 0", "use 100 100 100"));
        assertTrue(out.contains("Selection too large: 1030301 blocks (max 65536)"), out);
        // The third use still opens the dialog, but Add refuses the oversized selection.
        run("use 0 0 0", "click 1");
        assertTrue(screen().contains("Invalid name or selection."));
        run("press escape", "use 10 60 10", "use 11 61 11", "use 10 60 10", "type 0 farm", "click 1");
        // The third use at 10 60 10 opens farm for edit, and click 2 starts a reselect.
        run("use 0 0 0", "use 1 1 1", "use 10 60 10", "click 2");
        // An oversized reselect is refused at the third use with no dialog, and farm keeps its 2 ×
        // 2 × 2 bounds.
        out = joined(run("use 0 0 0", "use 100 100 100", "use 50 50 50"));
        assertTrue(out.contains("Invalid selection (max 65536 blocks)."), out);
        assertFalse(out.contains("[screen] open"), out);
        assertTrue(areas().contains("- farm: (10, 60, 10) - (11, 61, 11), 8 blocks"));
    }

    /** Third click: the smallest containing area opens for edit; new names skip taken numbers. */
    @Test
    void wandTargetAndProposedName() {
        wandInHand();
        run("/randomskyblock area add area_1 0 0 0 9 9 9", "/randomskyblock area add area_3 2 2 2 3 3 3");
        // The point 2 2 2 lies in both area_1 (1000 blocks) and area_3 (8 blocks), so the smaller
        // area_3 is opened.
        run("use 50 0 0", "use 51 0 0", "use 2 2 2");
        assertTrue(screen().contains("Area: area_3"));
        run("press escape", "use 50 0 0", "use 51 0 0", "use 5 5 5");
        assertTrue(screen().contains("Area: area_1"));
        // The point 50 0 0 is in no area, so a new-area dialog opens, proposing area_4 while
        // area_1 and area_3 exist.
        run("press escape", "use 50 0 0", "use 51 0 0", "use 50 0 0");
        assertTrue(screen().contains("editbox \"area_4\""));
        // Renaming onto a taken name fails on the screen.
        run("press escape", "use 50 0 0", "use 51 0 0", "use 2 2 2", "type 0 area_1", "click 1");
        assertTrue(screen().contains("Could not save the area as area_1"));
    }

    /** WandSelection corner rules not reached through the host. */
    @Test
    void wandSelectionCornerRules() {
        WandSelection selection = new WandSelection();
        // An unknown dimension id is rejected and no first corner is set.
        selection.setFirst("no:such:dim", 1, 2, 3);
        assertFalse(selection.hasFirst());
        selection.setFirst("overworld", 5, 9, 1);
        // The padded, mixed-case id still matches the first corner's dimension. A second corner in
        // the nether returns false.
        assertTrue(selection.setSecond(" Minecraft:Overworld ", 1, 2, 3));
        assertFalse(selection.setSecond("minecraft:the_nether", 0, 0, 0));
        AreaSpec area = selection.toArea("a");
        // toArea orders each axis, so first (5, 9, 1) and second (1, 2, 3) give the span 1..5 ×
        // 2..9 × 1..3, which is 5 × 8 × 3 = 120 blocks.
        assertEquals(1, area.minX);
        assertEquals(9, area.maxY);
        assertEquals(5L * 8 * 3, selection.volumeSaturated());
        // Setting a new first corner drops the second one. Without two corners, toArea returns
        // null and the volume is 0.
        selection.setFirst("overworld", 0, 0, 0);
        assertFalse(selection.isReady());
        assertNull(selection.toArea("a"));
        assertEquals(0L, selection.volumeSaturated());
        // A blank edit name does not start editing. A padded name is trimmed and also clears the
        // first corner.
        selection.beginEdit("   ");
        assertFalse(selection.isEditing());
        selection.setFirst("overworld", 0, 0, 0);
        selection.beginEdit(" farm ");
        assertEquals("farm", selection.editTarget());
        assertFalse(selection.hasFirst());
    }
}
