/*
 * Stand-in of the Minecraft client overlay texture constants (net.minecraft.client.renderer.texture):
 * f_118083_ (NO_OVERLAY) = 655360, i.e. u 0 and v 10 packed as u | v << 16.
 */
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int f_118083_ = 655360;

    private OverlayTexture() {
    }
}
