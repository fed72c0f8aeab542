/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: the vanilla sounds the mod plays. */
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /** BOOK_PAGE_TURN */
    public static final SoundEvent f_11713_ = sound("item.book.page_turn");
    /** CHEST_CLOSE */
    public static final SoundEvent f_11747_ = sound("block.chest.close");
    /** CHEST_OPEN */
    public static final SoundEvent f_11749_ = sound("block.chest.open");
    /** BOTTLE_FILL */
    public static final SoundEvent f_11770_ = sound("item.bottle.fill");
    /** NOTE_BLOCK_BASS */
    public static final Holder.Reference<SoundEvent> f_12209_ = holder("block.note_block.bass");
    /** NOTE_BLOCK_CHIME */
    public static final Holder.Reference<SoundEvent> f_12211_ = holder("block.note_block.chime");
    /** NOTE_BLOCK_HAT */
    public static final Holder.Reference<SoundEvent> f_12215_ = holder("block.note_block.hat");
    /** NOTE_BLOCK_PLING */
    public static final Holder.Reference<SoundEvent> f_12216_ = holder("block.note_block.pling");
    /** PLAYER_LEVELUP */
    public static final SoundEvent f_12275_ = sound("entity.player.levelup");
    /** VILLAGER_NO */
    public static final SoundEvent f_12507_ = sound("entity.villager.no");

    private SoundEvents() {
    }

    private static SoundEvent sound(final String path) {
        return new SoundEvent(new ResourceLocation("minecraft", path));
    }

    private static Holder.Reference<SoundEvent> holder(final String path) {
        // The holder here just wraps a new sound, while the host's holders are references
        // registered in the sound event registry.
        return new Holder.Reference<>(sound(path));
    }
}
