/* Stand-in of the Forge host (net.minecraftforge), written from the mod's call sites: the block and item registries, filled with the stand-in vanilla blocks and items. */
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Both registries are defaulted to minecraft:air (§2.3): see ForgeRegistry. */
public final class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS =
            new ForgeRegistry<>(new ResourceLocation("minecraft", "block"), new ResourceLocation("minecraft", "air"));
    public static final IForgeRegistry<Item> ITEMS =
            new ForgeRegistry<>(new ResourceLocation("minecraft", "item"), new ResourceLocation("minecraft", "air"));

    static {
        Blocks.bootstrap();
        Items.bootstrap();
    }

    private ForgeRegistries() {
    }
}
