/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: an item used on a block. */
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class UseOnContext {
    private final Level level;
    private final Player player;
    private final BlockPos clickedPos;

    public UseOnContext(final Level level, final Player player, final BlockPos clickedPos) {
        this.level = level;
        this.player = player;
        this.clickedPos = clickedPos;
    }

    /** getLevel */
    public Level m_43725_() {
        return level;
    }

    /** getPlayer (nullable) */
    public Player m_43723_() {
        return player;
    }

    /** getClickedPos */
    public BlockPos m_8083_() {
        return clickedPos;
    }
}
