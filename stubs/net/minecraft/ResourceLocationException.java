/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: the error of an invalid id. */
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(final String message) {
        super(message);
    }
}
