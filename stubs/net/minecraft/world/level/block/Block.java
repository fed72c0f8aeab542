/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: a block type with its properties and all its states. */
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

public class Block implements ItemLike {
    private final List<Property<?>> properties;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private final List<BlockState> possibleStates = new ArrayList<>();
    private BlockState defaultState;

    /** Builds one state per combination of values; the default has each property's first value. */
    public Block(final Property<?>... properties) {
        this.properties = List.of(properties);
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (final Property<?> property : properties) {
            final List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (final Map<Property<?>, Comparable<?>> combo : combos) {
                for (final Comparable<?> value : property.getPossibleValues()) {
                    final Map<Property<?>, Comparable<?>> extended = new LinkedHashMap<>(combo);
                    extended.put(property, value);
                    next.add(extended);
                }
            }
            combos = next;
        }
        for (final Map<Property<?>, Comparable<?>> combo : combos) {
            final BlockState state = new BlockState(this, Collections.unmodifiableMap(combo));
            states.put(combo, state);
            possibleStates.add(state);
        }
        defaultState = possibleStates.get(0);
    }

    protected final void registerDefaultState(final BlockState state) {
        this.defaultState = state;
    }

    /** defaultBlockState */
    public BlockState m_49966_() {
        return defaultState;
    }

    /** getName: translatable "block.NS.PATH". */
    public MutableComponent m_49954_() {
        return Component.m_237115_(getDescriptionId());
    }

    public String getDescriptionId() {
        final ResourceLocation id = getId();
        return "block." + id.getNamespace() + "." + id.getPath();
    }

    /** The registry id (minecraft:air, the registry default, when not registered). */
    public ResourceLocation getId() {
        return ForgeRegistries.BLOCKS.getKey(this);
    }

    /** asItem: the block's item, or the air item when it has none. */
    @Override
    public Item m_5456_() {
        return BlockItem.byBlock(this);
    }

    public Collection<Property<?>> getProperties() {
        return properties;
    }

    /** The canonical state with exactly these values, or null. */
    public BlockState findState(final Map<Property<?>, Comparable<?>> values) {
        return states.get(values);
    }

    public boolean isAir() {
        return false;
    }

    /** A fresh block entity for a newly placed state, or null when this block has none. */
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return null;
    }

    @Override
    public String toString() {
        return "Block{" + getId() + "}";
    }
}
