/*
 * Builds a control panel whose buttons mostly forward a named action to
 * ClientGameplayActionHandler and show its returned lines under the controls. A delay field is
 * filled from the synced delay or the config, kept up to date by a ClientGameplayHandler callback,
 * and checked before it is sent. The egg button and the status line are updated from
 * ClientEggHandler snapshots and results. Layout values are recomputed on each m_7856_ from the
 * window size, and are then shared by the widgets and the render method.
 */
package daldevan.rsl.client.gui;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

import daldevan.rsl.client.ClientCaptureStickNetwork;
import daldevan.rsl.client.ClientEggHandler;
import daldevan.rsl.client.ClientGameplayActionHandler;
import daldevan.rsl.client.ClientGameplayHandler;
import daldevan.rsl.client.ClientSounds;
import daldevan.rsl.config.ModConfig;

/**
 * Control panel screen. It registers callbacks with the static client handlers on m_7856_ and
 * clears them in m_7861_, which also runs when the access screen replaces it.
 */
public class GameplayScreen extends Screen {
    /**
     * Upper bounds only; the panel shrinks to fit smaller windows.
     */
    private static final int PANEL_W = 460;
    private static final int PANEL_H = 320;
    private static final int BUTTON_W = 132;
    private static final int BUTTON_H = 20;
    private static final int GAP = 8;
    /**
     * The result area starts 196 px below the panel top, with 10 px per line and at most 10 lines.
     */
    private static final int RESULT_TOP = 196;
    private static final int RESULT_LINE_HEIGHT = 10;
    private static final int RESULT_MAX_LINES = 10;

    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int buttonWidth;
    private int startX;
    private int row1;
    private int row2;
    private int row3;
    private int delayWidth;
    private int setDelayX;
    private int setDelayWidth;
    private int statusX;
    private int statusWidth;
    private int closeX;
    private int closeWidth;
    private EditBox delayField;
    /**
     * Read again from ModConfig on every m_7856_, so the label follows the saved setting.
     */
    private boolean soundEnabled = true;
    private Button soundButton;
    private Button eggButton;
    /**
     * Stays false until the first egg snapshot arrives.
     */
    private boolean eggEnabled;
    private boolean openedSound;
    /**
     * Each action resets this to the hint; egg results and delay validation replace it.
     */
    private Component statusText = Component.m_237115_("rsl.menu.status_hint");
    private List<Component> resultLines = List.of();

    public GameplayScreen() {
        super(Component.m_237115_("rsl.menu.title"));
    }

    @Override
    protected void m_7856_() {
        if (!openedSound) {
            openedSound = true;
            ClientSounds.play(SoundEvents.f_11713_, 0.4f, 1.0f);
        }
        // The panel keeps an 8 px margin on each side; a 400 px wide window gives a panel width of
        // 384.
        panelWidth = Math.min(PANEL_W, this.f_96543_ - 16);
        panelHeight = Math.min(PANEL_H, this.f_96544_ - 16);
        panelX = (this.f_96543_ - panelWidth) / 2;
        panelY = (this.f_96544_ - panelHeight) / 2;

        int inner = panelWidth - 48;
        // Example: panelWidth 460 gives inner 412 and buttons of (412 - 16) / 3 = 132, so the grid
        // is 412 wide and starts 24 px inside the panel; the 64 px minimum can push the grid past
        // the panel on narrow windows.
        buttonWidth = Math.max(64, (inner - GAP * 2) / 3);
        int gridWidth = buttonWidth * 3 + GAP * 2;
        startX = panelX + (panelWidth - gridWidth) / 2;

        row1 = panelY + 92;
        row2 = panelY + 120;
        row3 = panelY + 164;

        m_142416_(primary("rsl.menu.start", ChatFormatting.GREEN, startX, row1, buttonWidth,
                () -> sendAction("start")));
        m_142416_(primary("rsl.menu.stop", ChatFormatting.YELLOW, startX + buttonWidth + GAP, row1, buttonWidth,
                () -> sendAction("stop")));
        m_142416_(primary("rsl.menu.reset", ChatFormatting.RED, startX + (buttonWidth + GAP) * 2, row1, buttonWidth,
                () -> sendAction("reset")));

        // For six buttons with inner 412: (412 - 40) / 6 = 62 each, 412 in total.
        int row2ButtonWidth = Math.max(56, (inner - GAP * 5) / 6);
        int row2Width = row2ButtonWidth * 6 + GAP * 5;
        int row2StartX = panelX + (panelWidth - row2Width) / 2;
        soundEnabled = ModConfig.isSoundEnabled();
        m_142416_(primary("rsl.menu.wand", ChatFormatting.AQUA, row2StartX, row2, row2ButtonWidth,
                () -> sendAction("wand")));
        m_142416_(primary("rsl.menu.areas", ChatFormatting.WHITE, row2StartX + row2ButtonWidth + GAP, row2, row2ButtonWidth,
                () -> sendAction("areas")));
        m_142416_(primary("rsl.menu.access", ChatFormatting.GOLD, row2StartX + (row2ButtonWidth + GAP) * 2, row2,
                row2ButtonWidth, () -> this.f_96541_.m_91152_(new PoolAccessScreen())));
        // The button only asks ClientEggHandler to toggle; its label changes only when
        // onEggSnapshot receives the new state.
        eggButton = m_142416_(Button.m_253074_(eggLabel(), button -> ClientEggHandler.toggle())
                .m_252987_(row2StartX + (row2ButtonWidth + GAP) * 3, row2, row2ButtonWidth, BUTTON_H)
                .m_253136_());
        m_142416_(primary("rsl.menu.stick", ChatFormatting.GOLD, row2StartX + (row2ButtonWidth + GAP) * 4, row2,
                row2ButtonWidth, ClientCaptureStickNetwork::request));
        soundButton = m_142416_(Button.m_253074_(soundLabel(), button -> toggleSound())
                .m_252987_(row2StartX + (row2ButtonWidth + GAP) * 5, row2, row2ButtonWidth, BUTTON_H)
                .m_253136_());

        // Example with inner 412: delay 68, set-delay 90 and status 103, which leaves 412 - 261 -
        // 24 = 127, so the close button gets its maximum of 118.
        delayWidth = Math.min(70, Math.max(48, inner / 6));
        setDelayWidth = Math.min(90, Math.max(64, inner / 4));
        statusWidth = Math.min(110, Math.max(70, inner / 4));
        setDelayX = startX + delayWidth + GAP;
        statusX = setDelayX + setDelayWidth + GAP;
        int rowRemaining = inner - delayWidth - setDelayWidth - statusWidth - GAP * 3;
        closeWidth = Math.max(40, Math.min(118, rowRemaining));
        closeX = statusX + statusWidth + GAP;

        delayField = new EditBox(this.f_96547_, startX, row3, delayWidth, BUTTON_H, Component.m_237115_("rsl.menu.delay"));
        delayField.m_94199_(4);
        int syncedDelay = ClientGameplayHandler.getSyncedDelaySeconds();
        // A synced value of 0 or less means none has been received yet, so the config value is
        // shown instead.
        delayField.m_94144_(Integer.toString(syncedDelay > 0 ? syncedDelay : ModConfig.getTransformDelaySeconds()));
        m_142416_(delayField);
        // This callback fills the field with the server's delay whenever a gameplay snapshot
        // arrives.
        ClientGameplayHandler.setHandler(seconds -> {
            if (delayField != null) delayField.m_94144_(Integer.toString(seconds));
        });
        // The request follows setHandler so the reply reaches this screen's field.
        ClientGameplayHandler.requestSnapshot();

        m_142416_(Button.m_253074_(Component.m_237115_("rsl.menu.set_delay"), button -> applyDelay())
                .m_252987_(setDelayX, row3, setDelayWidth, BUTTON_H)
                .m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("rsl.menu.status"), button -> sendAction("status"))
                .m_252987_(statusX, row3, statusWidth, BUTTON_H)
                .m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("rsl.menu.close"), button -> m_7379_())
                .m_252987_(closeX, row3, closeWidth, BUTTON_H)
                .m_253136_());

        // The handler is registered before the status request, and the last stored lines are shown
        // until the reply arrives.
        ClientGameplayActionHandler.setHandler(lines -> resultLines = lines);
        resultLines = ClientGameplayActionHandler.getLastLines();
        ClientGameplayActionHandler.request("status", 0);
        ClientEggHandler.setHandlers(this::onEggSnapshot, this::onEggResult);
        ClientEggHandler.request();
    }

    private Component eggLabel() {
        return Component.m_237115_(eggEnabled ? "rsl.menu.egg_on" : "rsl.menu.egg_off")
                .m_130940_(eggEnabled ? ChatFormatting.GOLD : ChatFormatting.GRAY);
    }

    private void onEggSnapshot(ClientEggHandler.Snapshot snap) {
        eggEnabled = snap.enabled();
        // Only the label is rebuilt; the click action stays the same.
        if (eggButton != null) eggButton.m_93666_(eggLabel());
    }

    private void onEggResult(ClientEggHandler.Result result) {
        statusText = Component.m_237115_(result.messageKey())
                .m_130940_(result.success() ? ChatFormatting.GREEN : ChatFormatting.RED);
    }

    /**
     * Builds a fixed-height button with a colored label that runs the given action when pressed.
     */
    private Button primary(String key, ChatFormatting color, int x, int y, int width, Runnable action) {
        return Button.m_253074_(Component.m_237115_(key).m_130940_(color), button -> action.run())
                .m_252987_(x, y, width, BUTTON_H)
                .m_253136_();
    }

    private Component soundLabel() {
        return Component.m_237115_(soundEnabled ? "rsl.menu.sound_on" : "rsl.menu.sound_off")
                .m_130940_(soundEnabled ? ChatFormatting.GOLD : ChatFormatting.GRAY);
    }

    private void toggleSound() {
        soundEnabled = !soundEnabled;
        // The new setting is saved to the config straight away, not when the screen closes.
        ModConfig.setSoundEnabled(soundEnabled);
        if (soundButton != null) soundButton.m_93666_(soundLabel());
    }

    private void sendAction(String action) {
        // Clears any earlier egg or delay message so it does not stay shown next to the new
        // action's results.
        statusText = Component.m_237115_("rsl.menu.status_hint");
        ClientGameplayActionHandler.request(action, 0);
    }

    private void applyDelay() {
        int seconds = 0;
        try {
            // Example: "  30 " is trimmed and accepted; "0", "5000" or "abc" all fall into the
            // catch, so nothing is sent.
            seconds = Integer.parseInt(delayField.m_94155_().trim());
            if (seconds < 1 || seconds > 3600) throw new NumberFormatException("range");
        } catch (NumberFormatException e) {
            statusText = Component.m_237115_("rsl.menu.invalid_delay").m_130940_(ChatFormatting.RED);
            return;
        }
        statusText = Component.m_237115_("rsl.menu.status_hint");
        ClientGameplayActionHandler.request("delay", seconds);
        // The snapshot request after sending lets the field show the delay the server now holds.
        ClientGameplayHandler.requestSnapshot();
    }

    @Override
    public void m_7379_() {
        ClientSounds.play(SoundEvents.f_11713_, 0.4f, 0.85f);
        // The callbacks are cleared here as well as in m_7861_, before super.m_7379_ runs.
        ClientGameplayHandler.setHandler(null);
        ClientGameplayActionHandler.setHandler(null);
        ClientEggHandler.setHandlers(null, null);
        super.m_7379_();
    }

    @Override
    public void m_7861_() {
        ClientGameplayHandler.setHandler(null);
        ClientGameplayActionHandler.setHandler(null);
        ClientEggHandler.setHandlers(null, null);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280509_(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xE6101018);
        graphics.m_280509_(panelX, panelY, panelX + panelWidth, panelY + 3, 0xFF4A90D9);
        // maxY is the bottom row of the 1 px border drawn on all four sides.
        int maxY = panelY + panelHeight - 1;
        graphics.m_280509_(panelX, panelY, panelX + panelWidth, panelY + 1, 0xFF3A3A4A);
        graphics.m_280509_(panelX, maxY, panelX + panelWidth, maxY + 1, 0xFF3A3A4A);
        graphics.m_280509_(panelX, panelY, panelX + 1, panelY + panelHeight, 0xFF3A3A4A);
        graphics.m_280509_(panelX + panelWidth - 1, panelY, panelX + panelWidth, panelY + panelHeight, 0xFF3A3A4A);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, panelY + 16, 0xFFFFD166);
        graphics.m_280653_(this.f_96547_, Component.m_237115_("rsl.menu.subtitle"), this.f_96543_ / 2, panelY + 36, 0xFFA0A0B0);
        graphics.m_280653_(this.f_96547_, trim(statusText, panelWidth - 36), this.f_96543_ / 2, panelY + 62, 0xFFD0D0E0);
        graphics.m_280653_(this.f_96547_, Component.m_237115_("rsl.menu.hint"), this.f_96543_ / 2, panelY + panelHeight - 18, 0xFF808090);

        // Example: panelHeight 320 gives (320 - 196 - 14) / 10 = 11, capped at 10; panelHeight 304
        // gives 9; at least one line is always allowed.
        int lineBudget = Math.max(1, Math.min(RESULT_MAX_LINES, (panelHeight - RESULT_TOP - 14) / RESULT_LINE_HEIGHT));
        int shown = Math.min(resultLines.size(), lineBudget);
        for (int i = 0; i < shown; i++) {
            graphics.m_280653_(this.f_96547_, trim(resultLines.get(i), panelWidth - 32), this.f_96543_ / 2,
                    panelY + RESULT_TOP + i * RESULT_LINE_HEIGHT, 0xFFD0D0E0);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private Component trim(Component component, int maxWidth) {
        // The text is cut to maxWidth by the font and rebuilt as a literal that carries the
        // original component's m_7383_ style.
        return Component.m_237113_(this.f_96547_.m_92834_(component.getString(), maxWidth)).m_130948_(component.m_7383_());
    }
}
