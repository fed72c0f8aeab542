/*
 * Shows the players who have access to a pool, as reported by the server, and sends grant or
 * revoke actions for the players the user selects. The constructor registers onPlayers and
 * onResult with ClientAccessHandler, and m_7856_ builds the widgets and then requests the player
 * list. Each onPlayers reply replaces the list, prunes the selection and refreshes the rows.
 * Clicking rows toggles player uuids in selected. An action button only stores confirmAction, and
 * confirm sends that action with the selected uuids, setting pending until onResult reports back
 * and requests a fresh list. updateControls derives every button's state from canManage, loaded,
 * pending and confirmAction, and m_7379_ clears the handlers.
 */
package daldevan.rsl.client.gui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

import daldevan.rsl.client.ClientAccessHandler;
import daldevan.rsl.client.ClientSounds;
import daldevan.rsl.common.config.PoolAccessPlayer;
import daldevan.rsl.common.config.PoolAccessPlayers;
import daldevan.rsl.common.config.PoolAccessResult;

/** Lists players with access to a pool and lets managers grant or revoke their roles. */
public final class PoolAccessScreen extends Screen {
    private boolean openedSound;
    private static final int PANEL_W = 460, PANEL_H = 320, BUTTON_H = 20, GAP = 8;
    private static final int ROW_H = BUTTON_H + 2, PAGE_SIZE = 8;

    /**
     * The panel is capped at 16 pixels less than the screen in each direction, so it shrinks on
     * small windows.
     */
    private int panelX, panelY, panelWidth, panelHeight;
    private final List<Button> rowButtons = new ArrayList<>();
    private Button prevButton, nextButton, grantEditorButton, grantOwnerButton, revokeButton, backButton, confirmButton, cancelButton;
    /**
     * players stays empty until the first reply arrives, and loaded records that a reply has come.
     */
    private List<PoolAccessPlayer> players = List.of();
    private boolean canManage, loaded;
    /**
     * Holds uuids rather than row indexes, so a selection survives paging and list reloads.
     */
    private final Set<String> selected = new HashSet<>();
    private int page;
    /**
     * null when no confirmation is open; otherwise one of "grant", "grant_owner" or "revoke".
     */
    private String confirmAction;
    /**
     * True from sending an action until its result arrives; it blocks further actions and
     * selection changes.
     */
    private boolean pending;
    private String statusMessage = "";
    private int statusColor = 0xFFD0D0E0;

    public PoolAccessScreen() {
        super(Component.m_237115_("rsl.access.title"));
        // Handlers are registered here so that replies reach this instance; m_7379_ unregisters
        // them.
        ClientAccessHandler.setHandlers(this::onPlayers, this::onResult);
    }

    @Override
    protected void m_7856_() {
        if (!openedSound) {
            openedSound = true;
            ClientSounds.play(SoundEvents.f_11713_, 0.4f, 1.0f);
        }

        // For example, a screen 400 wide gives panelWidth = min(460, 384) = 384.
        panelWidth = Math.min(PANEL_W, this.f_96543_ - 16); panelHeight = Math.min(PANEL_H, this.f_96544_ - 16);
        panelX = (this.f_96543_ - panelWidth) / 2;
        panelY = (this.f_96544_ - panelHeight) / 2;

        rowButtons.clear();
        for (int i = 0; i < PAGE_SIZE; i++) {
            int row = i;
            rowButtons.add(m_142416_(Button.m_253074_(Component.m_237119_(), b -> toggle(row))
                    .m_252987_(panelX + 12, panelY + 66 + i * ROW_H, panelWidth - 24, BUTTON_H).m_253136_()));
        }

        int navY = panelY + panelHeight - 70;
        prevButton = m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> changePage(-1))
                .m_252987_(panelX + 12, navY, 24, BUTTON_H).m_253136_());
        nextButton = m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> changePage(1))
                .m_252987_(panelX + panelWidth - 36, navY, 24, BUTTON_H).m_253136_());

        int buttonY = panelY + panelHeight - 42;
        // Four equal buttons share the width minus margins and three gaps, with a minimum of 52:
        // at 460 wide each is (460 - 24 - 24) / 4 = 103, and start = panelX + (460 - 436) / 2 =
        // panelX + 12.
        int buttonWidth = Math.max(52, (panelWidth - 24 - GAP * 3) / 4);
        int start = panelX + (panelWidth - (buttonWidth * 4 + GAP * 3)) / 2;
        grantEditorButton = m_142416_(Button.m_253074_(Component.m_237115_("rsl.access.grant"), b -> askConfirm("grant"))
                .m_252987_(start, buttonY, buttonWidth, BUTTON_H).m_253136_());
        grantOwnerButton = m_142416_(Button.m_253074_(Component.m_237115_("rsl.access.grant_owner"), b -> askConfirm("grant_owner"))
                .m_252987_(start + buttonWidth + GAP, buttonY, buttonWidth, BUTTON_H).m_253136_());
        revokeButton = m_142416_(Button.m_253074_(Component.m_237115_("rsl.access.revoke"), b -> askConfirm("revoke"))
                .m_252987_(start + (buttonWidth + GAP) * 2, buttonY, buttonWidth, BUTTON_H).m_253136_());
        backButton = m_142416_(Button.m_253074_(Component.m_237115_("rsl.access.back"), b -> m_7379_())
                .m_252987_(start + (buttonWidth + GAP) * 3, buttonY, buttonWidth, BUTTON_H).m_253136_());

        // The confirm pair sits on the same row as the action buttons, and updateControls shows
        // only one set at a time; at 460 wide each is min(132, 214) = 132, centered at panelX +
        // 94.
        int confirmWidth = Math.min(132, (panelWidth - 24 - GAP) / 2);
        int cStart = panelX + (panelWidth - (confirmWidth * 2 + GAP)) / 2;
        confirmButton = m_142416_(Button.m_253074_(Component.m_237115_("rsl.access.confirm"), b -> confirm())
                .m_252987_(cStart, buttonY, confirmWidth, BUTTON_H).m_253136_());
        cancelButton = m_142416_(Button.m_253074_(Component.m_237115_("rsl.access.cancel"), b -> cancelConfirm())
                .m_252987_(cStart + confirmWidth + GAP, buttonY, confirmWidth, BUTTON_H).m_253136_());

        // Rows and controls are set for the empty, unloaded state before the request goes out, so
        // nothing is clickable until data arrives.
        refreshRows();
        updateControls();
        ClientAccessHandler.requestPlayers();
    }

    private void onPlayers(PoolAccessPlayers payload) {
        canManage = payload.canManage; players = payload.players; loaded = true;
        // Drops selected uuids that no longer appear in the list, so actions never include players
        // who are gone.
        selected.removeIf(uuid -> players.stream().noneMatch(p -> p.uuid.equals(uuid)));
        // Pulls the page back when the list shrank below it; for example, page 2 with 9 players
        // becomes page 1.
        if (page > pageCount() - 1) page = Math.max(0, pageCount() - 1);
        refreshRows(); updateControls();
        // This message is shown only when no other status is showing.
        if (!canManage && statusMessage.isEmpty())
            setStatus(Component.m_237115_("rsl.access.no_manage").getString(), 0xFF5555);
    }

    private void onResult(PoolAccessResult result) {
        pending = false; confirmAction = null;
        // A success message receives the changed and skipped counts as its arguments.
        if (result.success)
            setStatus(Component.m_237110_(result.messageKey, result.changed, result.skipped).getString(), 0x55FF55);
        else {
            String message = Component.m_237115_(result.messageKey).getString();
            if (!result.failedNames.isEmpty()) message += " " + String.join(", ", result.failedNames);
            setStatus(message, 0xFF5555);
        }
        updateControls();
        // Requests the list again so the rows show the roles after the change.
        ClientAccessHandler.requestPlayers();
    }

    private void toggle(int row) {
        int index = page * PAGE_SIZE + row;
        // Clicks on empty rows, and clicks made without manage rights, while pending or during a
        // confirmation, change nothing.
        if (index >= players.size() || !canManage || pending || confirmAction != null) return;
        String uuid = players.get(index).uuid;
        // remove returns false when the uuid was absent, in which case it is added, so each click
        // flips the row.
        if (!selected.remove(uuid)) selected.add(uuid);
        refreshRows(); updateControls();
    }

    private void changePage(int delta) {
        // Clamps the page to the range from 0 to pageCount() - 1.
        page = Math.max(0, Math.min(pageCount() - 1, page + delta));
        refreshRows(); updateControls();
    }

    private void askConfirm(String action) {
        if (!canManage || pending) return;
        if (selected.isEmpty()) { setStatus(Component.m_237115_("rsl.access.none_selected").getString(), 0xFFAA55); return; }
        // Clearing the status means that, after a cancel, the selected count shows instead of an
        // old message.
        confirmAction = action; statusMessage = ""; updateControls();
    }

    private void confirm() {
        if (confirmAction == null || pending || selected.isEmpty()) return;
        pending = true;
        // The action is sent with a list copy of the selection at the moment of confirming.
        ClientAccessHandler.sendAction(confirmAction, new ArrayList<>(selected));
        setStatus(Component.m_237115_("rsl.access.pending").getString(), 0xFFAA55);
        updateControls();
    }

    private void cancelConfirm() {
        // Returns to the normal buttons and keeps the selection.
        confirmAction = null; statusMessage = ""; updateControls();
    }

    private void refreshRows() {
        int first = page * PAGE_SIZE;
        for (int i = 0; i < rowButtons.size(); i++) {
            int index = first + i;
            Button button = rowButtons.get(i);
            if (index >= players.size()) { button.f_93624_ = false; continue; }
            PoolAccessPlayer player = players.get(index);
            button.f_93624_ = true;
            button.m_93666_(Component.m_237113_(rowLabel(player)));
        }
    }

    private String rowLabel(PoolAccessPlayer player) {
        // Roles other than OWNER and EDITOR get no suffix.
        String role = switch (player.role) {
            case "OWNER" -> " " + Component.m_237115_("rsl.access.owner").getString();
            case "EDITOR" -> " " + Component.m_237115_("rsl.access.editor").getString();
            default -> "";
        };
        // Selected players get a check mark in front of their name.
        String check = selected.contains(player.uuid) ? "✓ " : "";
        return check + player.name + role;
    }

    private void updateControls() {
        // confirming implies normal, so loss of manage rights or a pending request also hides the
        // confirm pair.
        boolean normal = canManage && loaded && !pending, confirming = normal && confirmAction != null;
        // Rows are inactive while confirming, so the set being confirmed cannot change.
        for (Button button : rowButtons) button.f_93623_ = normal && !confirming;
        grantEditorButton.f_93624_ = !confirming; grantOwnerButton.f_93624_ = !confirming;
        revokeButton.f_93624_ = !confirming; backButton.f_93624_ = !confirming;
        confirmButton.f_93624_ = confirming; cancelButton.f_93624_ = confirming;
        grantEditorButton.f_93623_ = normal; grantOwnerButton.f_93623_ = normal; revokeButton.f_93623_ = normal;
        // Back stays usable except while a request is pending.
        backButton.f_93623_ = !pending;
        // Paging works only in the normal state and only while another page exists in that
        // direction.
        prevButton.f_93623_ = normal && page > 0; nextButton.f_93623_ = normal && page < pageCount() - 1;
    }

    private int pageCount() { return Math.max(1, (players.size() + PAGE_SIZE - 1) / PAGE_SIZE); }

    private void setStatus(String message, int color) {
        statusMessage = message == null ? "" : message; statusColor = color;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280509_(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xDD101018);
        graphics.m_280509_(panelX, panelY, panelX + panelWidth, panelY + 1, 0x33FFFFFF);
        graphics.m_280653_(f_96547_, f_96539_, panelX + panelWidth / 2, panelY + 14, 0xFFFFD166);
        graphics.m_280653_(f_96547_, Component.m_237115_("rsl.access.subtitle"), panelX + panelWidth / 2, panelY + 34, 0xA0A0A0);

        // Message priority: the confirmation prompt with the selection count, then the status
        // text, then the number of selected players.
        Component message = null; int color = statusColor;
        if (confirmAction != null) {
            String key = switch (confirmAction) {
                case "grant" -> "rsl.access.confirm_grant";
                case "grant_owner" -> "rsl.access.confirm_grant_owner";
                default -> "rsl.access.confirm_revoke";
            };
            message = Component.m_237110_(key, selected.size()); color = 0xFFFFD166;
        } else if (!statusMessage.isEmpty()) message = Component.m_237113_(statusMessage);
        else if (!selected.isEmpty()) message = Component.m_237110_("rsl.access.selected", selected.size());
        if (message != null) graphics.m_280653_(f_96547_, trim(message, panelWidth - 24), panelX + panelWidth / 2, panelY + 50, color);

        // Before the first reply a loading line shows; a loaded empty list shows the empty notice
        // to managers; otherwise the page indicator shows.
        if (!loaded) graphics.m_280653_(f_96547_, Component.m_237115_("rsl.access.loading"), panelX + panelWidth / 2, panelY + 90, 0xAAAAAA);
        else if (players.isEmpty() && canManage) graphics.m_280653_(f_96547_, Component.m_237115_("rsl.access.empty"), panelX + panelWidth / 2, panelY + 90, 0xAAAAAA);
        else graphics.m_280653_(f_96547_, Component.m_237110_("rsl.access.page", page + 1, pageCount()), panelX + panelWidth / 2, panelY + panelHeight - 65, 0xAAAAAA);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private Component trim(Component message, int maxWidth) {
        // Cuts the text to the width the font allows, so long status lines stay inside the panel.
        return Component.m_237113_(f_96547_.m_92834_(message.getString(), maxWidth));
    }

    @Override
    public void m_7379_() {
        ClientSounds.play(SoundEvents.f_11713_, 0.4f, 0.85f);
        // Unregisters this screen's handlers so later replies are not delivered to it after it
        // closes.
        ClientAccessHandler.setHandlers(null, null);
        super.m_7379_();
    }
}
