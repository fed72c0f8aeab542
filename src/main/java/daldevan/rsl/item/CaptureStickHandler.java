/*
 * Handles block use for a class_3222 holding a CaptureStickItem in hand field_5808, but only when
 * world.method_8608() is false and player.method_5715() is true. The clicked block entity must be
 * a class_1263 with at least one non-empty slot. Its data, encoded by NbtPayload, must be
 * non-empty and no longer than PoolEntry.MAX_NBT_LENGTH. Once those checks pass, the block id,
 * encoded state, payload and display name go to CaptureStickNetwork.beginCapture. Each refusal
 * sends a message key, plays a sound and returns field_5812. Cases the handler does not take
 * return field_5811.
 */
package daldevan.rsl.item;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3965;
import net.minecraft.class_7923;

import daldevan.rsl.common.config.PoolEntry;
import daldevan.rsl.game.BlockStateCodec;
import daldevan.rsl.game.NbtPayload;
import daldevan.rsl.game.SoundFx;
import daldevan.rsl.network.CaptureStickNetwork;

/**
 * 捕获棒点击方块事件。
 */
public final class CaptureStickHandler {

    private CaptureStickHandler() {
    }

    public static void register() {
        UseBlockCallback.EVENT.register(CaptureStickHandler::onUseBlock);
    }

    private static class_1269 onUseBlock(class_1657 player, class_1937 world, class_1268 hand, class_3965 hitResult) {
        if (!world.method_8608()
                && hand == class_1268.field_5808
                && player instanceof class_3222 serverPlayer) {
            // Checked before the held item, so when method_5715 is false the stick is never even
            // looked at.
            if (!player.method_5715()) {
                return class_1269.field_5811;
            }
            class_1799 stack = player.method_5998(hand);
            if (!(stack.method_7909() instanceof CaptureStickItem)) {
                return class_1269.field_5811;
            }
            // The world must be a class_3218, because the block entity and state are read through
            // serverWorld.
            if (!(world instanceof class_3218 serverWorld)) {
                return class_1269.field_5811;
            }
            class_2338 pos = hitResult.method_17777();
            class_2586 blockEntity = serverWorld.method_8321(pos);
            // A position with no block entity also lands here, because instanceof is false for
            // null.
            if (!(blockEntity instanceof class_1263)) {
                serverPlayer.method_7353(class_2561.method_43471("rsl.message.capture_not_container"), false);
                // All four refusals send a chat message and play the same sound with the same two
                // float arguments.
                SoundFx.play(serverPlayer, class_3417.field_15008, 0.6f, 1.0f);
                return class_1269.field_5812;
            }
            class_1263 inventory = (class_1263) blockEntity;
            boolean hasItems = false;
            // Stops at the first non-empty slot. An inventory with zero slots counts as empty.
            for (int slot = 0; slot < inventory.method_5439(); slot++) {
                if (!inventory.method_5438(slot).method_7960()) {
                    hasItems = true;
                    break;
                }
            }
            if (!hasItems) {
                serverPlayer.method_7353(class_2561.method_43471("rsl.message.capture_empty"), false);
                SoundFx.play(serverPlayer, class_3417.field_15008, 0.6f, 1.0f);
                return class_1269.field_5812;
            }
            class_2680 blockState = serverWorld.method_8320(pos);
            // The same nbt is used both for the payload and, further down, for the display name.
            class_2487 nbt = blockEntity.method_38244();
            String payload = NbtPayload.encode(nbt);
            // An empty encoding is treated as a failed capture rather than as empty data.
            if (payload.isEmpty()) {
                serverPlayer.method_7353(class_2561.method_43471("rsl.message.capture_failed"), false);
                SoundFx.play(serverPlayer, class_3417.field_15008, 0.6f, 1.0f);
                return class_1269.field_5812;
            }
            // Compares the encoded string's length. A payload exactly MAX_NBT_LENGTH long is still
            // accepted.
            if (payload.length() > PoolEntry.MAX_NBT_LENGTH) {
                serverPlayer.method_7353(class_2561.method_43471("rsl.message.capture_too_large"), false);
                SoundFx.play(serverPlayer, class_3417.field_15008, 0.6f, 1.0f);
                return class_1269.field_5812;
            }
            // The id and state are only built after every refusal check has passed.
            String id = class_7923.field_41175.method_10221(blockState.method_26204()).toString();
            String state = BlockStateCodec.encode(blockState);
            CaptureStickNetwork.beginCapture(serverPlayer, id, state, payload, CaptureStickNetwork.displayName(nbt));
            // The success path also returns field_5812, the same value as the refusals.
            return class_1269.field_5812;
        }
        return class_1269.field_5811;
    }
}
