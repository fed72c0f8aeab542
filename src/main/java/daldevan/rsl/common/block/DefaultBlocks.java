/*
 * Reads the bundled list of default block ids from the classpath into an unmodifiable,
 * order-preserving list of normalized ids, throwing instead of returning a partial list.
 */
package daldevan.rsl.common.block;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads the bundled {@code default_blocks.json} classpath resource.
 */
public final class DefaultBlocks {
    public static final String RESOURCE = "/rsl/default_blocks.json";

    private DefaultBlocks() {
    }

    public static List<String> load() {
        // A missing resource is an IllegalStateException and read failures are rethrown unchecked,
        // so callers see only runtime exceptions.
        try (InputStream in = DefaultBlocks.class.getResourceAsStream(RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException("Missing default block resource: " + RESOURCE);
            }
            return load(in);
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to read " + RESOURCE, e);
        }
    }

    /**
     * The reader closes the given stream; the JSON must be a non-empty array of strings.
     */
    public static List<String> load(InputStream in) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            String[] raw = new Gson().fromJson(reader, String[].class);
            if (raw == null || raw.length == 0) {
                throw new IllegalArgumentException("Default block resource is empty: " + RESOURCE);
            }
            Set<String> unique = new LinkedHashSet<>();
            for (String entry : raw) {
                String normalized = BlockId.normalize(entry);
                // A null or malformed entry aborts the whole load instead of being skipped.
                if (normalized == null) {
                    throw new IllegalArgumentException("Invalid default block id: " + entry);
                }
                unique.add(normalized);
            }
            // Duplicates are counted after normalization, so stone and minecraft:stone together
            // collapse to one entry and fail here.
            if (unique.size() != raw.length) {
                throw new IllegalArgumentException("Duplicate ids in default block resource: " + RESOURCE);
            }
            return List.copyOf(new ArrayList<>(unique));
        }
    }
}
