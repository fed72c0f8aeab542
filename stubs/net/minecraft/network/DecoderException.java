/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: packet bytes that cannot be read. */
package net.minecraft.network;

public class DecoderException extends RuntimeException {
    public DecoderException(final String message) {
        super(message);
    }
}
