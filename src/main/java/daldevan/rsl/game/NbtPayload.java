package daldevan.rsl.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Encodes, decodes and applies Base64-encoded block-entity NBT payloads.
 * Empty or unreadable payloads are no-ops.
 */
public final class NbtPayload {
    private NbtPayload() {}

    /** Encodes a compound as a Base64 string; empty or failing input gives "". */
    public static String encode(CompoundTag tag) {
        // A null or empty compound both encode to "", which apply and decode treat as no payload.
        if (tag == null || tag.m_128456_()) return "";
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream()) {
            NbtIo.m_128947_(tag, bytes);
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (Exception e) {
            return "";
        }
    }

    /** Loads {@code base64Nbt} into {@code blockEntity}; returns whether anything was applied. */
    public static boolean apply(BlockEntity blockEntity, String base64Nbt) {
        // Returns false without decoding when there is no block entity or no payload.
        if (blockEntity == null || base64Nbt == null || base64Nbt.isEmpty()) return false;
        try (ByteArrayInputStream bytes = new ByteArrayInputStream(Base64.getDecoder().decode(base64Nbt))) {
            CompoundTag nbt = NbtIo.m_128939_(bytes);
            if (nbt == null) return false;
            // Strip identity and position keys so the block entity keeps its own.
            nbt.m_128473_("id");
            nbt.m_128473_("x");
            nbt.m_128473_("y");
            nbt.m_128473_("z");
            blockEntity.m_142466_(nbt);
            blockEntity.m_6596_();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Decodes a stored NBT string into a fresh compound, or null if unusable. */
    public static CompoundTag decode(String base64Nbt) {
        if (base64Nbt == null || base64Nbt.isEmpty()) return null;
        try (ByteArrayInputStream bytes = new ByteArrayInputStream(Base64.getDecoder().decode(base64Nbt))) {
            return NbtIo.m_128939_(bytes);
        } catch (Exception e) {
            return null;
        }
    }
}
