/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: a boss bar's state. */
package net.minecraft.world;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    private final UUID id;
    protected Component name;
    protected float progress = 1.0F;
    protected BossBarColor color;
    protected BossBarOverlay overlay;
    protected boolean darkenScreen;
    protected boolean createWorldFog;

    protected BossEvent(final UUID id, final Component name, final BossBarColor color, final BossBarOverlay overlay) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public UUID getId() {
        return id;
    }

    public Component getName() {
        return name;
    }

    /** setName */
    public void m_6456_(final Component newName) {
        this.name = newName;
    }

    /** setProgress */
    public void m_142711_(final float newProgress) {
        this.progress = newProgress;
    }

    public BossBarColor getColor() {
        return color;
    }

    /** setDarkenScreen */
    public BossEvent m_7003_(final boolean value) {
        this.darkenScreen = value;
        return this;
    }

    /** setCreateWorldFog */
    public BossEvent m_7006_(final boolean value) {
        this.createWorldFog = value;
        return this;
    }

    /**
     * The host's colours and overlays also carry a serialized name (and colours a chat
     * formatting); these enums hold only their constants.
     */
    public enum BossBarColor {
        PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE
    }

    public enum BossBarOverlay {
        PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20
    }
}
