package daldevan.rsl;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CommandJobsTest extends HostSession {
    @Test
    void statusReportsTheGame() {
        String out = joined(run("/randomskyblock status", "tick 1", "/randomskyblock status"));
        assertTrue(out.contains("[error Dev] The game is not ready yet"), out);
        assertTrue(out.contains("[chat Dev] Running: no"), out);
        assertTrue(out.contains("[chat Dev] Pool access: manage"), out);
    }
}
