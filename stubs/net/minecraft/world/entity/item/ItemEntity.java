/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: an item lying in the world (only the return type of Player.drop). */
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack item;

    public ItemEntity(final Level level, final double x, final double y, final double z, final ItemStack item) {
        super(level, UUID.randomUUID());
        this.item = item;
        setPos(x, y, z);
    }

    public ItemStack getItem() {
        return item;
    }
}
