/*
 * Stand-in of the Minecraft client block renderer (net.minecraft.client.renderer.block), written
 * from the mod's call site in EggPreviewScreen: m_110912_ (renderSingleBlock). Nothing is drawn;
 * each call is recorded with its state, a copy of the pose matrix, light and overlay. Host:
 * rendered(), drawn() (lines "block <state> <x> <y>" with the screen position of the block's
 * origin, i.e. the matrix translation), clear().
 */
package net.minecraft.client.renderer.block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joml.Matrix4f;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    public record Rendered(BlockState state, Matrix4f pose, int light, int overlay) {
        public String line() {
            return "block " + state + " " + Math.round(pose.m30()) + " " + Math.round(pose.m31());
        }
    }

    private final List<Rendered> rendered = new ArrayList<>();

    public void m_110912_(BlockState state, PoseStack pose, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        rendered.add(new Rendered(state, pose.last(), packedLight, packedOverlay));
    }

    public List<Rendered> rendered() {
        return Collections.unmodifiableList(rendered);
    }

    public List<String> drawn() {
        return rendered.stream().map(Rendered::line).toList();
    }

    public void clear() {
        rendered.clear();
    }
}
