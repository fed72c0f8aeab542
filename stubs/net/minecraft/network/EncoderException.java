/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: a value that cannot be written to a packet. */
package net.minecraft.network;

public class EncoderException extends RuntimeException {
    public EncoderException(final String message) {
        super(message);
    }
}
