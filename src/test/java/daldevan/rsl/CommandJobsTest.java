/*
 * Drives the mod's /randomskyblock commands through a scripted host session. Each test passes
 * script lines such as "tick 1", a teleport or a command to run or out, then checks two things:
 * the chat, error, boss bar and sound lines in the returned text, and the JSON files the mod
 * writes under runDir. The helpers re-read config/randomskyblockisland.state.json and
 * world/rsl_areas.json on each call. Most counts below rest on the default area (-5, 60, -5) - (5,
 * 64, 5) of 605 blocks and the 38-block pool the status and reset replies report.
 */
package daldevan.rsl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Jobs 1-11: game and area commands, driven from the console. */
class CommandJobsTest extends HostSession {
    /**
     * Command prefix for every subcommand; the trailing space lets R + "start" form a full command
     * line.
     */
    private static final String R = "/randomskyblock ";
    /**
     * Host line that reports block counts in the default area's box: 11 x 5 x 11 = 605 positions,
     * which job 3 checks as 603 air plus one stone and one oak log.
     */
    private static final String AREA_BOX = "blocks -5 60 -5 5 64 5";

    /**
     * Counts how often part occurs in text. Pattern.quote keeps brackets in a part such as "[error
     * Dev]" literal. The limit -1 keeps trailing empty pieces, so a match at the very end still
     * counts: "a[x]b[x]" splits into "a", "b" and "" for a count of 2.
     */
    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /**
     * Parses the file again on every call, so an assertion made after a command sees what that
     * command wrote.
     */
    private JsonObject state() throws IOException {
        return json(runDir.resolve("config/randomskyblockisland.state.json"));
    }

    /**
     * The world's area file, holding defaultArea, the areas list and activeDimension, which the
     * tests expect after start and not after stop.
     */
    private JsonObject areas() throws IOException {
        return json(runDir.resolve("world/rsl_areas.json"));
    }

    // ---- one test per job ----

    @Test
    void job1StartRunsTheGame() throws IOException {
        // With the delay at 180 s, the first boss bar shows a full 1.00 and the saved countdown is
        // 180; the start also writes the snapshot file.
        String out = out("tick 1", R + "start");
        assertTrue(out.contains("[chat Dev] Random SkyBlock Island started! The areas transform every 180 seconds."), out);
        assertTrue(out.contains("[bossbar] Next transform in 180 s 1.00 players=Dev"), out);
        assertTrue(out.contains("[sound Dev] minecraft:block.note_block.pling"), out);
        assertTrue(state().get("isRunning").getAsBoolean());
        assertEquals(180, state().get("secondsRemaining").getAsInt());
        assertEquals("minecraft:overworld", areas().get("activeDimension").getAsString());
        assertTrue(Files.isRegularFile(runDir.resolve("world/rsl_snapshot.bin")));
    }

    @Test
    void job2StopEndsTheGame() throws IOException {
        // The game runs for 20 ticks before stop, which sets the saved countdown to 0 and drops
        // the dimension key.
        String out = out("tick 1", R + "start", "tick 20", R + "stop");
        assertTrue(out.contains("[bossbar] removed"), out);
        assertTrue(out.contains("[chat Dev] Random SkyBlock Island stopped."), out);
        assertTrue(out.contains("[sound Dev] minecraft:block.note_block.bass"), out);
        assertFalse(state().get("isRunning").getAsBoolean());
        assertEquals(0, state().get("secondsRemaining").getAsInt());
        assertFalse(areas().has("activeDimension"));
        // A second stop, with no game running, is refused.
        assertTrue(out(R + "stop").contains("[error Dev] The game is not running."));
    }

    @Test
    void job3ResetPutsTheAreaBackAfterATransform() throws IOException {
        // Before any start there is no snapshot, so reset leaves the blocks as they are and only
        // reports one area and the 38-block pool.
        String out = out("tick 1", R + "reset");
        assertTrue(out.contains("[chat Dev] No snapshot found. Blocks are left as they are."), out);
        assertTrue(out.contains("[chat Dev] Game reset: 1 areas, 38 blocks in the pool."), out);

        // A one-second delay makes the transform fire within the 25 ticks; no air line afterwards
        // shows that every position of the box was filled.
        run("setblock 0 62 0 minecraft:stone", "setblock 1 62 0 minecraft:oak_log[axis=x]",
            R + "delay 1", R + "start");
        out = out("tick 25", AREA_BOX);
        assertTrue(out.contains("[chat Dev] Area default is now "), out);
        assertFalse(out.contains("[blocks] minecraft:air"), out);

        // The two ticks let the restore run. The last host line queries only the oak log's
        // position, so the output must end with that single line.
        out = out(R + "reset", "tick 2", AREA_BOX, "blocks 1 62 0 1 62 0");
        assertTrue(out.contains("[chat Dev] Restoring the areas from the snapshot..."), out);
        assertTrue(out.contains("[chat Dev] The areas have been restored."), out);
        assertTrue(out.contains("[blocks] minecraft:air 603"), out);
        assertTrue(out.contains("[blocks] minecraft:stone 1"), out);
        assertTrue(out.endsWith("[blocks] minecraft:oak_log[axis=x] 1"), out);
        assertFalse(state().get("isRunning").getAsBoolean());
        assertTrue(Files.isRegularFile(runDir.resolve("world/rsl_snapshot.bin")));
    }

    @Test
    void job4DelaySetLowersTheCountdownAndShow() throws IOException {
        // After 40 ticks the countdown is below 180 but above 100, so delay 100 also pulls the
        // running countdown down to 100, in the reply and in the saved state.
        String out = out("tick 1", R + "start", "tick 40", R + "delay 100", R + "delay show", R + "status");
        assertTrue(out.contains("[chat Dev] Transform delay set to 100 seconds."), out);
        assertTrue(out.contains("[chat Dev] Transform delay: 100 seconds."), out);
        assertTrue(out.contains("[chat Dev] Next transform in: 100 s"), out);
        assertEquals(100, settings().get("transformDelaySeconds").getAsInt());
        assertEquals(100, state().get("secondsRemaining").getAsInt());

        // 0 and 3601 fall outside the argument range 1 to 3600, so the parser rejects both and the
        // saved delay stays 100.
        out = out(R + "delay 0", R + "delay 3601");
        assertTrue(out.contains("[error Dev] Integer must not be less than 1, found 0"), out);
        assertTrue(out.contains("[error Dev] Integer must not be more than 3600, found 3601"), out);
        assertEquals(100, settings().get("transformDelaySeconds").getAsInt());
    }

    @Test
    void job5StatusReportsTheGame() {
        // The first status comes before any tick. Both replies go to the player Dev, who sees pool
        // access manage.
        String out = out(R + "status", "tick 1", R + "status");
        assertTrue(out.contains("[chat Dev] Running: no"), out);
        assertTrue(out.contains("[chat Dev] Pool access: manage"), out);

        // The server prefix sends the command from the console, which has no player, so pool
        // access reads console; 20 ticks take one second off 180.
        out = out(R + "start", "tick 20", "server randomskyblock status");
        assertTrue(out.contains("[chat Server] Dimension: minecraft:overworld"), out);
        assertTrue(out.contains("[chat Server] Running: yes"), out);
        assertTrue(out.contains("[chat Server] Next transform in: 179 s"), out);
        assertTrue(out.contains("[chat Server] Areas: 1 usable of 1"), out);
        assertTrue(out.contains("[chat Server] Blocks: 38 usable, 38 configured, 0 invalid"), out);
        assertTrue(out.contains("[chat Server] Pool access: console"), out);
    }

    @Test
    void job6ReloadReadsTheSettingsFile() throws IOException {
        run("tick 1");
        Path file = runDir.resolve("config/randomskyblockisland.json");
        // Edits two values in the file on disk. The search strings must match the file's own
        // formatting, or replace changes nothing and the test checks the old values.
        Files.writeString(file, Files.readString(file)
            .replace("\"transformDelaySeconds\": 180", "\"transformDelaySeconds\": 77")
            .replace("\"blocksPerTick\": 8192", "\"blocksPerTick\": 100"));
        String out = out(R + "reload", R + "delay show");
        assertTrue(out.contains("[chat Dev] Config reloaded: delay 77 s, 38 blocks, 1 usable areas."), out);
        assertTrue(out.contains("[chat Dev] Transform delay: 77 seconds."), out);
        // The file asked for 100 blocks per tick, yet after reload it holds 256, so a budget that
        // low is raised.
        assertEquals(256, settings().get("blocksPerTick").getAsInt());
    }

    @Test
    void job7WandGivesOneWandPerCall() {
        // Each call adds a separate wand, so two calls fill slots 0 and 1 instead of stacking.
        String out = out("tick 1", R + "wand", R + "wand", "inv");
        assertTrue(out.contains("[chat Dev] You got a Selection Wand."), out);
        assertTrue(out.contains("[inv Dev] 0 rsl:selection_wand x1"), out);
        assertTrue(out.contains("[inv Dev] 1 rsl:selection_wand x1"), out);
        // The console has no player to receive a wand.
        assertTrue(out("server randomskyblock wand").contains("[error Server] A player is required"));
    }

    @Test
    void job8AreaAddRenameRemove() throws IOException {
        // The corners are given high first; both the reply and the saved entry show them ordered,
        // min 8 and max 10. The quoted name with a space is accepted and renamed.
        String out = out("tick 1", R + "area add \"b c\" 10 72 10 8 70 8", R + "area rename \"b c\" d");
        assertTrue(out.contains("[chat Dev] Area b c added: (8, 70, 8) - (10, 72, 10)."), out);
        assertTrue(out.contains("[chat Dev] Area b c renamed to d."), out);
        JsonObject area = areas().getAsJsonArray("areas").get(0).getAsJsonObject();
        assertEquals("d", area.get("name").getAsString());
        assertEquals(8, area.get("minX").getAsInt());
        assertEquals(10, area.get("maxZ").getAsInt());

        // The second remove finds nothing and fails, leaving the list empty.
        out = out(R + "area remove d", R + "area remove d");
        assertTrue(out.contains("[chat Dev] Area d removed."), out);
        assertTrue(out.contains("[error Dev] Area d not found, or it is the default area."), out);
        assertEquals(0, areas().getAsJsonArray("areas").size());
    }

    @Test
    void job9AreaFromWhereYouStandRoundsDown() throws IOException {
        // Positions round down: -3.7 gives -4, 2.2 gives 2, 66.9 gives 66 and -2.5 gives -3.
        // Corner 1 has z 2, above corner 2's z -3, so the default area is inverted and a warning
        // is shown. The copy is created ordered as (-4, 64, -3) - (3, 66, 2).
        String out = out("tick 1", "tp -3.7 64 2.2", R + "area pos1", "tp 3.2 66.9 -2.5", R + "area pos2",
            R + "area setfrompos copy");
        assertTrue(out.contains("[chat Dev] Default area corner 1 set to -4, 64, 2."), out);
        assertTrue(out.contains("[chat Dev] Default area corner 2 set to 3, 66, -3."), out);
        assertTrue(out.contains("[chat Dev] Warning: this area is invalid"), out);
        assertTrue(out.contains("[chat Dev] Area copy created from the default area: (-4, 64, -3) - (3, 66, 2)."), out);
        // The saved default area holds ordered corners: minZ is -3, not corner 1's value of 2.
        JsonObject def = areas().getAsJsonObject("defaultArea");
        assertEquals(-4, def.get("minX").getAsInt());
        assertEquals(-3, def.get("minZ").getAsInt());
        assertEquals("copy", areas().getAsJsonArray("areas").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    void job10ShowAndListAreasInPages() {
        run("tick 1");
        // Adds eight one-block areas n1 to n8 at x 1 to 8, nine areas with the default.
        for (int i = 1; i <= 8; i++) {
            run(R + "area add n" + i + " " + i + " 70 0 " + i + " 70 0");
        }
        // Page 1 holds the default and n1 to n7, eight rows, so n8 falls on page 2 of 2.
        String out = out(R + "area show", R + "areas");
        assertTrue(out.contains("[chat Dev] Default area default: (-5, 60, -5) - (5, 64, 5)."), out);
        assertTrue(out.contains("[chat Dev] Areas: 9 (dimension -), page 1/2"), out);
        assertTrue(out.contains("[chat Dev] * default [default]: (-5, 60, -5) - (5, 64, 5), 605 blocks"), out);
        assertTrue(out.contains("[chat Dev] - n7: (7, 70, 0) - (7, 70, 0), 1 blocks"), out);
        assertFalse(out.contains("n8"), out);
        assertTrue(out.contains("[chat Dev] Page 1 of 2."), out);

        // Asking for page 5 of 2 still lists page 2, which holds n8.
        out = out(R + "area list 5");
        assertTrue(out.contains("[chat Dev] Areas: 9 (dimension -), page 2/2"), out);
        assertTrue(out.contains("[chat Dev] - n8: (8, 70, 0) - (8, 70, 0), 1 blocks"), out);
    }

    @Test
    void job11InitialAreaAndResetDefault() throws IOException {
        // The initial area is the settings file's defaultArea, kept apart from the world's default
        // in rsl_areas.json; -1.5 rounds down to -2.
        String out = out(R + "area initial show", "tp -1.5 70 -1.5", R + "area initial pos1",
            "tp 1 71 1", R + "area initial pos2");
        assertTrue(out.contains("[chat Dev] Initial default area default: (-5, 60, -5) - (5, 64, 5)."), out);
        assertTrue(out.contains("[chat Dev] Initial area corner 1 set to -2, 70, -2."), out);
        assertTrue(out.contains("[chat Dev] Initial area corner 2 set to 1, 71, 1."), out);
        JsonObject initial = settings().getAsJsonObject("defaultArea");
        assertEquals(-2, initial.get("minX").getAsInt());
        assertEquals(71, initial.get("maxY").getAsInt());

        // resetdefault copies the initial area (-2, 70, -2) - (1, 71, 1) onto the world's default
        // area.
        out = out("tick 1", R + "area resetdefault", R + "area show");
        assertTrue(out.contains("[chat Dev] Default area default reset to (-2, 70, -2) - (1, 71, 1)."), out);
        assertTrue(out.contains("[chat Dev] Default area default: (-2, 70, -2) - (1, 71, 1)."), out);
        assertEquals(70, areas().getAsJsonObject("defaultArea").get("minY").getAsInt());

        // Corner 2 at x and z 1000 gives 1003 x 2 x 1003 = 2,012,018 blocks. The test expects that
        // to be flagged invalid and the reset refused, so the saved default keeps maxX 1.
        out = out("tp 1000 71 1000", R + "area initial pos2", R + "area resetdefault");
        assertTrue(out.contains("[chat Dev] Warning: this area is invalid"), out);
        assertTrue(out.contains("[error Dev] Could not reset the default area."), out);
        assertEquals(1, areas().getAsJsonObject("defaultArea").get("maxX").getAsInt());
    }

    // ---- rules the jobs rest on ----

    @Test
    void areaRulesNamesVolumeAndTheDefault() throws IOException {
        // big spans 101 x 101 x 101 = 1,030,301 blocks and is refused. Empty and blank names, the
        // default area's name and a second "a" are refused too, so only the first "a" is stored.
        String out = out("tick 1", R + "area add big 0 0 0 100 100 100", R + "area add \"\" 0 70 0 1 71 1",
            R + "area add \"  \" 0 70 0 1 71 1", R + "area add default 0 70 0 1 71 1",
            R + "area add a 0 70 0 1 71 1", R + "area add a 5 70 5 6 71 6");
        assertTrue(out.contains("[error Dev] Could not add area big: name taken or area invalid."), out);
        assertTrue(out.contains("[error Dev] Could not add area : name taken"), out);
        assertTrue(out.contains("[error Dev] Could not add area   : name taken"), out);
        assertTrue(out.contains("[error Dev] Could not add area default: name taken"), out);
        assertTrue(out.contains("[error Dev] Could not add area a: name taken"), out);
        assertEquals(1, areas().getAsJsonArray("areas").size());

        // Renaming to the default's name or to a blank fails. The default area itself can be
        // renamed, but it cannot be removed, and the saved defaultArea keeps the name home.
        out = out(R + "area rename a default", R + "area rename a \" \"", R + "area rename default home",
            R + "area remove home");
        assertEquals(2, count(out, "[error Dev] Could not rename"), out);
        assertTrue(out.contains("[chat Dev] Area default renamed to home."), out);
        assertTrue(out.contains("[error Dev] Area home not found, or it is the default area."), out);
        assertEquals("home", areas().getAsJsonObject("defaultArea").get("name").getAsString());

        // After a restart, the list shows the renamed default home and area a with 2 x 2 x 2 = 8
        // blocks, so the rename was saved.
        out = out("restart", "tick 1", R + "areas");
        assertTrue(out.contains("[chat Dev] Areas: 2 (dimension -), page 1/1"), out);
        assertTrue(out.contains("[chat Dev] * home [default]: (-5, 60, -5) - (5, 64, 5), 605 blocks"), out);
        assertTrue(out.contains("[chat Dev] - a: (0, 70, 0) - (1, 71, 1), 8 blocks"), out);

        // resetdefault brings the name "default" back while a named area holds it too.
        out = out(R + "area add default 5 70 5 6 71 6", R + "area resetdefault", R + "area remove default");
        assertTrue(out.contains("[chat Dev] Area default added"), out);
        // The remove still refuses, because the name belongs to the default area again, so both
        // named areas stay.
        assertTrue(out.contains("[error Dev] Area default not found, or it is the default area."), out);
        assertEquals(2, areas().getAsJsonArray("areas").size());
    }

    @Test
    void startRefusals() {
        // Three refusals in order. First, an empty pool. Second, a default made inverted by moving
        // corner 1 to y 100, above its max y 64. Third, an added area only at y 400 and 401,
        // refused with the height message while the default is still inverted.
        String out = out("tick 1", R + "blocks clear confirm", R + "start", R + "blocks reset",
            "tp 0 100 0", R + "area pos1", R + "start",
            R + "area add high 0 400 0 1 401 1", R + "start");
        assertTrue(out.contains("[error Dev] The block pool is empty. Add blocks before starting."), out);
        assertTrue(out.contains("[error Dev] No usable areas. Add a valid area first."), out);
        assertTrue(out.contains("[error Dev] Could not start the game. Check the areas and this world's height."), out);
        assertFalse(out.contains("started!"), out);

        // Corner 1 at (0, 63, 0) makes the default valid again, so start succeeds and a second
        // start is refused.
        out = out("tp 0 63 0", R + "area pos1", R + "start", R + "start");
        assertTrue(out.contains("started!"), out);
        assertTrue(out.contains("[error Dev] The game is already running."), out);
    }

    @Test
    void dimensionGuardAndPermissions() throws IOException {
        String locked = "[error Dev] The game runs in minecraft:overworld. Go there to do this.";
        // From the nether, six commands are locked to the game's dimension: delay, start, reset,
        // area add, area pos1 and area resetdefault. The settings and the area list stay
        // unchanged.
        String out = out("tick 1", R + "start", "tp 0 64 0 minecraft:the_nether", R + "delay 50", R + "start",
            R + "reset", R + "area add z 0 70 0 1 71 1", R + "area pos1", R + "area resetdefault");
        assertEquals(6, count(out, locked), out);
        assertEquals(180, settings().get("transformDelaySeconds").getAsInt());
        assertEquals(0, areas().getAsJsonArray("areas").size());

        // Commands that only read, and stop, still work from another dimension.
        out = out(R + "delay show", R + "area show", R + "stop");
        assertTrue(out.contains("[chat Dev] Transform delay: 180 seconds."), out);
        assertTrue(out.contains("[chat Dev] Default area default: (-5, 60, -5) - (5, 64, 5)."), out);
        assertTrue(out.contains("[chat Dev] Random SkyBlock Island stopped."), out);

        // Bob joins with permission level 0 and no pool entry. Start, wand, reload and area show
        // fail, four errors, while status answers with pool access none.
        out = out("player Bob 0", R + "start", R + "wand", R + "reload", R + "area show", R + "status");
        assertEquals(4, count(out, "[error Bob]"), out);
        assertTrue(out.contains("[chat Bob] Pool access: none"), out);
    }

    @Test
    void reloadRefusals() throws IOException {
        Path file = runDir.resolve("config/randomskyblockisland.json");
        run("tick 1");
        // With a 256 budget, the 605-block default area needs more than one tick to fill, so the
        // reload right after the transform tick is refused.
        Files.writeString(file, Files.readString(file).replace("\"blocksPerTick\": 8192", "\"blocksPerTick\": 256"));
        String out = out(R + "reload", R + "delay 1", R + "start", "tick 20", R + "reload");
        assertTrue(out.contains("[error Dev] Cannot reload while areas are still being filled."), out);

        // Five more ticks let the fill finish before the broken file is read.
        run("tick 5");
        Files.writeString(file, "{ broken");
        // The failed reload keeps the delay of 1 and leaves the broken text on disk untouched.
        out = out(R + "reload", R + "delay show");
        assertTrue(out.contains("[error Dev] Reload failed. The previous config is kept."), out);
        assertTrue(out.contains("[chat Dev] Transform delay: 1 seconds."), out);
        assertEquals("{ broken", Files.readString(file));
    }
}
