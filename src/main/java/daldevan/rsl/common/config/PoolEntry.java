package daldevan.rsl.common.config;

import daldevan.rsl.common.block.BlockId;

/**
 * One NBT-pool template: a {@code namespace:path} block id, a blockstate
 * string, and an optional base64-encoded block-entity NBT. An empty
 * {@link #nbt} means a plain state. Mutable fields + a no-arg constructor keep
 * this directly compatible with Gson (de)serialization.
 */
public final class PoolEntry {

    /** Cap on one entry's encoded NBT length. */
    public static final int MAX_NBT_LENGTH = 65536;

    public String id = "";
    public String state = "";
    /** Base64-encoded NBT; empty/null = no block entity. */
    public String nbt = "";

    public PoolEntry() {
    }

    public PoolEntry(String id, String state, String nbt) {
        this.id = id == null ? "" : id;
        this.state = state == null ? "" : state;
        this.nbt = nbt == null ? "" : nbt;
    }

    public PoolEntry copy() {
        return new PoolEntry(id, state, nbt);
    }

    public boolean hasNbt() {
        return nbt != null && !nbt.isEmpty();
    }

    /** Dedup/lookup key — id, state and NBT all matter for an exact template. */
    public String key() {
        // Null fields count as empty. For example, id and state "minecraft:chest" with no NBT give
        // "minecraft:chest|minecraft:chest|".
        return (id == null ? "" : id) + "|" + (state == null ? "" : state) + "|" + (nbt == null ? "" : nbt);
    }

    public String normalizedId() {
        return BlockId.normalize(id);
    }

    /**
     * True when {@code value} is a non-empty, bounded-length string of standard
     * base64 alphabet characters. A cheap pre-validation, not a full decode.
     */
    public static boolean isValidBase64(String value) {
        // 65536 base64 chars decode to at most 49152 bytes. Only the alphabet is checked, not '='
        // placement or length mod 4.
        if (value == null || value.isEmpty() || value.length() > MAX_NBT_LENGTH) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            boolean ok = (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                || c == '+' || c == '/' || c == '=';
            if (!ok) {
                return false;
            }
        }
        return true;
    }
}
