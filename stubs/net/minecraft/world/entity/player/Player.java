/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: a player (profile, inventory, op level). */
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class Player extends Entity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private int permissionLevel;

    protected Player(final Level level, final GameProfile profile) {
        super(level, profile.getId());
        this.profile = profile;
    }

    /** getInventory */
    public Inventory m_150109_() {
        return inventory;
    }

    /**
     * drop: the stand-in does not spawn an item entity; it prints "[drop NAME] ID xCOUNT" and returns null.
     */
    public ItemEntity m_36176_(final ItemStack stack, final boolean includeThrower) {
        if (stack.m_41619_()) {
            return null;
        }
        host.HostOutput.line("[drop " + getName() + "] " + ForgeRegistries.ITEMS.getKey(stack.getItem()) + " x" + stack.getCount());
        return null;
    }

    /** getGameProfile */
    public GameProfile m_36316_() {
        return profile;
    }

    /** displayClientMessage: shown only by the concrete players. */
    public void m_5661_(final Component message, final boolean actionBar) {
    }

    @Override
    public String getName() {
        return profile.getName();
    }

    @Override
    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(final int level) {
        this.permissionLevel = level;
    }

    public ItemStack getMainHandItem() {
        return inventory.getItem(inventory.getSelected());
    }
}
