/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: the vanilla blocks of the stand-in (the mod's default pool and a few more). */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Every block is registered in ForgeRegistries.BLOCKS when this class loads; each one except air and
 * fire also gets a block item of the same id in ForgeRegistries.ITEMS.
 */
public final class Blocks {
    /** AIR (no item) */
    public static final Block f_50016_ = register("air", new AirBlock(), false);
    /** STONE */
    public static final Block f_50069_ = plain("stone");
    public static final Block COBBLESTONE = plain("cobblestone");
    public static final Block MOSSY_COBBLESTONE = plain("mossy_cobblestone");
    public static final Block GRANITE = plain("granite");
    public static final Block DIORITE = plain("diorite");
    public static final Block ANDESITE = plain("andesite");
    public static final Block DEEPSLATE = pillar("deepslate");
    public static final Block DIRT = plain("dirt");
    public static final Block GRASS_BLOCK = register("grass_block", new Block(BlockStateProperties.SNOWY), true);
    public static final Block SAND = plain("sand");
    public static final Block RED_SAND = plain("red_sand");
    public static final Block GRAVEL = plain("gravel");
    public static final Block CLAY = plain("clay");
    public static final Block SANDSTONE = plain("sandstone");
    public static final Block OAK_LOG = pillar("oak_log");
    public static final Block SPRUCE_LOG = pillar("spruce_log");
    public static final Block BIRCH_LOG = pillar("birch_log");
    public static final Block OAK_PLANKS = plain("oak_planks");
    public static final Block OAK_LEAVES = register("oak_leaves", withDefault(new Block(BlockStateProperties.DISTANCE,
            BlockStateProperties.PERSISTENT, BlockStateProperties.WATERLOGGED), BlockStateProperties.DISTANCE, 7), true);
    public static final Block COAL_ORE = plain("coal_ore");
    public static final Block IRON_ORE = plain("iron_ore");
    public static final Block COPPER_ORE = plain("copper_ore");
    public static final Block GOLD_ORE = plain("gold_ore");
    /**
     * Vanilla redstone ore has a lit property, but this stub builds it as a plain block, so it has
     * only one state.
     */
    public static final Block REDSTONE_ORE = plain("redstone_ore");
    public static final Block LAPIS_ORE = plain("lapis_ore");
    public static final Block DIAMOND_ORE = plain("diamond_ore");
    public static final Block EMERALD_ORE = plain("emerald_ore");
    public static final Block OBSIDIAN = plain("obsidian");
    public static final Block NETHERRACK = plain("netherrack");
    public static final Block SOUL_SAND = plain("soul_sand");
    public static final Block END_STONE = plain("end_stone");
    public static final Block ICE = plain("ice");
    public static final Block SNOW_BLOCK = plain("snow_block");
    public static final Block TERRACOTTA = plain("terracotta");
    public static final Block BRICKS = plain("bricks");
    public static final Block GLASS = plain("glass");
    public static final Block PUMPKIN = plain("pumpkin");
    public static final Block MELON = plain("melon");
    /** DIAMOND_BLOCK */
    public static final Block f_50090_ = plain("diamond_block");
    public static final Block TORCH = plain("torch");
    /** A chest: 27 slots. */
    public static final Block CHEST = register("chest", new Block(BlockStateProperties.HORIZONTAL_FACING,
            BlockStateProperties.CHEST_TYPE, BlockStateProperties.WATERLOGGED) {
        @Override
        public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
            return new ChestBlockEntity(pos, state);
        }
    }, true);
    /** A barrel: 27 slots. */
    public static final Block BARREL = register("barrel", withDefault(new Block(BlockStateProperties.FACING,
            BlockStateProperties.OPEN) {
        @Override
        public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
            return new BarrelBlockEntity(pos, state);
        }
    }, BlockStateProperties.FACING, Direction.NORTH), true);
    /** Fire: no item. */
    public static final Block FIRE = register("fire", new Block(BlockStateProperties.AGE_15), false);

    private Blocks() {
    }

    /** Loads (and so registers) the blocks. */
    public static void bootstrap() {
    }

    private static Block plain(final String path) {
        return register(path, new Block(), true);
    }

    private static Block pillar(final String path) {
        return register(path, withDefault(new Block(BlockStateProperties.AXIS), BlockStateProperties.AXIS, Direction.Axis.Y), true);
    }

    private static <T extends Comparable<T>> Block withDefault(final Block block, final Property<T> property, final T value) {
        block.registerDefaultState(block.m_49966_().m_61124_(property, value));
        return block;
    }

    private static Block register(final String path, final Block block, final boolean withItem) {
        final ResourceLocation id = new ResourceLocation("minecraft", path);
        ForgeRegistries.BLOCKS.register(id, block);
        if (withItem) {
            // The block item is made and registered right here with default item properties (stack
            // size 64). In vanilla, block items are declared in Items and not by the block
            // registration.
            ForgeRegistries.ITEMS.register(id, new BlockItem(block, new Item.Properties()));
        }
        return block;
    }
}
