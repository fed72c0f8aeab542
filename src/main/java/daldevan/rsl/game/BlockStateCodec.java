/*
 * Converts block states to and from text of the form id[prop=value,...] through the Forge block
 * registry. encode writes property names and value texts taken from each Property, which is the
 * same text that decode parses back. decode starts from the block's default state and reapplies
 * only the properties it can match.
 */
package daldevan.rsl.game;

import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

public final class BlockStateCodec {
    private BlockStateCodec() {
    }

    /**
     * A state with no properties encodes as the bare registry id. Otherwise the properties are
     * sorted by name, so one state always yields one string, for example
     * namespace:block[axis=y,lit=false].
     */
    public static String encode(BlockState state) {
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        if (key == null) {
            key = ResourceLocation.m_135820_("minecraft:air");
        }

        String base = key == null ? "minecraft:air" : key.toString();
        Map<Property<?>, Comparable<?>> values = state.m_61148_();
        if (values.isEmpty()) {
            return base;
        }

        StringJoiner joiner = new StringJoiner(",", "[", "]");
        values.entrySet().stream()
                .sorted(Comparator.comparing(entry -> entry.getKey().m_61708_()))
                .forEach(entry -> joiner.add(entry.getKey().m_61708_() + "=" + valueName(entry.getKey(), entry.getValue())));
        return base + joiner;
    }

    /**
     * An unknown or unparsable id falls back to the default state of a fixed block. A missing
     * closing bracket is tolerated, and malformed assignments are skipped.
     */
    public static BlockState decode(String encoded) {
        int bracket = encoded.indexOf('[');
        String blockId = bracket < 0 ? encoded : encoded.substring(0, bracket);
        ResourceLocation id = ResourceLocation.m_135820_(blockId);
        Block block = id == null || !ForgeRegistries.BLOCKS.containsKey(id) ? null : ForgeRegistries.BLOCKS.getValue(id);
        if (block == null) {
            block = Blocks.f_50069_;
        }

        BlockState state = block.m_49966_();
        if (bracket < 0) {
            return state;
        }

        String propertyBody = encoded.substring(bracket + 1, encoded.endsWith("]") ? encoded.length() - 1 : encoded.length());
        if (propertyBody.isEmpty()) {
            return state;
        }

        String[] assignments = propertyBody.split(",");
        for (String assignment : assignments) {
            int equals = assignment.indexOf('=');
            // Skips pieces with no equals sign, with an empty name such as =x, or with an empty
            // value such as x=.
            if (equals <= 0 || equals == assignment.length() - 1) {
                continue;
            }
            String propertyName = assignment.substring(0, equals);
            String propertyValue = assignment.substring(equals + 1);
            // A property name this block lacks, or a value its parser rejects, leaves that
            // property as it was.
            for (Property<?> property : state.m_61147_()) {
                if (property.m_61708_().equals(propertyName)) {
                    Optional<?> parsed = property.m_6215_(propertyValue);
                    if (parsed.isPresent()) {
                        state = with(state, property, parsed.get());
                    }
                    break;
                }
            }
        }
        return state;
    }

    /**
     * Writes the property's own name for the value, the same text its parser reads back.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
        return property.m_6940_((T) value);
    }

    /**
     * The cast holds because the value came from this same property's parser.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, Object value) {
        return state.m_61124_(property, (T) value);
    }
}
