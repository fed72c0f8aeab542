/*
 * Handles right-clicks on blocks with the selection wand, turning successive clicks into a
 * two-corner box that is stored per player through WandSelectionManager. The first click records a
 * corner and the second completes the pair and reports the volume against the configured maximum.
 * A third click opens a wand screen through WandNetwork. In edit mode that screen confirms new
 * bounds for the area named by editTarget. Otherwise it edits the smallest saved area containing
 * the clicked block, or creates a new area under a free area_N name. Permission and dimension-lock
 * checks run before any selection state is read or changed.
 */
package daldevan.rsl.item;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

import daldevan.rsl.common.config.AreaSpec;
import daldevan.rsl.common.wand.WandScreenData;
import daldevan.rsl.common.wand.WandSelection;
import daldevan.rsl.config.ModConfig;
import daldevan.rsl.network.WandNetwork;

public class SelectionWandItem extends Item {
    public SelectionWandItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // Returning early on the client means only the server records corners and sends screens,
        // while the client still reports the click as handled.
        if (context.m_43725_().m_5776_()) return InteractionResult.SUCCESS;
        // Only a server player has a stored selection and can be sent a screen, so any other user
        // gets PASS and nothing changes.
        if (!(context.m_43723_() instanceof ServerPlayer player)) return InteractionResult.PASS;

        // The required level comes from config and is also shown in the refusal message so the
        // player sees what they lack.
        int permissionLevel = ModConfig.getGamePermissionLevel();
        if (!player.m_20310_(permissionLevel)) {
            player.m_5661_(Component.m_237110_("rsl.message.wand_no_permission", permissionLevel), true);
            return InteractionResult.FAIL;
        }
        // When the config locks the wand to one dimension, clicks made elsewhere are refused and
        // the message names the active dimension.
        if (ModConfig.isDimensionLocked() && !ModConfig.isPlayerInActiveDimension(player)) {
            player.m_5661_(Component.m_237110_("rsl.message.dimension_locked", ModConfig.getActiveDimension()), true);
            return InteractionResult.FAIL;
        }

        // The dimension id string is stored with the first corner; a click in a different
        // dimension restarts the selection there rather than pairing corners across dimensions.
        String dim = player.m_284548_().m_46472_().m_135782_().toString();
        BlockPos pos = context.m_8083_();
        WandSelection selection = WandSelectionManager.getOrCreate(player);

        // When m_6144_ is true the click only clears the selection, whatever stage it has reached,
        // and no corner is recorded.
        if (player.m_6144_()) {
            selection.clear();
            player.m_5661_(Component.m_237115_("rsl.message.wand_cleared"), true);
            return InteractionResult.SUCCESS;
        }

        // In edit mode the first two clicks pick corners exactly as in the normal path, but the
        // third click confirms new bounds for the existing area instead of opening or creating
        // one.
        if (selection.isEditing()) {
            if (!selection.hasFirst() || !dim.equals(selection.dimension())) {
                selection.setFirst(dim, pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
                player.m_5661_(Component.m_237110_("rsl.message.wand_pos1", pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), true);
                return InteractionResult.SUCCESS;
            }
            if (!selection.hasSecond()) {
                // If setSecond refuses the corner, the click becomes a fresh first corner, so the
                // player never ends up with a half-accepted pair.
                if (!selection.setSecond(dim, pos.m_123341_(), pos.m_123342_(), pos.m_123343_())) {
                    selection.setFirst(dim, pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
                    player.m_5661_(Component.m_237110_("rsl.message.wand_pos1", pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), true);
                    return InteractionResult.SUCCESS;
                }
                // The corners stay set even when the volume exceeds the maximum; the message only
                // warns, and the next click moves on to the third-click step.
                long volume = selection.volumeSaturated();
                if (volume > ModConfig.getMaxAreaVolume()) {
                    player.m_5661_(Component.m_237110_(
                        "rsl.message.wand_volume_too_large",
                        volume,
                        ModConfig.getMaxAreaVolume()
                    ), true);
                } else {
                    player.m_5661_(Component.m_237110_(
                        "rsl.message.wand_pos2",
                        pos.m_123341_(),
                        pos.m_123342_(),
                        pos.m_123343_(),
                        volume
                    ), true);
                }
                return InteractionResult.SUCCESS;
            }

            // With both corners set, the clicked position is ignored; the stored corners become an
            // AreaSpec under the edit target's name, and editTarget fills both name arguments of
            // the confirm screen.
            AreaSpec updated = selection.toArea(selection.editTarget());
            // A null spec, a bad name or bounds that the config rejects all get the same message;
            // the selection is kept so the player can sneak-clear or retry.
            if (updated == null || !updated.hasValidName() || !ModConfig.isValidArea(updated)) {
                player.m_5661_(Component.m_237110_("rsl.message.wand_invalid_selection", ModConfig.getMaxAreaVolume()), true);
                return InteractionResult.SUCCESS;
            }
            WandNetwork.sendOpen(player, WandScreenData.confirmEdit(
                selection.editTarget(),
                selection.editTarget(),
                updated.volumeSaturated(),
                updated.minX,
                updated.minY,
                updated.minZ,
                updated.maxX,
                updated.maxY,
                updated.maxZ
            ));
            return InteractionResult.SUCCESS;
        } else if (!selection.hasFirst() || !dim.equals(selection.dimension())) {
            selection.setFirst(dim, pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            player.m_5661_(Component.m_237110_("rsl.message.wand_pos1", pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), true);
            return InteractionResult.SUCCESS;
        } else if (!selection.hasSecond()) {
            if (!selection.setSecond(dim, pos.m_123341_(), pos.m_123342_(), pos.m_123343_())) {
                selection.setFirst(dim, pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
                player.m_5661_(Component.m_237110_("rsl.message.wand_pos1", pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), true);
                return InteractionResult.SUCCESS;
            }
            long volume = selection.volumeSaturated();
            if (volume > ModConfig.getMaxAreaVolume()) {
                player.m_5661_(Component.m_237110_(
                    "rsl.message.wand_volume_too_large",
                    volume,
                    ModConfig.getMaxAreaVolume()
                ), true);
            } else {
                player.m_5661_(Component.m_237110_(
                    "rsl.message.wand_pos2",
                    pos.m_123341_(),
                    pos.m_123342_(),
                    pos.m_123343_(),
                    volume
                ), true);
            }
            return InteractionResult.SUCCESS;
        } else {
            // With both corners set, a click inside a saved area opens that area for editing
            // instead of proposing a new one.
            AreaSpec matched = findTarget(pos);
            if (matched != null) {
                WandNetwork.sendOpen(player, WandScreenData.edit(
                    matched.name,
                    matched.volumeSaturated(),
                    matched.minX,
                    matched.minY,
                    matched.minZ,
                    matched.maxX,
                    matched.maxY,
                    matched.maxZ
                ));
                return InteractionResult.SUCCESS;
            }

            // The search for a free name starts at the area count plus one and counts up. For
            // example, with 3 saved areas it tries area_4, and if area_4 is taken it tries area_5.
            int nextNumber = ModConfig.getSaveAreas().size() + 1;
            String name = "area_" + nextNumber;
            while (ModConfig.getAreaByName(name) != null) {
                nextNumber++;
                name = "area_" + nextNumber;
            }
            // The create screen gets the raw corner coordinates in click order, not min/max
            // values, together with the selection's own volume.
            WandNetwork.sendOpen(player, WandScreenData.create(
                name,
                selection.volumeSaturated(),
                selection.x1(),
                selection.y1(),
                selection.z1(),
                selection.x2(),
                selection.y2(),
                selection.z2()
            ));
            return InteractionResult.SUCCESS;
        }
    }

    /**
     * Returns the saved area with the smallest volume among those containing the position. The
     * strict less-than keeps the earlier area on a tie. Returns null when no area contains the
     * position.
     */
    private AreaSpec findTarget(BlockPos pos) {
        AreaSpec matched = null;
        for (AreaSpec area : ModConfig.getSaveAreas()) {
            if (area.contains(pos.m_123341_(), pos.m_123342_(), pos.m_123343_())) {
                if (matched == null || area.volumeSaturated() < matched.volumeSaturated()) {
                    matched = area;
                }
            }
        }
        return matched;
    }
}
