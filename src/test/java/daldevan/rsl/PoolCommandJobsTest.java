/*
 * Runs the pool commands from the console and checks both their chat and error lines and the
 * settings JSON written to the run folder. The commands cover the access roster, the block pool,
 * the egg island switch, tuning and pool, and sound. There is one test per job, then rule tests
 * for who may see or change the pools, what a pool mutation refuses and how the egg pool's
 * argument parser treats colons and quotes. Players are switched with the player line, and each
 * command's output is tagged with the name of whoever ran it.
 */
package daldevan.rsl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Jobs 12-19: access roster, block pool, egg and sound commands, driven from the console. */
class PoolCommandJobsTest extends HostSession {
    /**
     * The command prefix ends in a space, so subcommands can be appended directly.
     */
    private static final String R = "/randomskyblock ";
    /**
     * This is the name-based UUID of "OfflinePlayer:Bob". The roster entries and list lines are
     * expected to carry exactly this UUID for the console's Bob.
     */
    private static final String BOB_UUID =
        UUID.nameUUIDFromBytes("OfflinePlayer:Bob".getBytes(StandardCharsets.UTF_8)).toString();

    /**
     * This is the same file HostSession.settings() reads. The pool-full test writes it directly
     * and then reloads.
     */
    private Path settingsFile() {
        return runDir.resolve("config/randomskyblockisland.json");
    }

    /**
     * Reads a settings array as strings, in stored order. The elements are expected to be JSON
     * strings.
     */
    private List<String> ids(String field) throws IOException {
        JsonArray array = settings().getAsJsonArray(field);
        return array.asList().stream().map(e -> e.getAsString()).toList();
    }

    // ---- one test per job ----

    @Test
    void job12AccessRosterByCommand() throws IOException {
        // Bob must be online before the grant, because a grant needs one online target. The player
        // line with Dev switches back so that Dev runs the grant.
        String out = out("tick 1", "player Bob 0", "player Dev", R + "access grant Bob", R + "access list");
        assertTrue(out.contains("[chat Dev] Bob can now edit the block pool."), out);
        assertTrue(out.contains("[chat Dev] Pool access (1):"), out);
        assertTrue(out.contains("[chat Dev] - Bob (" + BOB_UUID + "): editor"), out);
        // The role is stored in upper case while the list shows it in lower case.
        JsonObject entry = settings().getAsJsonArray("poolAccess").get(0).getAsJsonObject();
        assertEquals(BOB_UUID, entry.get("uuid").getAsString());
        assertEquals("EDITOR", entry.get("role").getAsString());

        // Revoking the only entry empties the stored poolAccess array.
        out = out(R + "access revoke Bob", R + "access list");
        assertTrue(out.contains("[chat Dev] Bob no longer has pool access."), out);
        assertTrue(out.contains("[chat Dev] No one has pool access."), out);
        assertEquals(0, settings().getAsJsonArray("poolAccess").size());
    }

    @Test
    void job13BlocksListPages() {
        // The default pool has 38 blocks, which fill two pages. Page 2 shows iron_ore but not
        // stone.
        String out = out("tick 1", R + "blocks list 2");
        assertTrue(out.contains("[chat Dev] Block pool: 38 blocks (0 invalid), page 2/2"), out);
        assertTrue(out.contains("[chat Dev] - minecraft:iron_ore"), out);
        assertFalse(out.contains("- minecraft:stone"), out);
        // A page past the end is clamped to the last one.
        assertTrue(out(R + "blocks list 9").contains("page 2/2"));
    }

    @Test
    void job14BlocksAddRemoveWithFullIdAndSuggestions() throws IOException {
        // The pool is emptied first so the final check sees only the commands below. Glass is
        // added by its bare name, which resolves to minecraft:glass.
        String out = out("tick 1", R + "blocks clear confirm",
            R + "blocks add minecraft:stone", R + "blocks add Glass", R + "blocks remove minecraft:glass");
        // The full namespaced id needs the greedy argument: a single word cannot hold ':'.
        assertTrue(out.contains("[chat Dev] Added minecraft:stone to the block pool."), out);
        assertTrue(out.contains("[chat Dev] Added minecraft:glass to the block pool."), out);
        assertTrue(out.contains("[chat Dev] Removed minecraft:glass from the block pool."), out);
        assertEquals(List.of("minecraft:stone"), ids("allowedBlocks"));

        // After glass is removed, the only suggestion left for remove is stone, and it is the last
        // line printed.
        out = out("suggest " + R + "blocks add minecraft:st", "suggest " + R + "blocks remove minecraft:");
        assertTrue(out.contains("[suggest] minecraft:stone"), out);
        assertTrue(out.endsWith("[suggest] minecraft:stone"), out);
    }

    @Test
    void job15BlocksClearNeedsConfirmThenReset() throws IOException {
        // Without confirm the pool stays at its 38 default ids.
        String out = out("tick 1", R + "blocks clear");
        assertTrue(out.contains("blocks clear confirm to proceed."), out);
        assertEquals(38, ids("allowedBlocks").size());
        out = out(R + "blocks clear confirm", R + "blocks list");
        assertTrue(out.contains("[chat Dev] Block pool cleared."), out);
        assertTrue(out.contains("[chat Dev] The block pool is empty."), out);
        assertEquals(List.of(), ids("allowedBlocks"));
        // Reset restores the 38 defaults after clearing.
        assertTrue(out(R + "blocks reset").contains("[chat Dev] Block pool reset to the defaults (38 blocks)."));
        assertEquals(38, ids("allowedBlocks").size());
    }

    @Test
    void job16EggSwitchAndStatus() throws IOException {
        // Turning eggs on shows default values: chance 20% and a 3-block edge, which gives 3³ = 27
        // blocks.
        String out = out("tick 1", R + "egg on", R + "egg status");
        assertTrue(out.contains("[chat Dev] Egg islands enabled."), out);
        assertTrue(out.contains("[chat Dev] Egg islands: on, chance 20%"), out);
        assertTrue(out.contains("[chat Dev] Size: 3 blocks per edge (volume 27)"), out);
        assertTrue(settings().get("eggModeEnabled").getAsBoolean());
        out = out(R + "egg toggle");
        assertTrue(out.contains("[chat Dev] Egg islands disabled."), out);
        assertFalse(settings().get("eggModeEnabled").getAsBoolean());
        // Toggle turns eggs back on, and off then prints the disabled line last.
        assertTrue(out(R + "egg toggle", R + "egg off").endsWith("[chat Dev] Egg islands disabled."));
    }

    @Test
    void job17EggTuning() throws IOException {
        // A chance of 12.5 is stored as 0.125 but shown rounded to 13%. A radius min of 10 with
        // max 5 ends at 10-10.
        String out = out("tick 1", R + "egg chance 12.5", R + "egg radius 10 5", R + "egg volume 100",
            R + "egg distance 20");
        assertTrue(out.contains("[chat Dev] Egg island chance set to 13%."), out);
        // Max is raised to the min.
        assertTrue(out.contains("[chat Dev] Egg island radius set to 10-10 blocks."), out);
        assertTrue(out.contains("[chat Dev] Egg island edge set to 5 blocks (volume 100)."), out);
        assertTrue(out.contains("[chat Dev] Egg island minimum distance from areas set to 20 blocks."), out);
        JsonObject s = settings();
        assertEquals(0.125, s.get("eggChance").getAsDouble(), 1e-9);
        assertEquals(10, s.get("eggMinRadius").getAsInt());
        assertEquals(10, s.get("eggMaxRadius").getAsInt());
        assertEquals(100, s.get("eggVolume").getAsInt());
        assertEquals(20, s.get("eggMinDistance").getAsInt());
    }

    @Test
    void job18EggPool() throws IOException {
        // An id containing a colon must be quoted for this argument. The pool keeps insertion
        // order.
        String out = out("tick 1", R + "egg pool add stone", R + "egg pool add \"minecraft:glass\"",
            R + "egg pool list");
        assertTrue(out.contains("[chat Dev] Added minecraft:stone to the egg pool."), out);
        assertTrue(out.contains("[chat Dev] Egg pool (2):\n[chat Dev] - minecraft:stone\n[chat Dev] - minecraft:glass"), out);
        assertEquals(List.of("minecraft:stone", "minecraft:glass"), ids("eggPool"));
        out = out(R + "egg pool remove stone", R + "egg status");
        assertTrue(out.contains("[chat Dev] Removed minecraft:stone from the egg pool."), out);
        // The status line counts the egg pool's remaining entry.
        assertTrue(out.contains("[chat Dev] Egg pool: 1 blocks"), out);
        out = out(R + "egg pool clear", R + "egg pool list");
        assertTrue(out.contains("[chat Dev] Egg pool cleared."), out);
        assertTrue(out.contains("[chat Dev] Egg pool (0):\n[chat Dev] The egg pool is empty."), out);
        assertEquals(List.of(), ids("eggPool"));
    }

    @Test
    void job19SoundSettings() throws IOException {
        // The first status line shows the defaults: on, with volume 70%. A volume of 35 is stored
        // as 0.35.
        String out = out("tick 1", R + "sound", R + "sound off", R + "sound volume 35", R + "sound");
        assertTrue(out.contains("[chat Dev] Sound: on, volume 70%"), out);
        assertTrue(out.contains("[chat Dev] Sound disabled."), out);
        assertTrue(out.contains("[chat Dev] Sound volume set to 35%."), out);
        assertTrue(out.endsWith("[chat Dev] Sound: off, volume 35%"), out);
        assertFalse(settings().get("soundEnabled").getAsBoolean());
        assertEquals(0.35, settings().get("soundVolume").getAsDouble(), 1e-9);
        // Sound off silences the start sound.
        assertFalse(out(R + "start").contains("[sound"));
        assertTrue(out(R + "sound on", R + "stop").contains("[sound Dev]"));
        // Bob at level 0 may not change sound settings.
        assertTrue(out("player Bob 0", R + "sound on").contains("[error Bob]"));
    }

    // ---- rules ----

    @Test
    void poolAccessRoles() throws IOException {
        String status = R + "status";
        // Without access, Bob is refused both lists and his status reports no pool access.
        String out = out("tick 1", "player Bob 0", R + "blocks list", R + "egg status", status);
        assertTrue(out.contains("[error Bob]"), out);
        assertFalse(out.contains("Block pool:") || out.contains("Egg islands:"), out);
        assertTrue(out.contains("[chat Bob] Pool access: none"), out);

        // An editor may list the block pool but not see egg status or the roster.
        out("player Dev", R + "access grant Bob", "player Bob");
        out = out(R + "blocks list", R + "egg status", status);
        assertTrue(out.contains("[chat Bob] Block pool: 38 blocks"), out);
        assertFalse(out.contains("Egg islands:"), out);
        assertTrue(out.contains("[chat Bob] Pool access: edit"), out);
        assertTrue(out(R + "access list").contains("[error Bob]"));

        // An owner also sees egg status, and the status line reports manage.
        out("player Dev", R + "access grantowner Bob", "player Bob");
        out = out(R + "egg status", status);
        assertTrue(out.contains("[chat Bob] Egg islands: off"), out);
        assertTrue(out.contains("[chat Bob] Pool access: manage"), out);

        // A plain grant to an owner never demotes it.
        out = out("player Dev", R + "access grant Bob", R + "access list", status);
        assertTrue(out.contains("[chat Dev] Bob already has this access."), out);
        assertTrue(out.contains("(" + BOB_UUID + "): owner"), out);
        assertTrue(out.contains("[chat Dev] Pool access: manage"), out);
        // Run from the server console, the status reports console access.
        assertTrue(out("server randomskyblock status").contains("[chat Server] Pool access: console"));

        // After a revoke Bob is back to none, and a second revoke is an error.
        out("player Dev", R + "access revoke Bob", "player Bob");
        out = out(R + "blocks list", R + "egg status", status);
        assertFalse(out.contains("Block pool:") || out.contains("Egg islands:"), out);
        assertTrue(out.contains("[chat Bob] Pool access: none"), out);

        out = out("player Dev", R + "access revoke Bob", R + "access grant Nobody");
        assertTrue(out.contains("[error Dev] Bob has no pool access."), out);
        assertTrue(out.contains("[error Dev] The target must be one online player."), out);
    }

    @Test
    void poolMutationChecks() throws IOException {
        // This checks each refusal in turn: an unknown id, air, a malformed id, a duplicate and a
        // missing entry. None of them changes the 38 ids.
        String out = out("tick 1", R + "blocks add minecraft:nosuch", R + "blocks add air",
            R + "blocks add a:b:c", R + "blocks add minecraft:stone", R + "blocks remove minecraft:diamond_block");
        assertTrue(out.contains("[error Dev] Unknown block"), out);
        assertTrue(out.contains("[error Dev] Air cannot be added"), out);
        assertTrue(out.contains("[error Dev] Invalid block id"), out);
        assertTrue(out.contains("[error Dev] Already in the block pool"), out);
        assertTrue(out.contains("[error Dev] Not in the block pool"), out);
        assertEquals(38, ids("allowedBlocks").size());

        // The sequence is: pool of stone and glass, start, clear refused, stone removed, glass
        // refused as the last entry. That gives two refusals and leaves only glass.
        out = out(R + "blocks clear confirm", R + "blocks add stone", R + "blocks add glass", R + "start",
            R + "blocks clear confirm", R + "blocks remove stone", R + "blocks remove glass");
        assertTrue(out.contains("[chat Dev] Removed minecraft:stone from the block pool."), out);
        assertTrue(out.endsWith("[error Dev] Cannot empty the block pool while the game is running"), out);
        // The limit of -1 keeps the trailing empty piece, so the occurrence at the very end of the
        // output is also counted.
        assertEquals(2, out.split("Cannot empty the block pool", -1).length - 1, out);
        assertEquals(List.of("minecraft:glass"), ids("allowedBlocks"));
        // Stopped, the last entry may go.
        assertTrue(out(R + "stop", R + "blocks remove glass").contains("Removed minecraft:glass"));

        // Pool full: 4096 configured ids (unknown ones count), read back by reload.
        StringBuilder many = new StringBuilder();
        // This builds 4096 ids, rsl:filler_0 to rsl:filler_4095. They are not registered blocks
        // here, so the list marks them invalid, yet they still fill the pool.
        for (int i = 0; i < 4096; i++) {
            many.append(i == 0 ? "" : ",").append("\"rsl:filler_").append(i).append('"');
        }
        // The regex only matches an empty allowedBlocks array, which the pool is after glass was
        // removed above.
        String text = Files.readString(settingsFile())
            .replaceFirst("\"allowedBlocks\": \\[\\s*\\]", "\"allowedBlocks\": [" + many + "]");
        Files.writeString(settingsFile(), text);
        // The reload reads the rewritten file. Adding glass is then refused as the pool is full,
        // and the list flags the unknown ids.
        out = out(R + "reload", R + "blocks add glass", R + "blocks list");
        assertTrue(out.contains("[error Dev] The block pool is full"), out);
        assertTrue(out.contains("[chat Dev] - rsl:filler_0 (invalid)"), out);
    }

    @Test
    void eggPoolSyntaxChecks() throws IOException {
        // Unquoted minecraft:glass stops at the colon, so glass is never added. That is why
        // removing it later reports that it is not in the pool.
        String out = out("tick 1", R + "egg pool add minecraft:glass", R + "egg pool add \"bad:id:x\"",
            R + "egg pool add stone", R + "egg pool add \"minecraft:stone\"", R + "egg pool add nosuch",
            R + "egg pool remove glass", R + "egg pool remove \"\"");
        // string() stops at ':' unless the id is quoted.
        assertTrue(out.contains("[error Dev] Expected whitespace to end one argument, but found trailing data"), out);
        assertTrue(out.contains("[error Dev] Invalid block id: bad:id:x"), out);
        assertTrue(out.contains("[error Dev] minecraft:stone is already in the egg pool."), out);
        // Valid syntax, unknown block: silently dropped, reported as a save failure.
        assertTrue(out.contains("[error Dev] Could not save egg settings."), out);
        assertTrue(out.contains("[error Dev] glass is not in the egg pool."), out);
        // The empty quoted name leaves a double space in the message.
        assertTrue(out.contains("[error Dev]  is not in the egg pool."), out);
        // Only stone survives. The duplicate, malformed and unknown additions leave the pool
        // unchanged.
        assertEquals(List.of("minecraft:stone"), ids("eggPool"));
    }
}
