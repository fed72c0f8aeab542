/*
 * Stand-in of the Minecraft client draw context (net.minecraft.client.gui), written from the mod's
 * call sites: fill, centred and plain text, item icons, outlines, tooltips and the pose stack.
 * Nothing is rasterised; each call is recorded. drawn() (host) lists the readable draws in order:
 *   text <x> <y> "<text>"          (x is the left edge; centred text is placed by the 6-px font)
 *   item <x> <y> <item id>
 *   tooltip <x> <y> "<line>" | "<line>" ...
 *   button/editbox lines recorded by the widgets
 * fills() lists fills and outlines as "fill x1 y1 x2 y2 #argb" / "outline x y w h #argb".
 */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<String> drawn = new ArrayList<>();
    private final List<String> fills = new ArrayList<>();

    public void m_280509_(int minX, int minY, int maxX, int maxY, int argb) {
        fills.add("fill " + minX + " " + minY + " " + maxX + " " + maxY + " #" + hex(argb));
    }

    public void m_280637_(int x, int y, int width, int height, int argb) {
        fills.add("outline " + x + " " + y + " " + width + " " + height + " #" + hex(argb));
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        m_280137_(font, text.getString(), centerX, y, color);
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        text(text, centerX - font.width(text) / 2, y);
    }

    public int m_280430_(Font font, Component text, int x, int y, int color) {
        final String s = text.getString();
        text(s, x, y);
        return x + font.width(s);
    }

    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack.m_41619_()) {
            return;
        }
        drawn.add("item " + x + " " + y + " " + ForgeRegistries.ITEMS.getKey(stack.getItem()));
    }

    public void m_280666_(Font font, List<Component> lines, int x, int y) {
        drawn.add("tooltip " + x + " " + y + " " + lines.stream()
                .map(c -> "\"" + c.getString() + "\"").collect(Collectors.joining(" | ")));
    }

    public PoseStack m_280168_() {
        return pose;
    }

    /** Host: a readable line recorded by a widget (see Button/EditBox). */
    public void record(String line) {
        drawn.add(line);
    }

    private void text(String text, int x, int y) {
        drawn.add("text " + x + " " + y + " \"" + text + "\"");
    }

    private static String hex(int argb) {
        return String.format("%08X", argb);
    }

    public List<String> drawn() {
        return Collections.unmodifiableList(drawn);
    }

    public List<String> fills() {
        return Collections.unmodifiableList(fills);
    }
}
