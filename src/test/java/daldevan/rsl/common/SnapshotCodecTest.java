/*
 * Round-trips a one-area region snapshot through SnapshotCodec save and load in a JUnit temporary
 * folder, comparing the dimension, bounds, palette and indices. It also checks that text the codec
 * did not write is refused with an IOException.
 */
package daldevan.rsl.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import daldevan.rsl.common.snapshot.RegionSnapshot;
import daldevan.rsl.common.snapshot.SnapshotArea;
import daldevan.rsl.common.snapshot.SnapshotCodec;

class SnapshotCodecTest {
    @TempDir
    Path dir;

    @Test
    void savedSnapshotLoadsBackAndForeignFilesAreRefused() throws IOException {
        Path file = dir.resolve("rsl_snapshot.bin");
        // A 2×1×2 area at -3,60,4 holds four cells, each an index into the two-entry palette, so
        // blockCount reads 4.
        SnapshotArea area = new SnapshotArea("farm", -3, 60, 4, 2, 1, 2,
                List.of("minecraft:air", "minecraft:oak_log[axis=x]"), new int[] {0, 1, 1, 0});
        SnapshotCodec.save(file, new RegionSnapshot("minecraft:overworld", List.of(area)));

        RegionSnapshot loaded = SnapshotCodec.load(file);
        assertEquals("minecraft:overworld", loaded.dimension());
        SnapshotArea back = loaded.areas().get(0);
        assertEquals(List.of("farm", -3, 60, 4, 2, 1, 2),
                List.of(back.name(), back.minX(), back.minY(), back.minZ(), back.sizeX(), back.sizeY(), back.sizeZ()));
        assertEquals(area.palette(), back.palette());
        assertArrayEquals(area.indices(), back.indices());
        assertEquals(4L, loaded.blockCount());

        // Overwriting the file with plain text makes load throw IOException instead of returning a
        // snapshot.
        Files.writeString(file, "not a snapshot at all");
        assertThrows(IOException.class, () -> SnapshotCodec.load(file));
    }
}
