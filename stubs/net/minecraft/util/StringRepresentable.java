/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: an enum with a lower-case serialized name. */
package net.minecraft.util;

public interface StringRepresentable {
    /** getSerializedName */
    String m_7912_();
}
