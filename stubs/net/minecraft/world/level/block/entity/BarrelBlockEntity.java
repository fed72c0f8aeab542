/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: a barrel's 27 slots. */
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BarrelBlockEntity extends BaseContainerBlockEntity {
    public BarrelBlockEntity(final BlockPos pos, final BlockState state) {
        super(pos, state, 27);
    }
}
