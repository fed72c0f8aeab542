/*
 * Stand-in of the Minecraft client render buffers (net.minecraft.client.renderer), written from the
 * mod's call site Minecraft.m_91269_().m_110104_() (bufferSource).
 */
package net.minecraft.client.renderer;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public MultiBufferSource.BufferSource m_110104_() {
        return bufferSource;
    }
}
