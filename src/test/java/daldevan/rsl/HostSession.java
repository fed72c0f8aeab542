package daldevan.rsl;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import host.ConsoleHost;
import host.HostOutput;

/**
 * Starts the console host on a fresh run folder for each test and quits it afterwards; run() types
 * console lines and returns what they printed.
 */
public abstract class HostSession {
    @TempDir
    protected Path runDir;
    protected ConsoleHost host;
    private final List<String> printed = new ArrayList<>();

    @BeforeEach
    void startHost() {
        HostOutput.setSink(printed::add);
        host = new ConsoleHost(runDir);
    }

    /**
     * Stops the server as the game does on exit, so the mod's hooks leave no game behind for the
     * next test in this JVM.
     */
    @AfterEach
    void stopHost() {
        host.run("quit");
    }

    protected List<String> run(String... lines) {
        int from = printed.size();
        for (String line : lines) {
            host.run(line);
        }
        return List.copyOf(printed.subList(from, printed.size()));
    }

    protected static String joined(List<String> lines) {
        return String.join("\n", lines);
    }

    protected String out(String... lines) {
        return joined(run(lines));
    }

    protected static JsonObject json(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    protected JsonObject settings() throws IOException {
        return json(runDir.resolve("config/randomskyblockisland.json"));
    }
}
