/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: an entity with a level, a position and a UUID. */
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity implements CommandSource {
    private final UUID uuid;
    private Level level;
    private double x;
    private double y;
    private double z;
    private boolean shiftKeyDown;

    protected Entity(final Level level, final UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    /** blockPosition: the position rounded down */
    public BlockPos m_20183_() {
        return BlockPos.containing(x, y, z);
    }

    /** getServer: the level's server; null off the server. */
    public MinecraftServer m_20194_() {
        return level instanceof ServerLevel serverLevel ? serverLevel.getServer() : null;
    }

    /** createCommandSourceStack: this entity as source, at its position and level, with its permission level. */
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this, position(), level instanceof ServerLevel sl ? sl : null,
                getPermissionLevel(), getName(), Component.m_237113_(getName()), m_20194_(), this);
    }

    /** distanceToSqr */
    public double m_20275_(final double px, final double py, final double pz) {
        final double dx = x - px;
        final double dy = y - py;
        final double dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    /** hasPermissions */
    public boolean m_20310_(final int permission) {
        return getPermissionLevel() >= permission;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    /** isShiftKeyDown */
    public boolean m_6144_() {
        return shiftKeyDown;
    }

    /**
     * playSound: the stand-in records the call as "[sound NAME] ID VOLUME PITCH". (In the host a
     * player's own sound reaches the players near it, not the player itself; §2.5.)
     */
    public void m_5496_(final SoundEvent sound, final float volume, final float pitch) {
        host.HostOutput.line(String.format(java.util.Locale.ROOT, "[sound %s] %s %.2f %.2f", getName(), sound.getLocation(), volume, pitch));
    }

    /** sendSystemMessage: an entity ignores messages. */
    @Override
    public void m_213846_(final Component message) {
    }

    @Override
    public boolean m_6999_() {
        return true;
    }

    @Override
    public boolean m_7028_() {
        return true;
    }

    @Override
    public boolean m_6102_() {
        return true;
    }

    /** Host: the op level (0 for entities that are not players). */
    public int getPermissionLevel() {
        return 0;
    }

    /** Host: the plain name. */
    public String getName() {
        return getClass().getSimpleName();
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public void setPos(final double newX, final double newY, final double newZ) {
        this.x = newX;
        this.y = newY;
        this.z = newZ;
    }

    public void setLevel(final Level newLevel) {
        this.level = newLevel;
    }

    public void setShiftKeyDown(final boolean down) {
        this.shiftKeyDown = down;
    }
}
