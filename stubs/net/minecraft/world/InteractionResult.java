/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: the result of using an item. */
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    CONSUME_PARTIAL,
    PASS,
    FAIL
}
