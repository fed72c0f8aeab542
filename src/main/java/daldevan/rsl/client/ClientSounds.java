/*
 * Plays a sound on f_91074_ scaled by the configured volume. It does nothing if f_91074_ is null,
 * the config is not loaded, sound is disabled, or the scale is zero or below.
 */
package daldevan.rsl.client;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;

import daldevan.rsl.config.ModConfig;

public final class ClientSounds {
    private ClientSounds() {}

    public static void play(SoundEvent event, float volume, float pitch) {
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91074_ == null || !ModConfig.isLoaded() || !ModConfig.isSoundEnabled()) {
            return;
        }

        double scale = ModConfig.getSoundVolume();
        if (scale <= 0.0d) {
            return;
        }
        // Only volume is scaled: a call at 0.6 with a scale of 0.5 plays at 0.3, and pitch passes
        // through unchanged.
        client.f_91074_.m_5496_(event, (float) (volume * scale), pitch);
    }
}
