/*
 * Stand-in of the Minecraft client vertex-buffer source (net.minecraft.client.renderer), written
 * from the mod's call sites in EggPreviewScreen: BufferSource.m_109911_ (endBatch), which is only
 * counted (host: flushes()).
 */
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    class BufferSource implements MultiBufferSource {
        private int flushes;

        public void m_109911_() {
            flushes++;
        }

        public int flushes() {
            return flushes;
        }
    }
}
