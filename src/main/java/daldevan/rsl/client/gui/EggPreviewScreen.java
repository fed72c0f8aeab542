/*
 * Shows a rotating 3D preview of a cube of the given volume, drawn entirely from one block state
 * that is picked at random from the pool ids. The cube's edge is the smallest n with n³ at or
 * above the volume, up to EggIsland.MAX_EDGE, but at most 4 per side is drawn and a note then
 * reports the limit. Every render call spins the cube when it has not been dragged recently, and
 * every 10 seconds it swaps in a new random block when the pool holds more than one. Dragging with
 * the left button rotates the cube, scrolling zooms it, and the back button returns to the parent
 * screen.
 */
package daldevan.rsl.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Quaternionf;

import daldevan.rsl.client.ClientSounds;
import daldevan.rsl.common.egg.EggIsland;

public final class EggPreviewScreen extends Screen {
    private final EggPoolScreen parent;
    /**
     * Clamped to at least 1 by the constructor, so edge() always returns at least 1.
     */
    private final int volume;
    private final List<BlockState> states;
    private BlockState displayState;
    private boolean openedSound;
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    /**
     * Both angles are in radians; drags keep pitch within ±1.2 and scrolling keeps zoom within
     * 0.6–1.8.
     */
    private float yaw = -0.62f;
    private float pitch = 0.52f;
    private float zoom = 1.0f;
    /**
     * Starts at 0, so the automatic spin runs as soon as the screen opens and pauses for 2.5 s
     * after each drag.
     */
    private long lastDragAt;
    /**
     * Set at construction so the first swap and the countdown start from when the screen was
     * created.
     */
    private long lastRotateAt = System.currentTimeMillis();

    public EggPreviewScreen(EggPoolScreen parent, int volume, List<String> poolIds) {
        super(Component.m_237115_("rsl.egg.preview_title"));
        this.parent = parent;
        this.volume = Math.max(1, volume);
        List<BlockState> resolved = new ArrayList<>();
        for (String id : poolIds) {
            ResourceLocation rl = ResourceLocation.m_135820_(id);
            Block b = rl == null ? null : ForgeRegistries.BLOCKS.getValue(rl);
            // Only each block's default state is used; ids that resolve to null, and blocks whose
            // default state tests true on m_60795_, are dropped.
            if (b != null && !b.m_49966_().m_60795_()) resolved.add(b.m_49966_());
        }
        // The fallback keeps the list non-empty, so nextInt(states.size()) never receives 0.
        if (resolved.isEmpty()) resolved.add(Blocks.f_50090_.m_49966_());
        // Duplicates are kept, so an id listed twice is twice as likely to be picked.
        this.states = List.copyOf(resolved);
        this.displayState = states.get(ThreadLocalRandom.current().nextInt(states.size()));
    }

    private int edge() {
        // Example: volume 30 gives 3³ = 27 < 30 and 4³ = 64 ≥ 30, so the edge is 4; a volume above
        // MAX_EDGE³ falls through to MAX_EDGE.
        for (int i = 1; i <= EggIsland.MAX_EDGE; i++) if (i * i * i >= volume) return i;
        return EggIsland.MAX_EDGE;
    }

    private boolean capped() {
        return edge() > 4;
    }

    private int renderEdge() {
        return Math.min(edge(), 4);
    }

    private int remainingSeconds() {
        long elapsed = System.currentTimeMillis() - lastRotateAt;
        // Example: 2300 ms elapsed gives ceil(7700 / 1000) = 8; once more than 10 s have passed
        // the value goes negative and is clamped to 0.
        int sec = (int) Math.ceil((10_000L - elapsed) / 1000.0);
        return Math.max(0, Math.min(10, sec));
    }

    @Override
    protected void m_7856_() {
        // The flag makes the sound play once per screen instance, even if m_7856_ runs again on
        // the same instance.
        if (!openedSound) {
            openedSound = true;
            ClientSounds.play(SoundEvents.f_11713_, 0.4f, 1.0f);
        }
        // The panel fills the window minus a 12 px margin on each side, but it is never smaller
        // than 360×300; on a 300 px wide window panelX becomes -30.
        panelW = Math.max(360, this.f_96543_ - 24);
        panelH = Math.max(300, this.f_96544_ - 24);
        panelX = (this.f_96543_ - panelW) / 2;
        panelY = (this.f_96544_ - panelH) / 2;
        // The centered back button calls m_7379_, which plays the closing sound and shows the
        // parent screen.
        this.m_142416_(Button.m_253074_(Component.m_237115_("rsl.egg.preview_back"), b -> m_7379_())
                .m_252987_(panelX + panelW / 2 - 50, panelY + panelH - 34, 100, 20)
                .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The spin step is scaled by partialTick and stops while the last drag is less than 2.5 s
        // old.
        if (System.currentTimeMillis() - lastDragAt > 2500) yaw += partialTick * 0.12f;
        if (states.size() > 1 && System.currentTimeMillis() - lastRotateAt >= 10_000L) {
            // Resetting the timestamp also restarts the countdown shown by remainingSeconds().
            lastRotateAt = System.currentTimeMillis();
            displayState = states.get(ThreadLocalRandom.current().nextInt(states.size()));
        }
        m_280273_(graphics);
        graphics.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, 0xEE101418);
        graphics.m_280509_(panelX, panelY, panelX + panelW, panelY + 2, 0xFF66E0FF);
        graphics.m_280653_(this.f_96547_, this.f_96539_, panelX + panelW / 2, panelY + 12, 0xFFFFD166);
        // e is the real edge shown in the size line; re is the capped edge that is actually drawn.
        int e = edge();
        int re = renderEdge();
        graphics.m_280653_(this.f_96547_,
                Component.m_237110_("rsl.egg.preview_size", e, e, e, e * e * e),
                panelX + panelW / 2, panelY + 26, 0xFFA0A0A0);
        if (capped()) {
            graphics.m_280653_(this.f_96547_,
                    Component.m_237110_("rsl.egg.preview_limited", re, re, re),
                    panelX + panelW / 2, panelY + 38, 0xFFB07A30);
        }
        renderCube(graphics, re, panelX + panelW / 2, panelY + panelH / 2 + 6);
        if (states.size() > 1) {
            Component rot = Component.m_237115_("rsl.egg.preview_rotate")
                    .m_7220_(Component.m_237113_(" · "))
                    .m_7220_(Component.m_237110_("rsl.egg.preview_next", remainingSeconds()));
            graphics.m_280653_(this.f_96547_, rot, panelX + panelW / 2, panelY + panelH - 62, 0xFF9A9AC0);
        }
        graphics.m_280653_(this.f_96547_, Component.m_237115_("rsl.egg.preview_hint"),
                panelX + panelW / 2, panelY + panelH - 50, 0xFF8080A0);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Holds a cell's grid position and its depth after rotation, which sets the draw order.
     */
    private record Cell(int i, int j, int k, float z3) {}

    private void renderCube(GuiGraphics graphics, int edge, int cx, int cy) {
        // Example: a 360×300 panel with edge 4 gives min(304 / 8.8, 150 / 6.2) = min(34.5, 24.2) ≈
        // 24.2 units per block, before zoom.
        float size = Math.min((panelW - 56) / (edge * 2.2f), (panelH - 150) / (edge * 1.55f)) * zoom;
        // Subtracting mid centers the grid on the origin, so rotation turns the cube about its
        // middle.
        float mid = edge / 2.0f;
        float cyw = (float) Math.cos(yaw);
        float syw = (float) Math.sin(yaw);
        float cpx = (float) Math.cos(pitch);
        float spx = (float) Math.sin(pitch);
        List<Cell> cells = new ArrayList<>();
        for (int i = 0; i < edge; i++) {
            for (int j = 0; j < edge; j++) {
                for (int k = 0; k < edge; k++) {
                    float x = i + 0.5f - mid;
                    float y = j + 0.5f - mid;
                    float z = k + 0.5f - mid;
                    // The pose below applies rotationY then rotationX, so each cell is turned by
                    // pitch first and yaw second. The depth follows that order, so sorting matches
                    // what is drawn.
                    float z1 = y * spx + z * cpx;
                    float z3 = z1 * cyw - x * syw;
                    cells.add(new Cell(i, j, k, z3));
                }
            }
        }
        // Cells are drawn in ascending z3 order, so later cells paint over earlier ones.
        cells.sort(Comparator.comparingDouble(c -> c.z3()));
        PoseStack pose = graphics.m_280168_();
        BlockRenderDispatcher dispatcher = Minecraft.m_91087_().m_91289_();
        // One buffer source collects every cell and is flushed once after the loop.
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        for (Cell c : cells) {
            pose.m_85836_();
            pose.m_85837_(cx, cy, 0.0);
            // The negative y scale flips the vertical axis, so j grows upward on screen.
            pose.m_85841_(size, -size, size);
            pose.m_252781_(new Quaternionf().rotationY(yaw));
            pose.m_252781_(new Quaternionf().rotationX(pitch));
            // Together with the 1.04 scale, this makes each block span from -0.02 to 1.02 of its
            // cell, so neighbours overlap slightly.
            pose.m_85837_(c.i() - mid - 0.02, c.j() - mid - 0.02, c.k() - mid - 0.02);
            pose.m_85841_(1.04f, 1.04f, 1.04f);
            dispatcher.m_110912_(displayState, pose, buffers, 15728880, OverlayTexture.f_118083_);
            // Each push is paired with this pop, so transforms from one cell do not build up into
            // the next.
            pose.m_85849_();
        }
        buffers.m_109911_();
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0) {
            // Yaw has no limit; a vertical drag of 100 px adds 0.5 to pitch, which is then clamped
            // to ±1.2.
            yaw += (float) dragX * 0.006f;
            pitch = Math.max(-1.2f, Math.min(1.2f, pitch + (float) dragY * 0.005f));
            // This timestamp pauses the automatic spin in the render method.
            lastDragAt = System.currentTimeMillis();
            return true;
        }
        // Drags with other buttons fall through to the default handling.
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollDelta) {
        // Each scroll unit changes zoom by 0.12 within 0.6–1.8, and the event is always reported
        // as handled.
        zoom = Math.max(0.6f, Math.min(1.8f, zoom + (float) scrollDelta * 0.12f));
        return true;
    }

    @Override
    public void m_7379_() {
        ClientSounds.play(SoundEvents.f_11713_, 0.4f, 0.85f);
        // Switching to the parent screen, rather than closing, returns the player to the pool
        // screen.
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
