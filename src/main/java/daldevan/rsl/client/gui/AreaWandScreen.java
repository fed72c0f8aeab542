/*
 * Dialog for naming or changing a wand area selection, in one of three layouts picked by the mode
 * in WandScreenData: create, edit or confirm-edit. m_7856_ wires each button to a submit method,
 * which reads the name where needed and passes a WandAction to send. send allows one request in
 * flight: it sets pending and disables the action buttons until handleResult is called. A
 * successful result closes the screen without a cancel, while a failure shows the formatted error
 * and re-enables the buttons. Closing while neither pending nor completed sends a cancel action to
 * the server.
 */
package daldevan.rsl.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import daldevan.rsl.common.wand.WandAction;
import daldevan.rsl.common.wand.WandResult;
import daldevan.rsl.common.wand.WandScreenData;
import daldevan.rsl.network.WandNetwork;

public class AreaWandScreen extends Screen {
    private final WandScreenData data;
    private EditBox nameField;
    private Button primaryButton;
    private Button reselectButton;
    private Button deleteButton;
    /**
     * Text of the last failure, drawn in red near the bottom. An empty string means no error line
     * is drawn.
     */
    private String error = "";
    /**
     * True from a send until a failed result. While set, further sends are ignored and m_7379_
     * sends no cancel.
     */
    private boolean pending;
    /**
     * Set only by a successful result, so the close that follows it sends no cancel.
     */
    private boolean completed;

    public AreaWandScreen(WandScreenData data) {
        super(titleFor(data));
        this.data = data;
    }

    private static Component titleFor(WandScreenData data) {
        // Any mode other than EDIT or CONFIRM_EDIT gets the create title.
        return switch (data.mode) {
            case EDIT -> Component.m_237115_("rsl.wand.title.edit");
            case CONFIRM_EDIT -> Component.m_237115_("rsl.wand.title.confirm");
            default -> Component.m_237115_("rsl.wand.title.create");
        };
    }

    @Override
    protected void m_7856_() {
        // A 220-pixel column centred horizontally, with top 64 pixels above the vertical centre,
        // so the rows from top+40 to top+148 straddle the middle.
        final int left = this.f_96543_ / 2 - 110;
        final int top = this.f_96544_ / 2 - 64;
        this.nameField = new EditBox(this.f_96547_, left, top + 40, 220, 20,
                Component.m_237115_("rsl.wand.name"));
        // Names longer than 32 characters cannot be typed.
        this.nameField.m_94199_(32);
        this.nameField.m_94144_(data.proposedName);
        this.m_142416_(nameField);
        // EDIT puts reselect and delete on one row: two 106-wide buttons with an 8-pixel gap fill
        // the 220 width (106 + 8 + 106).
        if (data.mode == WandScreenData.Mode.EDIT) {
            primaryButton = this.m_142416_(Button.m_253074_(
                            Component.m_237115_("rsl.wand.save_name"), b -> submitRename())
                    .m_252987_(left, top + 76, 220, 20).m_253136_());
            reselectButton = this.m_142416_(Button.m_253074_(
                            Component.m_237115_("rsl.wand.reselect"), b -> submitReselect())
                    .m_252987_(left, top + 102, 106, 20).m_253136_());
            deleteButton = this.m_142416_(Button.m_253074_(
                            Component.m_237115_("rsl.wand.delete"), b -> submitDelete())
                    .m_252987_(left + 114, top + 102, 106, 20).m_253136_());
            // Cancel is not kept in a field, so setButtons never disables it; pressed while
            // pending, it closes without sending a cancel.
            this.m_142416_(Button.m_253074_(
                            Component.m_237115_("rsl.wand.cancel"), b -> this.m_7379_())
                    .m_252987_(left, top + 128, 220, 20).m_253136_());
        } else if (data.mode == WandScreenData.Mode.CONFIRM_EDIT) {
            primaryButton = this.m_142416_(Button.m_253074_(
                            Component.m_237115_("rsl.wand.save"), b -> submitSaveEdit())
                    .m_252987_(left, top + 76, 220, 20).m_253136_());
            this.m_142416_(Button.m_253074_(
                            Component.m_237115_("rsl.wand.cancel"), b -> this.m_7379_())
                    .m_252987_(left, top + 102, 220, 20).m_253136_());
        } else {
            primaryButton = this.m_142416_(Button.m_253074_(
                            Component.m_237115_("rsl.wand.add"), b -> submitAdd())
                    .m_252987_(left, top + 76, 220, 20).m_253136_());
            this.m_142416_(Button.m_253074_(
                            Component.m_237115_("rsl.wand.cancel"), b -> this.m_7379_())
                    .m_252987_(left, top + 102, 220, 20).m_253136_());
        }
    }

    private String readName() {
        // Returns the trimmed text, or null after setting the error when it is blank (e.g. "   "
        // gives null), and the callers then send nothing.
        String name = nameField.m_94155_().trim();
        if (name.isEmpty()) {
            error = Component.m_237115_("rsl.message.wand_invalid_name").getString();
            return null;
        }
        return name;
    }

    private void submitAdd() {
        final String name;
        if ((name = readName()) != null) {
            this.send(WandAction.add(name));
        }
    }

    private void submitRename() {
        final String name;
        if ((name = readName()) != null) {
            this.send(WandAction.rename(data.originalName, name));
        }
    }

    private void submitSaveEdit() {
        final String name;
        if ((name = readName()) != null) {
            this.send(WandAction.saveEdit(data.originalName, name));
        }
    }

    private void submitReselect() {
        // Reselect and delete take their names from the screen data, not the field, so they work
        // with a blank field.
        this.send(WandAction.reselect(data.originalName, data.proposedName));
    }

    private void submitDelete() {
        this.send(WandAction.delete(data.originalName));
    }

    private void send(WandAction action) {
        // A second click while a request is out is dropped, not queued.
        if (pending) {
            return;
        }
        pending = true;
        this.setButtons(false);
        WandNetwork.sendActionToServer(action);
    }

    public void handleResult(WandResult result) {
        if (result.success) {
            completed = true;
            this.m_7379_();
            return;
        }
        pending = false;
        // The result's detail is passed as the only format argument of the message key.
        error = Component.m_237110_(result.messageKey, new Object[]{result.detail}).getString();
        this.setButtons(true);
    }

    private void setButtons(boolean active) {
        // Reselect and delete exist only in EDIT mode, so each button is null-checked.
        if (primaryButton != null) {
            primaryButton.f_93623_ = active;
        }
        if (reselectButton != null) {
            reselectButton.f_93623_ = active;
        }
        if (deleteButton != null) {
            deleteButton.f_93623_ = active;
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Text lines sit at fixed heights from the top (30, 46, 60, 72, 86); only the error line
        // is placed relative to the vertical centre.
        this.m_280273_(graphics);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 30, 0xFFFFFF);
        // The target line is drawn only when the data carries an originalName.
        if (data.originalName != null) {
            graphics.m_280653_(this.f_96547_,
                    Component.m_237110_("rsl.wand.target", data.originalName),
                    this.f_96543_ / 2, 46, 0xFFC060);
        }
        graphics.m_280653_(this.f_96547_,
                Component.m_237110_("rsl.wand.selection",
                        data.x1, data.y1, data.z1, data.x2, data.y2, data.z2),
                this.f_96543_ / 2, 60, 0xA0A0A0);
        graphics.m_280653_(this.f_96547_,
                Component.m_237110_("rsl.wand.volume", data.volume),
                this.f_96543_ / 2, 72, 0xA0A0A0);
        if (data.mode == WandScreenData.Mode.EDIT) {
            graphics.m_280653_(this.f_96547_,
                    Component.m_237115_("rsl.wand.edit_hint"),
                    this.f_96543_ / 2, 86, 0x808080);
        } else if (data.mode == WandScreenData.Mode.CONFIRM_EDIT) {
            graphics.m_280653_(this.f_96547_,
                    Component.m_237115_("rsl.wand.confirm_hint"),
                    this.f_96543_ / 2, 86, 0x808080);
        }
        if (!error.isEmpty()) {
            graphics.m_280653_(this.f_96547_, Component.m_237113_(error),
                    this.f_96543_ / 2, this.f_96544_ / 2 + 58, 0xFF5555);
        }
        // Called last so the widgets are drawn over the text.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        // No cancel is sent after a successful result or while a request is pending.
        if (!completed && !pending) {
            WandNetwork.sendActionToServer(WandAction.cancel());
        }
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
