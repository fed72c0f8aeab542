/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: the empty block. */
package net.minecraft.world.level.block;

public class AirBlock extends Block {
    public AirBlock() {
        super();
    }

    @Override
    public boolean isAir() {
        return true;
    }
}
