/* Stand-in of the Forge host (net.minecraftforge), written from the mod's call sites: a player interacting with
 * the world; the level is the player's level when the event is made. */
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class PlayerInteractEvent extends PlayerEvent {
    private final BlockPos pos;
    private final ItemStack stack;
    private final Level level;

    protected PlayerInteractEvent(Player player, BlockPos pos, ItemStack stack) {
        super(player);
        this.pos = pos;
        this.stack = stack;
        this.level = player.m_9236_();
    }

    public BlockPos getPos() {
        return pos;
    }

    public ItemStack getItemStack() {
        return stack;
    }

    public Level getLevel() {
        return level;
    }

    /** A right click on a block with the stack in hand; cancelable (the host then neither uses
     *  the block nor the item). */
    public static class RightClickBlock extends PlayerInteractEvent {
        private Result useBlock = Result.DEFAULT;
        private Result useItem = Result.DEFAULT;

        public RightClickBlock(Player player, BlockPos pos, ItemStack stack) {
            super(player, pos, stack);
        }

        @Override
        public boolean isCancelable() {
            return true;
        }

        public void setUseBlock(Result result) {
            useBlock = result;
        }

        public void setUseItem(Result result) {
            useItem = result;
        }
    }
}
