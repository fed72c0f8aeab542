/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: the plain vanilla items (block items are made with the blocks). */
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** Registered in ForgeRegistries.ITEMS when this class loads. */
public final class Items {
    public static final Item AIR = register("air");
    public static final Item APPLE = register("apple");
    public static final Item BREAD = register("bread");
    public static final Item STICK = register("stick");
    public static final Item COAL = register("coal");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item GOLD_INGOT = register("gold_ingot");
    public static final Item DIAMOND = register("diamond");
    public static final Item EMERALD = register("emerald");
    public static final Item WHEAT = register("wheat");
    public static final Item STRING = register("string");
    public static final Item PAPER = register("paper");
    public static final Item BOOK = register("book");
    public static final Item COOKED_BEEF = register("cooked_beef");
    public static final Item ARROW = register("arrow");

    private Items() {
    }

    /** Loads (and so registers) the items. */
    public static void bootstrap() {
    }

    private static Item register(final String path) {
        final Item item = new Item(new Item.Properties());
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", path), item);
        return item;
    }
}
