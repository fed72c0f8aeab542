package daldevan.rsl.game;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;

import daldevan.rsl.config.ModConfig;

/**
 * Plays gameplay feedback sounds for a single player, gated by the general
 * sound-enabled and volume settings. A volume of zero silences playback
 * entirely.
 */
public final class SoundFx {
    private SoundFx() {}

    public static void play(ServerPlayer player, SoundEvent sound, float volume, float pitch) {
        // No sound plays before the config is loaded.
        if (player == null || !ModConfig.isLoaded() || !ModConfig.isSoundEnabled()) return;
        double gain = ModConfig.getSoundVolume();
        if (gain <= 0.0) return;
        // The configured volume scales the per-call volume. Example: 0.5 at a setting of 0.8 plays
        // at 0.4.
        player.m_5496_(sound, (float) (volume * gain), pitch);
    }
}
