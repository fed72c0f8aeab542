/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: a chest's 27 slots. */
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BaseContainerBlockEntity {
    public ChestBlockEntity(final BlockPos pos, final BlockState state) {
        super(pos, state, 27);
    }
}
