/*
 * Runs whole game sessions on a console host and checks what the mod leaves behind across ticks,
 * restarts and relaunches: the world's blocks, the boss bar and chat lines, and the saved files.
 * Most tests script the host through run and then read blocks from the server's overworld, the
 * state JSON or the snapshot file. A few call the mod's classes directly: ConfigCodec on a folder
 * of its own, SnapshotCodec to rewrite a snapshot, and EggIsland's placement checks. The countdown
 * numbers show 20 ticks per second of game time.
 */
package daldevan.rsl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraftforge.registries.ForgeRegistries;

import daldevan.rsl.common.config.AreaSpec;
import daldevan.rsl.common.config.ConfigCodec;
import daldevan.rsl.common.egg.EggIsland;
import daldevan.rsl.common.snapshot.RegionSnapshot;
import daldevan.rsl.common.snapshot.SnapshotArea;
import daldevan.rsl.common.snapshot.SnapshotCodec;
import host.ConsoleHost;

class GameLifecycleTest extends HostSession {
    /**
     * The settings file the tests edit, and the state file holding the running flag, countdown and
     * egg island position.
     */
    private static final String SETTINGS = "randomskyblockisland.json";
    private static final String STATE = "randomskyblockisland.state.json";

    private Path config(String name) {
        return runDir.resolve("config").resolve(name);
    }

    /**
     * Fails the test when the expected text is missing; String.replace would otherwise leave the
     * file unchanged and the test would go on with the old value.
     */
    private void editSettings(String from, String to) throws IOException {
        String text = Files.readString(config(SETTINGS));
        assertTrue(text.contains(from), text);
        Files.writeString(config(SETTINGS), text.replace(from, to));
    }

    /**
     * Looks up the block at that overworld position and returns only its registry id, without
     * state properties.
     */
    private String blockAt(int x, int y, int z) {
        return ForgeRegistries.BLOCKS.getKey(host.server().overworld().m_8055_(new BlockPos(x, y, z)).m_60734_()).toString();
    }

    @Test
    void countdownDrivesTheBossBarAndIsSavedEveryTenSeconds() throws IOException {
        // With a 30-second delay, 20 ticks take one thirtieth off the bar: 29 / 30 = 0.9667, shown
        // as 0.97.
        run("tick 1", "/randomskyblock delay 30", "/randomskyblock start");
        String out = joined(run("tick 20"));
        assertTrue(out.contains("[bossbar] Next transform in 29 s 0.97 players=Dev"), out);
        // 199 ticks after start cross no ten-second mark, so the saved countdown is still 30; tick
        // 200, second 10, saves 20.
        run("tick 179");
        assertEquals(30, json(config(STATE)).get("secondsRemaining").getAsInt());
        run("tick 1");
        assertEquals(20, json(config(STATE)).get("secondsRemaining").getAsInt());
    }

    @Test
    void transformFillsASmallAreaWithACapturedContainer() {
        // A chest with five apples at (3, 64, 3) is captured with the capture stick while sneaking
        // and named Picnic. The pool is then cleared, and the only added area is the single block
        // (30, 70, 30).
        run("tick 1", "key 0", "click 7", "press escape", "chest 3 64 3 minecraft:apple 5",
                "hold rsl:capture_stick", "sneak on", "use 3 64 3", "type 0 Picnic", "press enter", "sneak off",
                "/randomskyblock blocks clear confirm", "/randomskyblock area add box 30 70 30 30 70 30",
                "/randomskyblock delay 1", "/randomskyblock start");
        String out = joined(run("tick 20"));
        assertTrue(out.contains("[chat Dev] Area box is now Chest!"), out);
        // The 605-block default area is too large for containers and the plain pool is empty.
        assertFalse(out.contains("Area default"), out);
        assertEquals("minecraft:air", blockAt(0, 60, 0));
        // The transformed block is a container with the captured apples in slot 0 and the captured
        // custom name.
        Container chest = (Container) host.server().overworld().m_7702_(new BlockPos(30, 70, 30));
        ItemStack stack = chest.m_8020_(0);
        assertEquals("minecraft:apple x5", ForgeRegistries.ITEMS.getKey(stack.getItem()) + " x" + stack.getCount());
        assertEquals("Picnic", ((BaseContainerBlockEntity) chest).getCustomName().getString());
    }

    @Test
    void broadcastModeFromTheSettingsFileChoosesWhoHearsOfEachArea() throws IOException {
        // near lies close to the origin, and far at x and z 500, where Bob is teleported; the last
        // line switches back to Dev.
        run("tick 1", "/randomskyblock area add near 10 64 10 11 64 11",
                "/randomskyblock area add far 500 64 500 501 64 501", "/randomskyblock delay 1",
                "player Bob 0", "tp 500 64 500", "player Dev");
        // In nearby mode each player hears only of the area near them.
        editSettings("\"broadcastMode\": \"all\"", "\"broadcastMode\": \"nearby\"");
        String out = joined(run("/randomskyblock reload", "/randomskyblock start", "tick 20"));
        assertTrue(out.contains("[chat Dev] Area near is now"), out);
        assertTrue(out.contains("[chat Bob] Area far is now"), out);
        assertFalse(out.contains("[chat Dev] Area far") || out.contains("[chat Bob] Area near"), out);

        editSettings("\"broadcastMode\": \"nearby\"", "\"broadcastMode\": \"summary\"");
        out = joined(run("/randomskyblock reload", "tick 20"));
        // Summary mode sends one line that lists every area with its new content: default, near,
        // far. [^,]+ stops each value at a comma, the last one also stops at a line end, and any
        // lines after it are allowed.
        assertTrue(out.matches("(?s).*\\[chat Bob] Areas changed: default=[^,]+, near=[^,]+, far=[^,\n]+(\n.*)?"), out);
        assertFalse(out.contains("is now"), out);
    }

    @Test
    void eggIslandSpawnsNearThePlayerAndResetClearsIt() throws IOException {
        // Chance 100 makes the egg appear on the first transform; volume 8 gives an edge of 2, as
        // the saved size shows.
        run("tick 1", "/randomskyblock egg on", "/randomskyblock egg chance 100",
                "/randomskyblock egg pool add \"minecraft:diamond_block\"", "/randomskyblock egg volume 8",
                "/randomskyblock delay 1", "/randomskyblock start");
        String out = joined(run("tick 20"));
        JsonObject state = json(config(STATE));
        assertTrue(state.get("eggIslandPresent").getAsBoolean(), state.toString());
        int x = state.get("eggIslandMinX").getAsInt();
        int y = state.get("eggIslandMinY").getAsInt();
        int z = state.get("eggIslandMinZ").getAsInt();
        assertEquals(2, state.get("eggIslandSize").getAsInt());
        // The message names the block one past the min corner on each axis.
        assertTrue(out.contains("[chat Dev] An egg island appeared at " + (x + 1) + ", " + (y + 1) + ", " + (z + 1) + "!"), out);
        // The base y stays between 64 and 88, and the horizontal distance from the origin between
        // 22 and 52 blocks.
        assertTrue(y >= 64 && y <= 88 && Math.hypot(x, z) >= 22 && Math.hypot(x, z) <= 52, state.toString());
        // Opposite corners of the 2 x 2 x 2 island both hold the only pool block.
        assertEquals("minecraft:diamond_block", blockAt(x, y, z));
        assertEquals("minecraft:diamond_block", blockAt(x + 1, y + 1, z + 1));

        // Reset turns the island back to air and clears its flag in the state.
        run("/randomskyblock reset");
        assertEquals("minecraft:air", blockAt(x, y, z));
        assertEquals("minecraft:air", blockAt(x + 1, y + 1, z + 1));
        assertFalse(json(config(STATE)).get("eggIslandPresent").getAsBoolean());
    }

    @Test
    void snapshotOfTheFirstStartIsRestoredByResetWithBlockStates() throws IOException {
        // A chest facing east and an x-axis log sit inside the default area before the first
        // start, so the snapshot records their full states.
        run("tick 1", "setblock 0 64 0 minecraft:chest[facing=east]", "setblock 1 64 0 minecraft:oak_log[axis=x]",
                "/randomskyblock delay 1", "/randomskyblock start", "tick 20");
        Path snapshot = runDir.resolve("world").resolve("rsl_snapshot.bin");
        byte[] first = Files.readAllBytes(snapshot);
        assertFalse(joined(run("blocks 0 64 0 0 64 0")).contains("chest"));

        String out = joined(run("/randomskyblock reset", "tick 1", "blocks 0 64 0 1 64 0"));
        assertTrue(out.contains("[chat Dev] The areas have been restored."), out);
        // The restored chest comes back with every property listed, including type=single and
        // waterlogged=false.
        assertTrue(out.contains("[blocks] minecraft:chest[facing=east,type=single,waterlogged=false] 1"), out);
        assertTrue(out.contains("[blocks] minecraft:oak_log[axis=x] 1"), out);

        // A later start keeps the first snapshot.
        run("setblock 2 64 0 minecraft:glass", "/randomskyblock start", "tick 20");
        // The snapshot bytes are unchanged, so the glass placed later is not recorded and reset
        // turns it to air.
        assertTrue(java.util.Arrays.equals(first, Files.readAllBytes(snapshot)));
        run("/randomskyblock reset", "tick 1");
        assertEquals("minecraft:air", blockAt(2, 64, 0));
        assertEquals("minecraft:chest", blockAt(0, 64, 0));

        // An id the game no longer knows comes back as stone.
        SnapshotArea area = SnapshotCodec.load(snapshot).areas().get(0);
        // Swaps the log's palette entry for an id the registry does not know and writes the
        // snapshot back with the same layout and indices.
        List<String> palette = area.palette().stream()
                .map(entry -> entry.startsWith("minecraft:oak_log") ? "unknownmod:thing" : entry).toList();
        SnapshotCodec.save(snapshot, new RegionSnapshot("minecraft:overworld", List.of(new SnapshotArea(area.name(),
                area.minX(), area.minY(), area.minZ(), area.sizeX(), area.sizeY(), area.sizeZ(), palette, area.indices()))));
        run("/randomskyblock reset", "tick 1");
        assertEquals("minecraft:stone", blockAt(1, 64, 0));
    }

    @Test
    void snapshotOfAnAreaAboveTheBuildLimitStopsAtTheTopBlock() throws IOException {
        // The area reaches y 330, but this world's top ends at 319, so only y 318 and 319 are
        // captured: 2 x 2 x 2 = 8 indices.
        run("tick 1", "/randomskyblock area add top 0 318 0 1 330 1", "setblock 0 319 0 minecraft:oak_log[axis=z]",
                "setblock 1 318 1 minecraft:chest[facing=west]", "/randomskyblock delay 1", "/randomskyblock start");
        SnapshotArea top = SnapshotCodec.load(runDir.resolve("world").resolve("rsl_snapshot.bin")).areas().stream()
                .filter(area -> area.name().equals("top")).findFirst().orElseThrow();
        assertEquals(List.of(318, 2, 8), List.of(top.minY(), top.sizeY(), top.indices().length));

        assertFalse(joined(run("tick 20", "blocks 0 318 0 1 319 1")).contains("axis=z"));
        String out = joined(run("/randomskyblock reset", "tick 1", "blocks 0 318 0 1 319 1"));
        assertTrue(out.contains("[blocks] minecraft:oak_log[axis=z] 1"), out);
        assertTrue(out.contains("[blocks] minecraft:chest[facing=west,type=single,waterlogged=false] 1"), out);
        // The restore brings back the log and the chest, and air in the other 6 of 8 positions.
        assertTrue(out.contains("[blocks] minecraft:air 6"), out);
    }

    @Test
    void largeAreaIsFilledOverSeveralTicksUpToTheBuildLimit() throws IOException {
        run("tick 1");
        editSettings("\"blocksPerTick\": 8192", "\"blocksPerTick\": 256");
        // tall spans 20 x 51 x 20, but only y 280 to 319 fits: 20 x 40 x 20 = 16000 blocks.
        run("/randomskyblock reload", "/randomskyblock area add tall 10 280 10 29 330 29",
                "/randomskyblock delay 1", "/randomskyblock start");
        // 605 default blocks plus 20x40x20 below y 320; one budget is spent on the transform tick.
        String out = joined(run("tick 20", "/randomskyblock status"));
        // 605 + 16000 = 16605 queued, minus one budget of 256, leaves 16349.
        assertTrue(out.contains("Pending fills: 2 areas, 16349 blocks"), out);
        out = joined(run("tick 40", "/randomskyblock status"));
        // 40 more budgets place 10240 blocks: 16349 - 10240 = 6109, all in tall once the default
        // is done.
        assertTrue(out.contains("Pending fills: 1 areas, 6109 blocks"), out);
        // The countdown holds at 0 while blocks are still queued.
        assertTrue(out.contains("Next transform in: 0 s"), out);
        // 6109 needs 24 budgets, so 25 ticks empty the queue. The last line shows the whole
        // clipped box as a single block state counted 16000 times.
        out = joined(run("tick 25", "/randomskyblock status", "blocks 10 280 10 29 319 29"));
        assertTrue(out.contains("Pending fills: 0 areas, 0 blocks"), out);
        assertTrue(out.matches("(?s).*\\n\\[blocks] \\S+ 16000$"), out);
        // With the queue empty the countdown runs again, and the next transform again has 16349
        // left after its first budget.
        assertTrue(joined(run("tick 15", "/randomskyblock status")).contains("Pending fills: 2 areas, 16349 blocks"));
    }

    @Test
    void runningGameResumesAfterRestartAndIsDroppedWhenUnusable() throws IOException {
        // 100 ticks are 5 seconds of the 30-second delay: 25 s left, and 25 / 30 gives 0.83.
        run("tick 1", "/randomskyblock delay 30", "/randomskyblock start", "tick 100");
        assertTrue(joined(run("restart")).endsWith("[bossbar] Next transform in 25 s 0.83 players=Dev"));
        JsonObject state = json(config(STATE));
        assertTrue(state.get("isRunning").getAsBoolean());
        assertEquals(25, state.get("secondsRemaining").getAsInt());
        String out = joined(run("tick 1", "/randomskyblock status", "player Bob 0"));
        assertTrue(out.contains("[chat Dev] Running: yes"), out);
        assertTrue(out.contains("[chat Dev] Next transform in: 25 s"), out);
        // A player who joins is added to the boss bar.
        assertTrue(out.contains("[bossbar] Next transform in 25 s 0.83 players=Dev,Bob"), out);

        // A relaunch with an empty block pool cannot resume: the saved state is reset to stopped.
        run("quit");
        JsonObject settings = json(config(SETTINGS));
        settings.add("allowedBlocks", new JsonArray());
        Files.writeString(config(SETTINGS), settings.toString());
        // A new host over the same run folder reads the edited settings with an empty
        // allowedBlocks list.
        host = new ConsoleHost(runDir);
        out = joined(run("tick 1", "/randomskyblock status"));
        assertTrue(out.contains("[chat Dev] Running: no"), out);
        assertFalse(json(config(STATE)).get("isRunning").getAsBoolean());
        assertFalse(json(runDir.resolve("world").resolve("rsl_areas.json")).has("activeDimension"));
    }

    @Test
    void bossBarFollowsLoginsAndLogoutForgetsTheWandSelection() {
        run("tick 1", "/randomskyblock start");
        // Bob joins at permission level 4, sets a wand corner and logs out; the bar goes back to
        // Dev alone.
        String out = joined(run("player Bob 4", "/randomskyblock wand", "hold rsl:selection_wand", "use 1 64 1",
                "logout Bob"));
        assertTrue(out.contains("players=Dev,Bob"), out);
        assertTrue(out.endsWith("[bossbar] Next transform in 180 s 1.00 players=Dev"), out);
        // After logging back in, Bob's click is reported as corner 1 again, so the earlier corner
        // was dropped at logout.
        out = joined(run("player Bob 4", "/randomskyblock wand", "hold rsl:selection_wand", "use 5 64 5"));
        assertTrue(out.contains("[actionbar Bob] Corner 1: 5, 64, 5"), out);
        // After stop there is no bar, so the new player Cy is never added to one.
        out = joined(run("player Dev", "/randomskyblock stop", "player Cy 0"));
        assertFalse(out.contains("players=Dev,Bob,Cy"), out);
    }

    @Test
    void settingsBelowVersionThreeAreMigratedAndCorruptFilesMovedAside() throws IOException {
        Path dir = runDir.resolve("direct");
        Files.createDirectories(dir);
        Path settings = dir.resolve(SETTINGS);
        // A version 1 file with an out-of-range delay of 0, the running flag and countdown inside
        // the settings, and two areas.
        String v1 = "{\"configVersion\":1,\"transformDelaySeconds\":0,\"isRunning\":true,\"secondsRemaining\":42,"
                + "\"areas\":[{\"name\":\"first\",\"minX\":0,\"minY\":60,\"minZ\":0,\"maxX\":3,\"maxY\":62,\"maxZ\":3},"
                + "{\"name\":\"second\",\"minX\":9,\"minY\":60,\"minZ\":9,\"maxX\":9,\"maxY\":60,\"maxZ\":9}]}";
        Files.writeString(settings, v1);
        // Migration moves isRunning and secondsRemaining to the state file and raises the delay to
        // 1. The first area becomes the default, and the second comes back as a legacy save area.
        ConfigCodec.LoadResult result = new ConfigCodec(dir).load();
        assertTrue(result.migrated);
        assertEquals("first", result.settings.defaultArea.name);
        assertEquals("second", result.legacySaveAreas.get(0).name);
        assertEquals(1, result.settings.transformDelaySeconds);
        assertEquals(List.of(true, 42), List.of(result.state.isRunning, result.state.secondsRemaining));
        // The exact version 1 text is kept as the backup, and the settings are rewritten at
        // version 3.
        assertEquals(v1, Files.readString(dir.resolve("randomskyblockisland.v1.bak.json")));
        assertEquals(3, json(settings).get("configVersion").getAsInt());
        assertTrue(json(dir.resolve(STATE)).get("isRunning").getAsBoolean());

        // A second old file leaves the existing backup as it is and gets a backup name with a
        // timestamp suffix.
        Files.writeString(settings, "{\"configVersion\":2}");
        new ConfigCodec(dir).load();
        assertEquals(v1, Files.readString(dir.resolve("randomskyblockisland.v1.bak.json")));
        assertTrue(names(dir).anyMatch(n -> n.matches("randomskyblockisland\\.v1\\.bak\\.\\d{8}-\\d{6}\\.json")));

        // Truncated settings and a state that is not JSON fall back to defaults: delay 180, a
        // non-empty pool and a stopped game. Both broken files are moved to corrupt- names, and
        // fresh settings are written.
        Files.writeString(settings, "{\"configVersion\": 3,");
        Files.writeString(dir.resolve(STATE), "nope");
        result = new ConfigCodec(dir).load();
        assertEquals(180, result.settings.transformDelaySeconds);
        assertFalse(result.settings.allowedBlocks.isEmpty());
        assertFalse(result.state.isRunning);
        assertTrue(names(dir).anyMatch(n -> n.matches("randomskyblockisland\\.corrupt-\\d{8}-\\d{6}\\.json")));
        assertTrue(names(dir).anyMatch(n -> n.matches("randomskyblockisland\\.state\\.corrupt-\\d{8}-\\d{6}\\.json")));
        assertEquals(3, json(settings).get("configVersion").getAsInt());
    }

    private static Stream<String> names(Path dir) throws IOException {
        // Collects the names into a list inside try-with-resources; Files.list keeps the directory
        // open, and a lazy stream returned from a closed one could not be read.
        try (Stream<Path> files = Files.list(dir)) {
            return files.map(p -> p.getFileName().toString()).toList().stream();
        }
    }

    @Test
    void eggPlacementRules() {
        // The area spans x 10 to 20, y 0 to 5 and z 0 to 5; each egg box below is given by its two
        // corners.
        AreaSpec area = new AreaSpec("a", 10, 0, 0, 20, 5, 5);
        // With distance 2 a gap of two blocks is too close and three are enough.
        assertTrue(EggIsland.tooClose(0, 0, 0, 7, 5, 5, area, 2));
        // A box ending at x 6 leaves x 7, 8 and 9 free, a gap of three.
        assertFalse(EggIsland.tooClose(0, 0, 0, 6, 5, 5, area, 2));
        // Far away on z: 50 to 55, against an area that ends at 5.
        assertFalse(EggIsland.tooClose(0, 0, 50, 7, 5, 55, area, 2));
        // Distance 0 (or negative) is plain overlap: touching passes, sharing a block does not.
        assertFalse(EggIsland.tooClose(0, 0, 0, 9, 5, 5, area, 0));
        // A box ending at x 10 shares that column with the area and is too close even with a
        // negative distance.
        assertTrue(EggIsland.tooClose(0, 0, 0, 10, 5, 5, area, -3));
        // A null area list has nothing to be near.
        assertFalse(EggIsland.anyAreaTooClose(0, 0, 0, 10, 5, 5, null, 2));
        // One close area is enough, even when another in the list, at x 90, is far.
        assertTrue(EggIsland.anyAreaTooClose(0, 0, 0, 7, 5, 5, List.of(new AreaSpec("b", 90, 0, 0, 95, 1, 1), area), 2));

        // Given -64 and 320 as the height bounds: a 10-high box from -63 passes and one from -64
        // fails; from 310 it ends at 319 and fits, but from 311 it would end at 320.
        assertTrue(EggIsland.insideWorldHeight(-63, 10, -64, 320));
        assertFalse(EggIsland.insideWorldHeight(-64, 10, -64, 320));
        assertTrue(EggIsland.insideWorldHeight(310, 10, -64, 320));
        assertFalse(EggIsland.insideWorldHeight(311, 10, -64, 320));
        // Edge length for a volume: 27 is a cube of 3, 28 goes up to 4, 0 still gives 1, and
        // 1,000,000 stops at 64 instead of its cube root of 100.
        assertEquals(List.of(1, 3, 4, 64), List.of(EggIsland.edgeLength(0), EggIsland.edgeLength(27),
                EggIsland.edgeLength(28), EggIsland.edgeLength(1_000_000)));
    }
}
