/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: the item form of a block. */
package net.minecraft.world.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private static final Map<Block, Item> BY_BLOCK = new ConcurrentHashMap<>();

    private final Block block;

    public BlockItem(final Block block, final Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    /** The block's item, or the air item for a block without one. */
    public static Item byBlock(final Block block) {
        final Item item = BY_BLOCK.get(block);
        return item != null ? item : Items.AIR;
    }

    /** A block item is named like its block. */
    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
    }
}
