/*
 * Drives the client screens with console commands from the inherited host session, then checks the
 * printed screen dump and the JSON files the actions leave behind. Each job test opens a screen
 * with a key or command and runs a tick before the steps whose effect it asserts. It then reads
 * settings() or the world's hidden-pool file to confirm what was stored. The helpers list and
 * hiddenFile turn JSON fields into strings for exact comparison. The last two tests check the
 * rules under the screens directly: container entries in the pool, selection diffs, layout numbers
 * and hidden-pool file loading.
 */
package daldevan.rsl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import daldevan.rsl.common.config.HiddenBlocksFile;
import daldevan.rsl.common.ui.PoolLayout;
import daldevan.rsl.common.ui.PoolSelection;

/** Jobs 30-38: the block-pool, hidden-pool, egg, control-panel, access and config screens. */
class ScreenJobsTest extends HostSession {
    private String screen() {
        return out("screen");
    }

    /**
     * Serialises the field's JSON value with Gson's toString, so an array compares against its
     * compact form, such as ["minecraft:barrel"]; an absent field makes get return null and the
     * call then throws NullPointerException.
     */
    private String list(JsonObject object, String field) {
        return object.get(field).toString();
    }

    /** The only hidden-pool file of this world (written by the client). */
    private JsonObject hiddenFile() throws IOException {
        // The client keeps one file per world context under this folder, and these tests expect
        // exactly one after their own actions.
        Path dir = runDir.resolve("config/rsl-hidden-blocks");
        // Try-with-resources closes the directory stream that Files.list keeps open.
        try (Stream<Path> files = Files.list(dir)) {
            List<Path> all = files.toList();
            // The listing is the failure message, so a wrong count shows which files were found.
            assertEquals(1, all.size(), all.toString());
            return json(all.get(0));
        }
    }

    // ---- one test per job ----

    @Test
    void job30BlockPoolScreenSearchSelectApply() throws IOException {
        // Key B opens the block-pool screen and a tick lets it open before "log" is typed into
        // edit box 0; the search narrows 43 blocks to 3, with birch_log drawn first.
        String out = out("tick 1", "key B", "tick 1", "type 0 log", "screen");
        assertTrue(out.contains("[screen] open BlockPoolScreen \"Block Pool\""), out);
        assertTrue(out.contains("\"3 of 43 blocks · 0 selected\""), out);
        assertTrue(out.contains("item 25 84 minecraft:birch_log"), out);

        // andesite is in the pool (removed), barrel is not (added)
        out = out("type 0", "clickat 30 90", "clickat 54 90", "screen", "click 6", "tick 1", "screen");
        assertTrue(out.contains("\"43 of 43 blocks · 2 selected\""), out);
        assertTrue(out.contains("\"Block pool saved.\""), out);
        // Apply toggles each marked block: one already allowed is removed and one absent is added,
        // so the pool has barrel but not andesite.
        String pool = list(settings(), "allowedBlocks");
        assertTrue(pool.contains("minecraft:barrel") && !pool.contains("minecraft:andesite"), pool);

        // View pool, select all, clear, select all again: removing all needs a second Apply
        out = out("click 7", "click 4", "click 5", "screen");
        assertTrue(out.contains("\"Pool: 38 of 38 blocks · 0 selected\""), out);
        // The first Apply with every pool block selected only shows a warning; allowedBlocks still
        // holds 38 entries.
        out = out("click 4", "click 6", "screen");
        assertTrue(out.contains("This removes all 38 blocks from the pool."), out);
        assertEquals(38, settings().getAsJsonArray("allowedBlocks").size());
        // The second Apply goes through and empties allowedBlocks.
        out = out("click 6", "tick 1", "screen");
        assertTrue(out.contains("\"The block pool is empty.\""), out);
        assertEquals(0, settings().getAsJsonArray("allowedBlocks").size());

        // The joined player Bob holds no pool access, so key B gives him an actionbar refusal and
        // no screen opens.
        out = out("click 3", "player Bob 0", "key B", "tick 1");
        assertTrue(out.contains("[actionbar Bob] You have no block pool access."), out);
        assertFalse(out.contains("open BlockPoolScreen"), out);
    }

    @Test
    void job31HideUnhideRefreshWriteTheWorldsHiddenFile() throws IOException {
        // Button 8 enters hide mode; after the first two cells are marked, the button reads Hide
        // (2).
        String out = out("tick 1", "key B", "tick 1", "click 8", "clickat 30 90", "clickat 54 90", "screen");
        assertTrue(out.contains("button \"Hide (2)\""), out);
        // Pressing it again hides both marked blocks and drops them from the grid, so 43 becomes
        // 41.
        out = out("click 8", "screen");
        assertTrue(out.contains("\"Hid 2 blocks.\""), out);
        assertTrue(out.contains("\"41 of 41 blocks · 0 selected\""), out);
        JsonObject file = hiddenFile();
        // the console's world folder is named "world"
        assertEquals("sp:world", file.get("context").getAsString());
        assertEquals("[\"minecraft:andesite\",\"minecraft:barrel\"]", list(file, "hidden"));
        // Hiding writes only the world's hidden file; allowedBlocks keeps its 38 entries.
        assertEquals(38, settings().getAsJsonArray("allowedBlocks").size());

        // Button 9 opens the hidden list, and clicking its first cell unhides andesite, leaving
        // only barrel in the file.
        out = out("click 9", "clickat 30 90", "screen");
        assertTrue(out.contains("\"minecraft:andesite is shown again.\""), out);
        assertTrue(out.contains("\"Hidden: 1 of 1\""), out);
        assertEquals("[\"minecraft:barrel\"]", list(hiddenFile(), "hidden"));

        // Refresh re-reads a file changed elsewhere
        Path path = HiddenBlocksFile.contextPath(runDir.resolve("config"), "sp:world");
        Files.writeString(path, "{\"context\":\"sp:world\",\"hidden\":[\"minecraft:barrel\",\"minecraft:stone\"]}");
        out = out("click 10", "tick 1", "screen");
        assertTrue(out.contains("\"Refreshed.\""), out);
        assertTrue(out.contains("\"Hidden: 2 of 2\""), out);

        // nothing marked: hide mode just ends
        out = out("click 9", "click 8", "click 8", "screen");
        assertTrue(out.contains("\"Nothing new to hide.\""), out);
    }

    @Test
    void job32ManageRenamesAndCopiesAnotherPool() throws IOException {
        // A second world's hidden file is written first, so the manage screen can list it as a
        // source to copy: named Caves, with three blocks.
        HiddenBlocksFile other = HiddenBlocksFile.load(runDir.resolve("config"), "sp:Caves world");
        other.blocks().hideAll(List.of("minecraft:stone", "minecraft:dirt", "minecraft:sand"));
        other.setName("Caves");
        assertTrue(other.save());

        // Hides andesite in this world, so the later copy has something to replace.
        run("tick 1", "key B", "tick 1", "click 8", "clickat 30 90", "click 8");
        String out = out("click 11", "screen");
        assertTrue(out.contains("[screen] open HiddenPoolScreen \"Hidden Pools\""), out);
        assertTrue(out.contains("button \"Caves (3 blocks)\""), out);

        // Typing a name into edit box 0 and pressing enter writes the new name to this world's
        // file at once.
        run("type 0 My Pool", "press enter");
        Path mine = HiddenBlocksFile.contextPath(runDir.resolve("config"), "sp:world");
        assertEquals("My Pool", json(mine).get("name").getAsString());

        // Copy first asks for confirmation; until it is confirmed, the file still holds only
        // andesite.
        out = out("click 2", "click 10", "screen");
        assertTrue(out.contains("This replaces your hidden pool with 3 blocks."), out);
        assertTrue(out.contains("button \"Confirm Copy\""), out);
        assertEquals("[\"minecraft:andesite\"]", list(json(mine), "hidden"));

        // Confirming replaces the hidden list and takes over the other pool's name, then returns
        // to the block pool, where 43 minus 3 hidden leaves 40 and the status line ends with the
        // name.
        out = out("click 10", "screen");
        assertTrue(out.contains("[screen] open BlockPoolScreen"), out);
        assertTrue(out.contains("button \"Hidden (3)\""), out);
        assertTrue(out.contains("\"40 of 40 blocks · 0 selected · Caves\""), out);
        assertEquals("[\"minecraft:stone\",\"minecraft:dirt\",\"minecraft:sand\"]", list(json(mine), "hidden"));
        assertEquals("Caves", json(mine).get("name").getAsString());

        // A name typed but not submitted is dropped when button 11 leaves the screen; escape also
        // goes back to the block pool, and the file keeps Caves.
        out = out("click 11", "type 0 Unsaved", "click 11");
        assertTrue(out.endsWith("[screen] open BlockPoolScreen \"Block Pool\""), out);
        assertTrue(out("click 11", "press escape").contains("[screen] open BlockPoolScreen"));
        assertEquals("Caves", json(mine).get("name").getAsString());
    }

    @Test
    void job33EggScreenAppliesToggleChanceVolumeAndGrid() throws IOException {
        // Button 12 on the block-pool screen opens the egg settings, whose block palette spans two
        // pages.
        String out = out("tick 1", "key B", "tick 1", "click 12", "tick 1", "screen");
        assertTrue(out.contains("[screen] open EggPoolScreen \"Egg Island Settings\""), out);
        assertTrue(out.contains("\"Page 1/2\""), out);
        // chance 150 % is clamped to 100 %; cells 150,150 and 172,150 are clay and coal_ore
        out = out("click 0", "type 1 150", "type 2 64", "clickat 150 150", "clickat 172 150",
            "scroll 100 150 -1", "click 4", "tick 1", "screen");
        // Button 0 turned egg mode on, the downward scroll moved to page 2, and button 4 applied
        // every field at once.
        assertTrue(out.contains("button \"Egg: On\""), out);
        assertTrue(out.contains("\"Page 2/2\""), out);
        assertTrue(out.contains("\"Egg settings saved.\""), out);
        JsonObject settings = settings();
        assertTrue(settings.get("eggModeEnabled").getAsBoolean());
        // The chance is stored as a fraction, so the clamped 100 % reads back as 1.0.
        assertEquals(1.0, settings.get("eggChance").getAsDouble());
        assertEquals(64, settings.get("eggVolume").getAsInt());
        // The egg pool keeps the click order: clay first, then coal_ore.
        assertEquals("[\"minecraft:clay\",\"minecraft:coal_ore\"]", list(settings, "eggPool"));

        // an editor may open it but not manage the egg
        out = out("player Bob 0", "server randomskyblock access grant Bob", "key B", "tick 1",
            "click 12", "tick 1", "click 0", "click 4", "screen");
        // After the grant, Bob can open the egg screen, but the apply is refused and the flag the
        // owner set stays true.
        assertTrue(out.contains("\"You cannot manage egg settings.\""), out);
        assertTrue(settings().get("eggModeEnabled").getAsBoolean());
    }

    @Test
    void job34EggPreviewRotatesDragsZoomsAndGoesBack() {
        // Types volume 100 into edit box 2 and marks clay and coal_ore; button 3 then opens the
        // preview.
        run("tick 1", "key B", "tick 1", "click 12", "tick 1", "type 2 100", "clickat 150 150", "clickat 172 150");
        String first = out("click 3", "screen");
        assertTrue(first.contains("[screen] open EggPreviewScreen \"Egg Island Preview\""), first);
        assertTrue(first.contains("\"Cube: 5×5×5 (125 blocks)\""), first);
        assertTrue(first.contains("\"Preview limited to 4×4×4\""), first);
        assertTrue(first.contains("\"Random block from the selection · next in 10 s\""), first);
        // The 64 drawn blocks, the 4×4×4 limit, all start with minecraft:c, matching the two
        // selected blocks clay and coal_ore.
        assertEquals(64, first.lines().filter(l -> l.startsWith("[drawn] block minecraft:c")).count(), first);

        // Dragging and then zooming must each change the sorted list of drawn-block lines.
        String dragged = out("drag 200 120 50 10", "screen");
        assertNotEquals(blocks(first), blocks(dragged));
        String zoomed = out("scroll 200 120 2", "screen");
        assertNotEquals(blocks(dragged), blocks(zoomed));

        // Button 0 and escape both return to the egg settings screen.
        assertTrue(out("click 0").contains("[screen] open EggPoolScreen"));
        assertTrue(out("click 3", "press escape").endsWith("[screen] open EggPoolScreen \"Egg Island Settings\""));

        // back on the settings screen, the unapplied volume and selection are still there
        String again = out("tick 1", "click 3", "screen");
        assertTrue(again.contains("\"Cube: 5×5×5 (125 blocks)\""), again);
        // The reopened preview again draws 64 blocks from the same two-block selection.
        assertEquals(64, again.lines().filter(l -> l.startsWith("[drawn] block minecraft:c")).count(), again);
    }

    /**
     * Sorting makes the comparison independent of draw order, so two dumps differ only when the
     * set of drawn lines differs.
     */
    private static List<String> blocks(String screen) {
        return screen.lines().filter(l -> l.startsWith("[drawn] block")).sorted().toList();
    }

    @Test
    void job35ControlPanelRunsCommandsAndSetsTheDelay() throws IOException {
        // Key 0 opens the control panel, whose delay edit box starts at 180.
        String out = out("tick 1", "key 0", "tick 1", "screen");
        assertTrue(out.contains("[screen] open GameplayScreen \"Control Panel\""), out);
        assertTrue(out.contains("\"--- Random SkyBlock Island ---\""), out);
        assertTrue(out.contains("editbox 33 172 \"180\""), out);

        // Each panel button runs one action, with a reply in chat, the status line or the
        // inventory: 0 starts, 3 gives the wand, 4 lists areas, 1 stops and 2 restores.
        out = out("click 0", "tick 1", "screen");
        assertTrue(out.contains("[chat Dev] Random SkyBlock Island started!"), out);
        assertTrue(out.contains("\"Done.\""), out);
        assertTrue(out("click 3", "screen").contains("\"You got a Selection Wand.\""));
        assertTrue(out("inv").contains("rsl:selection_wand x1"));
        assertTrue(out("click 4", "screen").contains("\"Areas: 1 (dimension minecraft:overworld), page 1/1\""));
        assertTrue(out("click 1").contains("[chat Dev] Random SkyBlock Island stopped."));
        assertTrue(out("click 2", "screen").contains("\"Restoring the areas from the snapshot...\""));

        // Typing 90 into edit box 9 and pressing button 10 stores it, and the edit box is refilled
        // from the stored value.
        out = out("type 9 90", "click 10", "tick 1", "screen");
        assertTrue(out.contains("\"Transform delay set to 90 seconds.\""), out);
        assertTrue(out.contains("editbox 33 172 \"90\""), out);
        assertEquals(90, settings().get("transformDelaySeconds").getAsInt());

        // 5000 is outside 1-3600, so it is refused and 90 stays stored.
        out = out("type 9 5000", "click 10", "screen");
        assertTrue(out.contains("\"Delay must be 1-3600 seconds.\""), out);
        assertEquals(90, settings().get("transformDelaySeconds").getAsInt());
        assertTrue(out("click 11", "screen").contains("\"--- Random SkyBlock Island ---\""));
    }

    @Test
    void job36PanelTogglesEggAndSound() throws IOException {
        // Button 6 on the panel toggles egg mode and saves at once, with no separate apply.
        String out = out("tick 1", "key 0", "tick 1", "click 6", "tick 1", "screen");
        assertTrue(out.contains("button \"Egg: On\""), out);
        assertTrue(out.contains("\"Egg settings saved.\""), out);
        assertTrue(settings().get("eggModeEnabled").getAsBoolean());

        // Button 8 turns sound off and saves soundEnabled false, so button 12 afterwards prints no
        // sound line for Dev.
        out = out("click 8", "screen", "click 12");
        assertTrue(out.contains("button \"Sound: Off\""), out);
        assertFalse(out.contains("[sound Dev]"), out);
        assertFalse(settings().get("soundEnabled").getAsBoolean());

        // Bob holds no role, so his egg toggle is refused and the flag stays on.
        out = out("player Bob 0", "key 0", "tick 1", "click 6", "screen");
        assertTrue(out.contains("\"You cannot manage egg settings.\""), out);
        assertTrue(settings().get("eggModeEnabled").getAsBoolean());
    }

    @Test
    void job37AccessScreenGrantsAndRevokes() throws IOException {
        // Joins Bob and Carl, switches back to Dev and opens the panel; button 5 then opens the
        // access screen.
        run("tick 1", "player Bob 0", "player Carl 0", "player Dev", "key 0", "tick 1");
        // Button 10 with no player selected only shows a hint.
        String out = out("click 5", "tick 1", "click 10", "screen");
        assertTrue(out.contains("\"Select at least one player first.\""), out);
        assertTrue(out.contains("button \"Bob\" active"), out);

        // Buttons 0 and 1 select Bob and Carl, button 10 asks to grant editor access, and button
        // 14 confirms it for both.
        out = out("click 0", "click 1", "click 10", "screen");
        assertTrue(out.contains("\"Give editor access to 2 selected players?\""), out);
        out = out("click 14", "tick 1", "screen");
        assertTrue(out.contains("\"Done: 2 changed, 0 skipped.\""), out);
        assertTrue(out.contains("button \"✓ Bob [Editor]\""), out);

        // Button 11 asks to make the selection owners, and after button 14 confirms, Carl shows as
        // Owner.
        out = out("click 0", "click 11", "click 14", "tick 1", "screen");
        assertTrue(out.contains("button \"✓ Carl [Owner]\""), out);
        // Button 12 asks to revoke, and button 15 dismisses the request, so Carl stays Owner and
        // poolAccess still has two entries.
        out = out("click 12", "click 15", "screen");
        assertTrue(out.contains("button \"✓ Carl [Owner]\""), out);
        JsonArray access = settings().getAsJsonArray("poolAccess");
        assertEquals(2, access.size());
        assertTrue(access.toString().contains("\"name\":\"Carl\",\"role\":\"OWNER\""), access.toString());

        // Confirming the revoke removes Carl from poolAccess and counts one change.
        out = out("click 12", "click 14", "tick 1", "screen");
        assertTrue(out.contains("\"Done: 1 changed, 0 skipped.\""), out);
        assertFalse(settings().get("poolAccess").toString().contains("Carl"));

        // a selected player who left fails; one who cannot manage sees nothing
        out = out("click 0", "logout Bob", "click 12", "click 14", "screen");
        assertTrue(out.contains("Access change failed faa5dca3-c3d4-354b-ae1b-dde9e5a14b3b"), out);
        // Carl lost his role in the revoke, so button 5 refuses him the access screen.
        out = out("click 13", "player Carl 0", "key 0", "click 5", "screen");
        assertTrue(out.contains("\"You cannot manage pool access.\""), out);
    }

    @Test
    void job38ConfigScreenSavesTheDelayAndCancelStoresNothing() throws IOException {
        // The config command opens the settings screen directly; typing 240 and pressing button 1
        // saves it, and the server's delay command reads 240 back.
        String out = out("tick 1", "config", "screen", "type 0 240", "click 1", "server randomskyblock delay show");
        assertTrue(out.contains("[screen] open ConfigScreen \"Random SkyBlock Island\""), out);
        assertTrue(out.contains("\"Transform delay (seconds)\""), out);
        assertTrue(out.contains("[chat Server] Transform delay: 240 seconds."), out);
        assertEquals(240, settings().get("transformDelaySeconds").getAsInt());

        // Button 2 cancels, so 999 is never stored.
        out = out("config", "type 0 999", "click 2", "server randomskyblock delay show");
        assertTrue(out.contains("[chat Server] Transform delay: 240 seconds."), out);
        // Non-numeric input is refused with a message on the screen, and escape closes without
        // saving.
        out = out("config", "type 0 abc", "click 1", "screen", "press escape");
        assertTrue(out.contains("\"abc\" is not a whole number"), out);
        assertEquals(240, settings().get("transformDelaySeconds").getAsInt());
    }

    // ---- rules the screens rest on ----

    @Test
    void blockPoolContainerEntriesPageAndAreRemovedByMark() throws IOException {
        run("tick 1");
        JsonObject settings = settings();
        JsonArray nbt = new JsonArray();
        // Builds six chest entries, three facings times two types, each a distinct block state
        // with empty NBT.
        for (String facing : List.of("north", "south", "east")) {
            for (String type : List.of("single", "left")) {
                JsonObject entry = new JsonObject();
                entry.addProperty("id", "minecraft:chest");
                entry.addProperty("state", "minecraft:chest[facing=" + facing + ",type=" + type + ",waterlogged=false]");
                entry.addProperty("nbt", "");
                nbt.add(entry);
            }
        }
        settings.add("nbtPool", nbt);
        // Writes the edited settings to the server's config file; reload then applies them.
        Files.writeString(runDir.resolve("config/randomskyblockisland.json"), settings.toString());
        String out = out("server randomskyblock reload", "key B", "tick 1", "screen");
        // The count adds the six container entries to the 43 blocks, giving 49 shown, while the
        // total stays 43; 49 entries need a second page.
        assertTrue(out.contains("\"49 of 43 blocks · 0 selected\""), out);
        assertTrue(out.contains("\"Page 1/2\""), out);
        assertTrue(out.contains("button \">\" active"), out);

        // Scrolling down turns to page 2, where the chests start at the first cell.
        out = out("scroll 100 100 -1", "screen");
        assertTrue(out.contains("\"Page 2/2\""), out);
        assertTrue(out.contains("item 25 84 minecraft:chest"), out);
        // Marking one chest and applying removes that single entry: 6 container entries become 5
        // and 49 shown become 48, while allowedBlocks keeps 38.
        out = out("clickat 30 90", "screen", "click 6", "tick 1", "screen");
        assertTrue(out.contains("\"49 of 43 blocks · 1 selected\""), out);
        assertTrue(out.contains("\"48 of 43 blocks · 0 selected\""), out);
        assertEquals(5, settings().getAsJsonArray("nbtPool").size());
        assertEquals(38, settings().getAsJsonArray("allowedBlocks").size());
    }

    @Test
    void selectionDiffLayoutAndHiddenFileRules() throws IOException {
        // Selection [a, null, c] against pool [a, b] gives add [c] (selected, not pooled) and
        // remove [a] (in both); the null is skipped and the unselected b is untouched.
        PoolSelection.Diff diff = PoolSelection.diff(
            java.util.Arrays.asList("a", null, "c"), List.of("a", "b"));
        assertEquals(List.of("c"), diff.add());
        assertEquals(List.of("a"), diff.remove());
        // Whole-pool removal holds when the removals cover every pool entry, in any order, and not
        // for an empty pool.
        assertFalse(PoolSelection.removesWholePool(diff, List.of("a", "b")));
        assertTrue(PoolSelection.removesWholePool(PoolSelection.diff(List.of("b", "a"), List.of("a", "b")), List.of("a", "b")));
        assertFalse(PoolSelection.removesWholePool(PoolSelection.diff(List.of(), List.of()), List.of()));

        // An 800×400 screen gets 26-pixel cells in 26 columns and 8 rows from y 90, with both
        // action rows at y 352.
        PoolLayout wide = PoolLayout.compute(800, 400);
        assertEquals(List.of(26, 26, 8, 90, 352, 352), List.of(wide.cell, wide.columns, wide.rows, wide.gridTop, wide.actionY, wide.action2Y));
        // On a 600×300 screen the action rows stack 24 apart at 228 and 252, above the page row at
        // 276, each with its own left offset.
        PoolLayout narrow = PoolLayout.compute(600, 300);
        assertEquals(List.of(228, 252, 276, 13, 71), List.of(narrow.actionY, narrow.action2Y, narrow.pageY, narrow.actionStartX, narrow.action2StartX));

        Path config = runDir.resolve("hidden-rules");
        Files.createDirectories(config);
        // A world-independent file under FILE_NAME seeds a new context: its list is copied into a
        // new per-context file, and the key " sp:One " is trimmed.
        Files.writeString(config.resolve(HiddenBlocksFile.FILE_NAME), "{\"hidden\":[\"minecraft:ice\"]}");
        HiddenBlocksFile seeded = HiddenBlocksFile.load(config, " sp:One ");
        assertEquals(List.of("minecraft:ice"), seeded.blocks().list());
        assertEquals("sp:One", seeded.contextKey());
        assertTrue(Files.exists(HiddenBlocksFile.contextPath(config, "sp:One")));
        // Importing a pool from its own file returns false.
        assertFalse(seeded.importFrom(seeded.path()));
        Files.delete(config.resolve(HiddenBlocksFile.FILE_NAME));

        // A context file with invalid JSON loads as empty with hadLoadError set, and the broken
        // file is gone afterwards; with the seed file deleted too, listAll finds only sp:One.
        Path broken = HiddenBlocksFile.contextPath(config, "sp:Two");
        Files.writeString(broken, "{not json");
        HiddenBlocksFile two = HiddenBlocksFile.load(config, "sp:Two");
        assertTrue(two.hadLoadError());
        assertTrue(two.blocks().isEmpty());
        assertFalse(Files.exists(broken));
        List<HiddenBlocksFile.PoolInfo> pools = HiddenBlocksFile.listAll(config);
        assertEquals(1, pools.size(), pools.toString());
        assertEquals("sp:One", pools.get(0).displayName());

        // Importing into the failed context succeeds and is saved, since a fresh load reads ice
        // back.
        assertTrue(two.importFrom(seeded.path()));
        assertEquals(List.of("minecraft:ice"), HiddenBlocksFile.load(config, "sp:Two").blocks().list());
    }
}
