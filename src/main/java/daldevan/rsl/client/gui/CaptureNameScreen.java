/*
 * Modal name prompt for a captured selection: a 320 by 150 panel centred on screen with a text
 * field and confirm and cancel buttons. The submitted flag lets only the first of confirm or
 * cancel reach ClientCaptureStickNetwork, whether it comes from a button, Enter, Escape or
 * m_7379_. Both paths end in m_7379_, which plays the closing sound and sends a cancel only if
 * nothing was sent yet.
 */
package daldevan.rsl.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

import daldevan.rsl.client.ClientCaptureStickNetwork;
import daldevan.rsl.client.ClientSounds;
import daldevan.rsl.network.CaptureStickNetwork;

/**
 * Dialog asking for a name for the captured selection.
 */
public final class CaptureNameScreen extends Screen {

    private static final int PANEL_W = 320;
    private static final int PANEL_H = 150;

    private final String defaultName;
    private EditBox nameField;
    /**
     * Set by the first of confirm, cancel or m_7379_; every later call sends nothing.
     */
    private boolean submitted;
    private int panelX;
    private int panelY;
    /**
     * Kept across reruns of m_7856_, so the opening sound plays once per screen instance.
     */
    private boolean openedSound;

    public CaptureNameScreen(String state, String defaultName) {
        super(Component.m_237115_("rsl.capture.title"));
        this.defaultName = defaultName;
    }

    @Override
    protected void m_7856_() {
        if (!openedSound) {
            openedSound = true;
            ClientSounds.play(SoundEvents.f_11713_, 0.4F, 1.0F);
        }
        // Centred panel, e.g. a 480-wide screen gives panelX = (480 - 320) / 2 = 80.
        this.panelX = (this.f_96543_ - PANEL_W) / 2;
        this.panelY = (this.f_96544_ - PANEL_H) / 2;

        // The old field, if any, is held before being replaced so its text can be carried over.
        EditBox typed = this.nameField;
        this.nameField = new EditBox(this.f_96547_, panelX + 16, panelY + 52, PANEL_W - 32, 20,
                Component.m_237115_("rsl.capture.name_label"));
        // Capped at the same limit the network class declares for names.
        this.nameField.m_94199_(CaptureStickNetwork.MAX_NAME_LENGTH);
        // A null default name becomes an empty field. A rerun (a resize) keeps the typed text.
        this.nameField.m_94144_(typed != null ? typed.m_94155_() : defaultName == null ? "" : defaultName);
        this.nameField.m_257771_(Component.m_237115_("rsl.capture.name_hint"));
        this.m_142416_(nameField);

        int buttonWidth = 140;
        // Two 140-wide buttons 34 pixels above the panel bottom: one 16 in from the left edge, the
        // other ending 16 in from the right, at x = panelX + 164.
        this.m_142416_(Button.m_253074_(Component.m_237115_("rsl.capture.confirm"), b -> confirm())
                .m_252987_(panelX + 16, panelY + PANEL_H - 34, buttonWidth, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("rsl.capture.cancel"), b -> cancel())
                .m_252987_(panelX + PANEL_W - 16 - buttonWidth, panelY + PANEL_H - 34, buttonWidth, 20).m_253136_());

        this.m_264313_(nameField);
    }

    private void confirm() {
        if (submitted) {
            return;
        }
        submitted = true;
        // The field text is sent as typed, untrimmed and with no blank check here.
        ClientCaptureStickNetwork.confirm(nameField.m_94155_());
        // m_7379_ then sends no cancel, because submitted is already set.
        close();
    }

    private void cancel() {
        if (submitted) {
            return;
        }
        submitted = true;
        ClientCaptureStickNetwork.cancel();
        close();
    }

    private void close() {
        this.m_7379_();
    }

    @Override
    public void m_7379_() {
        // The closing sound plays on every close, after confirm and cancel as well.
        ClientSounds.play(SoundEvents.f_11713_, 0.4F, 0.85F);
        // Closing without a confirm or cancel counts as a cancel
        if (!submitted) {
            submitted = true;
            ClientCaptureStickNetwork.cancel();
        }
        super.m_7379_();
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Enter and keypad Enter confirm, Escape cancels
        if (keyCode == 257 || keyCode == 335) {
            confirm();
            return true;
        }
        if (keyCode == 256) {
            cancel();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        // Panel with a one-pixel border
        graphics.m_280509_(panelX, panelY, panelX + PANEL_W, panelY + PANEL_H, 0xE0101018);
        // The border is four one-pixel strips drawn over the fill.
        graphics.m_280509_(panelX, panelY, panelX + PANEL_W, panelY + 1, 0xFF60C8FF);
        graphics.m_280509_(panelX, panelY + PANEL_H - 1, panelX + PANEL_W, panelY + PANEL_H, 0xFF60C8FF);
        graphics.m_280509_(panelX, panelY, panelX + 1, panelY + PANEL_H, 0xFF60C8FF);
        graphics.m_280509_(panelX + PANEL_W - 1, panelY, panelX + PANEL_W, panelY + PANEL_H, 0xFF60C8FF);
        // The title is centred on the screen, which is also the panel's centre.
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, panelY + 14, 0xFFD166);
        graphics.m_280430_(this.f_96547_, Component.m_237115_("rsl.capture.name_label"),
                panelX + 16, panelY + 38, 0xFFD0D0E0);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
