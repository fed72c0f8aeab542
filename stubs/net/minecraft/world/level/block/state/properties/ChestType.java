/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: a chest's half (block-state value). */
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

public enum ChestType implements StringRepresentable {
    SINGLE("single"),
    LEFT("left"),
    RIGHT("right");

    private final String name;

    ChestType(final String name) {
        this.name = name;
    }

    @Override
    public String m_7912_() {
        return name;
    }
}
