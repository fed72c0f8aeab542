/*
 * Lets the user rename the current hidden-blocks file and replace its blocks with those of another
 * pool file found beside it. The name field saves through saveName, while the other pools come
 * from refreshPools, which lists every pool under the file's grandparent directory except the file
 * itself. refreshRows then maps the current page of that list onto six row buttons and sets the
 * state of the paging and copy buttons. Copying into a file that already has blocks takes two
 * clicks: the first arms confirming and the second imports. A successful import reloads the parent
 * screen and returns to it.
 */
package daldevan.rsl.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

import daldevan.rsl.client.ClientSounds;
import daldevan.rsl.common.config.HiddenBlocksFile;

/** Renames the current hidden pool and copies the blocks of another pool into it. */
public final class HiddenPoolScreen extends Screen {
    /**
     * Makes the opening sound play only on the first call of m_7856_ for this instance; later
     * calls rebuild the widgets without replaying it.
     */
    private boolean openedSound;
    private static final int PANEL_W = 400, PANEL_H = 320, BUTTON_H = 20, GAP = 8;
    private static final int ROW_H = BUTTON_H, PAGE_SIZE = 6;
    private final BlockPoolScreen parent;
    private final HiddenBlocksFile file;
    private final List<HiddenBlocksFile.PoolInfo> pools = new ArrayList<>();
    private final List<Button> rowButtons = new ArrayList<>();
    private EditBox nameField;
    private Button copyButton, prevPageButton, nextPageButton;
    /**
     * selectedIndex indexes the whole pools list, not the visible page, and -1 means nothing is
     * selected.
     */
    private int selectedIndex = -1, page;
    /**
     * Set by the first copy click when the target already holds blocks, so that the next copy
     * click performs the import; selecting or paging clears it.
     */
    private boolean confirming;
    /**
     * An empty statusMessage means no status line is drawn.
     */
    private String statusMessage = "";
    private int statusColor = 0xFFAA55;
    private int panelX, panelY;

    public HiddenPoolScreen(BlockPoolScreen parent, HiddenBlocksFile file) {
        super(Component.m_237115_("rsl.pool.manage_title"));
        this.parent = parent;
        this.file = file;
    }

    @Override
    protected void m_7856_() {
        if (!openedSound) {
            openedSound = true;
            ClientSounds.play(SoundEvents.f_11713_, 0.4f, 1.0f);
        }

        // Centers the fixed-size panel; for example, a width of 480 gives panelX = (480 - 400) / 2
        // = 40.
        panelX = (this.f_96543_ - PANEL_W) / 2; panelY = (this.f_96544_ - PANEL_H) / 2;
        refreshPools();
        int fieldWidth = 280;
        nameField = new EditBox(f_96547_, panelX + 16, panelY + 50, fieldWidth, BUTTON_H,
                Component.m_237115_("rsl.pool.manage_name_label"));
        nameField.m_94199_(32);
        nameField.m_94144_(file.name());
        nameField.m_257771_(Component.m_237115_("rsl.pool.rename_hint"));
        m_142416_(nameField);
        m_264313_(nameField);
        m_142416_(Button.m_253074_(Component.m_237115_("rsl.pool.rename_save"), b -> saveName())
                .m_252987_(panelX + 16 + fieldWidth + GAP, panelY + 50, 80, BUTTON_H).m_253136_());

        // The row list is cleared first so that rebuilding the widgets does not keep buttons from
        // an earlier build.
        rowButtons.clear();
        for (int i = 0; i < PAGE_SIZE; i++) {
            int index = i;
            // Rows show the current page, so the clicked row maps to an offset within the full list
            Button button = Button.m_253074_(Component.m_237119_(), b -> select(page * PAGE_SIZE + index))
                    .m_252987_(panelX + 16, panelY + 96 + i * ROW_H, PANEL_W - 32, ROW_H - 2).m_253136_();
            m_142416_(button); rowButtons.add(button);
        }

        prevPageButton = m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> changePage(-1))
                .m_252987_(panelX + 16, panelY + 220, 24, ROW_H - 2).m_253136_());
        prevPageButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("rsl.pool.prev_page")));
        nextPageButton = m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> changePage(1))
                .m_252987_(panelX + PANEL_W - 16 - 24, panelY + 220, 24, ROW_H - 2).m_253136_());
        nextPageButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("rsl.pool.next_page")));

        copyButton = m_142416_(Button.m_253074_(Component.m_237115_("rsl.pool.manage_copy"), b -> copySelected())
                .m_252987_(panelX + 16, panelY + PANEL_H - 34, 140, BUTTON_H).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("rsl.pool.rename_cancel"), b -> m_7379_())
                .m_252987_(panelX + PANEL_W - 16 - 80, panelY + PANEL_H - 34, 80, BUTTON_H).m_253136_());
        // This runs only after every button exists, so the paging and copy buttons get their state
        // on the first build.
        refreshRows();
    }

    private void refreshPools() {
        pools.clear();
        var parentDir = file.path().getParent();
        // Without a parent and grandparent directory there is nowhere to search, so the list stays
        // empty.
        if (parentDir == null || parentDir.getParent() == null) return;
        for (var pool : HiddenBlocksFile.listAll(parentDir.getParent()))
            if (!pool.path().toAbsolutePath().equals(file.path().toAbsolutePath())) pools.add(pool);
        // Keeps the selection inside a list that shrank: selected 5 with 3 pools becomes 2, and an
        // empty list gives -1.
        if (selectedIndex >= pools.size()) selectedIndex = pools.isEmpty() ? -1 : pools.size() - 1;
    }

    private int pageCount() {
        // Ceiling division with a minimum of one page: 0 pools give 1, 6 give 1, 7 give 2.
        return Math.max(1, (pools.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    private void refreshRows() {
        // Clamping the page here lets changePage step past either end; for example, page 3 with 2
        // pages becomes 1.
        page = Math.max(0, Math.min(page, pageCount() - 1));
        for (int i = 0; i < rowButtons.size(); i++) {
            // Row i on page p shows pool p * 6 + i, so row 2 of page 1 shows pool 8; rows past the
            // end get f_93624_ = false.
            int index = page * PAGE_SIZE + i;
            Button button = rowButtons.get(i);
            if (index >= pools.size()) { button.f_93624_ = false; continue; }
            var pool = pools.get(index);
            button.f_93624_ = true;
            String prefix = index == selectedIndex ? "▶ " : "";
            button.m_93666_(Component.m_237110_("rsl.pool.manage_entry", prefix + pool.displayName(), pool.count()));
        }
        if (prevPageButton != null) prevPageButton.f_93623_ = page > 0;
        if (nextPageButton != null) nextPageButton.f_93623_ = page < pageCount() - 1;
        if (copyButton != null) copyButton.f_93623_ = selectedIndex >= 0;
        // This status is only set here and is not cleared when pools later appear; select clears
        // it.
        if (pools.isEmpty()) { statusMessage = Component.m_237115_("rsl.pool.manage_empty").getString(); statusColor = 0xFF888888; }
    }

    private void changePage(int delta) {
        page += delta; confirming = false; refreshRows();
    }

    private void select(int index) {
        // Ignores clicks that would point past the list, such as a stale row index.
        if (index < 0 || index >= pools.size()) return;
        // Restores the normal copy label in case an earlier click had switched it to the confirm
        // label.
        selectedIndex = index; confirming = false; statusMessage = ""; copyButton.m_93666_(Component.m_237115_("rsl.pool.manage_copy"));
        refreshRows();
    }

    private void saveName() {
        file.setName(nameField.m_94155_());
        // Only a failed save shows a message; a successful save leaves the screen and status as
        // they are.
        if (!file.save()) { statusMessage = Component.m_237115_("rsl.pool.rename_failed").getString(); statusColor = 0xFF5555; }
    }

    private void copySelected() {
        if (selectedIndex < 0 || selectedIndex >= pools.size()) return;
        var source = pools.get(selectedIndex);
        // An empty target skips the confirmation, since overwriting it loses nothing.
        if (!confirming && file.blocks().count() > 0) {
            confirming = true;
            statusMessage = Component.m_237110_("rsl.pool.manage_confirm", source.count()).getString();
            statusColor = 0xFFAA55;
            copyButton.m_93666_(Component.m_237115_("rsl.pool.manage_confirm_button"));
            return;
        }
        // A failed import disarms the confirmation and restores the normal copy label, so the next
        // click asks again.
        if (!file.importFrom(source.path())) {
            confirming = false;
            statusMessage = Component.m_237115_("rsl.pool.manage_copy_failed").getString();
            statusColor = 0xFF5555;
            copyButton.m_93666_(Component.m_237115_("rsl.pool.manage_copy"));
            return;
        }
        // The parent reloads its hidden file before it is shown, so it displays the imported
        // blocks.
        parent.reloadHiddenFile();
        Minecraft.m_91087_().m_91152_(parent);
    }

    private void cancel() { Minecraft.m_91087_().m_91152_(parent); }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Two key codes save the name and one closes through m_7379_; all other keys go to the
        // superclass.
        if (keyCode == 257 || keyCode == 335) { saveName(); return true; }
        if (keyCode == 256) { m_7379_(); return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        m_280273_(graphics);
        // Darkens the whole screen except a 4-pixel border before the text is drawn.
        graphics.m_280509_(4, 4, this.f_96543_ - 4, this.f_96544_ - 4, 0xCC101010);
        graphics.m_280653_(f_96547_, f_96539_, this.f_96543_ / 2, panelY + 14, 0xFFFFD166);
        graphics.m_280653_(f_96547_, Component.m_237115_("rsl.pool.manage_description"), this.f_96543_ / 2, panelY + 30, 0xA0A0A0);
        graphics.m_280430_(f_96547_, Component.m_237115_("rsl.pool.manage_name_label"), panelX + 16, panelY + 36, 0xA0A0A0);
        graphics.m_280430_(f_96547_, Component.m_237115_("rsl.pool.manage_copy_label"), panelX + 16, panelY + 84, 0xA0A0A0);
        if (!statusMessage.isEmpty()) graphics.m_280137_(f_96547_, statusMessage, this.f_96543_ / 2, panelY + 246, statusColor);
        graphics.m_280653_(f_96547_, Component.m_237110_("rsl.pool.page", page + 1, pageCount()), this.f_96543_ / 2, panelY + 226, 0xA0A0A0);
        // The superclass call comes last, so the widgets draw over the background and labels.
        super.m_88315_(graphics, mouseX, mouseY, delta);
    }

    @Override
    public void m_7379_() {
        // Plays the same sound as on opening at a lower pitch, then returns to the parent screen.
        ClientSounds.play(SoundEvents.f_11713_, 0.4f, 0.85f);
        cancel();
    }
}
