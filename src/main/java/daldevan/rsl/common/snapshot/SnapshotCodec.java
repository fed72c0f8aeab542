/*
 * Serialises a RegionSnapshot to a binary file and reads it back with java.io data streams. The
 * layout is a magic int, a version int, the dimension as UTF, and an area count. Each area then
 * has its name, minimum corner, three sizes, a count-prefixed palette of strings and a
 * count-prefixed array of index ints. save and load walk the fields in exactly the same order, so
 * a change to one must be mirrored in the other. load checks the header and count limits before
 * building the record.
 */
package daldevan.rsl.common.snapshot;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class SnapshotCodec {
    /**
     * Any file whose first int differs is rejected by load.
     */
    private static final int MAGIC = 0x52534C53;
    private static final int VERSION = 1;
    /**
     * These limits apply only when reading; save writes whatever sizes the snapshot holds.
     */
    private static final int MAX_AREAS = 4096;
    private static final int MAX_PALETTE = 65536;

    private SnapshotCodec() {
    }

    public static void save(Path file, RegionSnapshot snapshot) throws IOException {
        // getParent is null for a bare file name, so directories are created only when a parent
        // exists.
        Path parent = file.getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        // Files.newOutputStream truncates an existing file by default. Closing the stream in
        // try-with-resources flushes the buffer.
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(file)))) {
            out.writeInt(MAGIC);
            out.writeInt(VERSION);
            // writeUTF uses modified UTF-8 with a 2-byte length, so a string over 65535 encoded
            // bytes throws.
            out.writeUTF(snapshot.dimension());
            List<SnapshotArea> areas = snapshot.areas();
            out.writeInt(areas.size());
            for (SnapshotArea area : areas) {
                out.writeUTF(area.name());
                out.writeInt(area.minX());
                out.writeInt(area.minY());
                out.writeInt(area.minZ());
                out.writeInt(area.sizeX());
                out.writeInt(area.sizeY());
                out.writeInt(area.sizeZ());
                List<String> palette = area.palette();
                out.writeInt(palette.size());
                for (String entry : palette) {
                    out.writeUTF(entry);
                }
                int[] indices = area.indices();
                // The length prefix lets load size the array before reading the entries.
                out.writeInt(indices.length);
                for (int index : indices) {
                    out.writeInt(index);
                }
            }
        }
    }

    public static RegionSnapshot load(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
            // A file shorter than the header fails here with an EOFException from readInt.
            if (in.readInt() != MAGIC) {
                throw new IOException("not a Random SkyBlock Island snapshot file");
            }
            int version = in.readInt();
            if (version != VERSION) {
                throw new IOException("unsupported snapshot version " + version);
            }
            String dimension = in.readUTF();
            int areaCount = in.readInt();
            // A negative count or more than MAX_AREAS is rejected before the list is sized from
            // the count. Zero areas, which save writes as well, read back as an empty snapshot.
            if (areaCount < 0 || areaCount > MAX_AREAS) {
                throw new IOException("invalid snapshot area count " + areaCount);
            }
            List<SnapshotArea> areas = new ArrayList<>(areaCount);
            for (int i = 0; i < areaCount; i++) {
                String name = in.readUTF();
                int minX = in.readInt();
                int minY = in.readInt();
                int minZ = in.readInt();
                int sizeX = in.readInt();
                int sizeY = in.readInt();
                int sizeZ = in.readInt();
                int paletteCount = in.readInt();
                // Unlike the area count, a palette must hold at least one entry.
                if (paletteCount <= 0 || paletteCount > MAX_PALETTE) {
                    throw new IOException("invalid snapshot palette count " + paletteCount);
                }
                List<String> palette = new ArrayList<>(paletteCount);
                for (int p = 0; p < paletteCount; p++) {
                    palette.add(in.readUTF());
                }
                int indexCount = in.readInt();
                int[] indices = new int[indexCount];
                for (int p = 0; p < indexCount; p++) {
                    indices[p] = in.readInt();
                }
                areas.add(new SnapshotArea(name, minX, minY, minZ, sizeX, sizeY, sizeZ, palette, indices));
            }
            // A blank dimension read from the file surfaces as IllegalArgumentException from the
            // record, not as IOException.
            return new RegionSnapshot(dimension, areas);
        }
    }
}
