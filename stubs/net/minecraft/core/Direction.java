/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: the six directions and three axes (block-state values). */
package net.minecraft.core;

import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN("down"),
    UP("up"),
    NORTH("north"),
    SOUTH("south"),
    WEST("west"),
    EAST("east");

    private final String name;

    Direction(final String name) {
        this.name = name;
    }

    @Override
    public String m_7912_() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Axis implements StringRepresentable {
        X("x"),
        Y("y"),
        Z("z");

        private final String name;

        Axis(final String name) {
            this.name = name;
        }

        @Override
        public String m_7912_() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
