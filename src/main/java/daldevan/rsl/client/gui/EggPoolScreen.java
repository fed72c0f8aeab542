/*
 * Full-screen editor for the egg's block pool: a settings row (enabled toggle, chance percent,
 * volume, preview, apply) above a paged grid of block icons whose selection flips on click.
 * m_7856_ registers onSnapshot and onResult with ClientEggHandler and asks for a snapshot while no
 * ids are known; m_7861_ and m_7379_ clear the handlers. A snapshot replaces ids, selection and
 * settings, apply sends the toggle, parsed fields and selection, and each result sets the coloured
 * status line. Grid drawing, paging and clicks all use visibleIds, which drops ids the
 * hidden-blocks file hides, while the selection can still hold hidden ids and sends them on apply.
 */
package daldevan.rsl.client.gui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

import daldevan.rsl.client.ClientEggHandler;
import daldevan.rsl.client.ClientSounds;
import daldevan.rsl.common.config.HiddenBlocksFile;
import daldevan.rsl.common.config.RslSettings;

/**
 * Lets the player pick which blocks the egg may produce, and set whether it is
 * enabled, its chance and its volume.
 */
public final class EggPoolScreen extends Screen {

    /**
     * Kept across reruns so the opening sound plays once per instance.
     */
    private boolean openedSound;
    private static final int GAP = 8;
    /**
     * Cell size in pixels; cells are laid out CELL + 4 = 22 pixels apart.
     */
    private static final int CELL = 18;
    /**
     * Top of the block grid, relative to the panel.
     */
    private static final int GRID_TOP = 146;

    private static final int WINDOW_W = 460;

    private static final int WINDOW_H = 380;

    private final BlockPoolScreen parent;
    private final HiddenBlocksFile hiddenFile;
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    /**
     * Set from the screen size in m_7856_ and never below 1, so pageSize is never zero.
     */
    private int columns;
    private int rowsPerPage;

    /**
     * Empty until the first snapshot, and m_7856_ requests one while it stays empty.
     */
    private List<String> allIds = List.of();
    /**
     * Ids chosen for the pool, not filtered by the hidden-blocks file.
     */
    private final Set<String> selected = new HashSet<>();
    /**
     * Zero-based; clamped to the page count whenever the layout or the id list changes.
     */
    private int page;

    private boolean enabled;
    /**
     * Probability from 0.01 to 1.0 once parsed from the field, which shows it as a whole percent.
     */
    private double chance = RslSettings.DEFAULT_EGG_CHANCE;
    private int volume = RslSettings.DEFAULT_EGG_VOLUME;

    private Button toggleButton;
    private EditBox chanceField;
    private EditBox volumeField;
    private Button prevButton;
    private Button nextButton;
    private String statusMessage = "";
    private int statusColor = 0xFFA0A0A0;

    /**
     * parent is shown again by m_7379_; a null hiddenFile means nothing is hidden.
     */
    public EggPoolScreen(BlockPoolScreen parent, HiddenBlocksFile hiddenFile) {
        super(Component.m_237115_("rsl.egg.other_title"));
        this.parent = parent;
        this.hiddenFile = hiddenFile;
    }

    @Override
    protected void m_7856_() {
        if (!openedSound) {
            openedSound = true;
            ClientSounds.play(SoundEvents.f_11713_, 0.4F, 1.0F);
        }
        // On a rerun (back from the preview, or a resize) the fields are rebuilt below, so their
        // unapplied values are kept first.
        this.chance = parsedChance();
        this.volume = parsedVolume();
        // The panel covers the whole screen
        this.panelW = this.f_96543_;
        this.panelH = this.f_96544_;
        this.panelX = 0;
        this.panelY = 0;

        // Handlers are registered on every m_7856_ and cleared in m_7861_, so this screen is only
        // the target while it is shown.
        ClientEggHandler.setHandlers(this::onSnapshot, this::onResult);

        // Settings row: toggle, chance, volume, preview and apply side by side
        int rowW = Math.min(560, panelW - 32);
        int rowLeft = panelX + (panelW - rowW) / 2;
        // Five buttons and four gaps share the row, e.g. a 480-wide screen: rowW = 448, buttonW =
        // (448 - 32) / 5 = 83.
        int buttonW = (rowW - GAP * 4) / 5;
        int rowY = panelY + 40;

        this.toggleButton = m_142416_(Button.m_253074_(
                        Component.m_237115_("rsl.egg.toggle_off"), b -> {
                            // Only local state changes here; nothing is sent until apply.
                            enabled = !enabled;
                            updateControls();
                        })
                .m_252987_(rowLeft, rowY, buttonW, 20).m_253136_());

        chanceField = new EditBox(f_96547_, rowLeft + buttonW + GAP, rowY, buttonW, 20,
                Component.m_237115_("rsl.egg.chance_hint"));
        chanceField.m_94199_(3);
        chanceField.m_257771_(Component.m_237115_("rsl.egg.chance_hint"));
        // Digits only; the value is a percentage
        chanceField.m_94153_(value -> value.isEmpty() || value.matches("\\d{1,3}"));
        // Shown as a rounded percent, e.g. chance 0.255 shows 26.
        chanceField.m_94144_(String.valueOf((int) Math.round(chance * 100.0D)));
        m_142416_(chanceField);

        volumeField = new EditBox(f_96547_, rowLeft + (buttonW + GAP) * 2, rowY, buttonW, 20,
                Component.m_237115_("rsl.egg.volume_hint"));
        // Up to four digits; values above 4096 are clamped when parsed, so 9999 becomes 4096.
        volumeField.m_94199_(4);
        volumeField.m_257771_(Component.m_237115_("rsl.egg.volume_hint"));
        volumeField.m_94153_(value -> value.isEmpty() || value.matches("\\d{1,4}"));
        volumeField.m_94144_(String.valueOf(volume));
        m_142416_(volumeField);

        // The preview gets the parsed volume and a copy of the selection, so clicks here
        // afterwards do not alter the list it holds.
        m_142416_(Button.m_253074_(Component.m_237115_("rsl.egg.preview_button"),
                        b -> Minecraft.m_91087_().m_91152_(
                                new EggPreviewScreen(this, parsedVolume(), new ArrayList<>(selected))))
                .m_252987_(rowLeft + (buttonW + GAP) * 3, rowY, buttonW, 20).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237115_("rsl.egg.apply"),
                        b -> sendApply())
                .m_252987_(rowLeft + (buttonW + GAP) * 4, rowY, buttonW, 20).m_253136_());

        // Cells per row across the width minus 32 pixels of margin, e.g. width 480 gives (480 -
        // 32) / 22 = 20 columns.
        this.columns = Math.max(1, (panelW - GAP * 4) / (CELL + 4));
        int gridBottom = panelH - 40;
        int gridHeight = gridBottom - GRID_TOP;
        // Rows fit between GRID_TOP and 40 pixels above the bottom, e.g. height 300 gives (260 -
        // 146) / 22 = 5 rows, so 100 ids per page.
        this.rowsPerPage = Math.max(1, gridHeight / (CELL + 4));

        int footerY = panelY + panelH - 32;
        this.prevButton = m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> changePage(-1))
                .m_252987_(panelX + GAP * 2, footerY, 24, 20).m_253136_());
        this.nextButton = m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> changePage(1))
                .m_252987_(panelX + GAP * 2 + 28, footerY, 24, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("rsl.egg.back"),
                        b -> m_7379_())
                .m_252987_(panelX + panelW - GAP * 2 - 100, footerY, 100, 20).m_253136_());

        // Keeps page valid when a resize lowers the page count.
        this.page = Math.min(page, Math.max(0, pageCount() - 1));
        updateControls();
        // Requested after the handlers are set, so the reply reaches onSnapshot. Once a snapshot
        // has arrived a rerun asks for none, so it cannot replace unapplied edits.
        if (allIds.isEmpty()) {
            ClientEggHandler.request();
        }
    }

    /**
     * All known ids except those the hidden-blocks file hides.
     */
    private java.util.List<String> visibleIds() {
        if (hiddenFile == null) {
            // Without a file the id list itself is returned, not a copy.
            return allIds;
        }
        java.util.List<String> visible = new java.util.ArrayList<>(allIds.size());
        for (String id : allIds) {
            if (!hiddenFile.blocks().isHidden(id)) {
                visible.add(id);
            }
        }
        return visible;
    }

    @Override
    public void m_7379_() {
        ClientSounds.play(SoundEvents.f_11713_, 0.4F, 0.85F);
        // Cleared before the switch so no reply reaches this screen once it is no longer shown.
        ClientEggHandler.setHandlers(null, null);
        // Shows the parent instead of calling super.
        Minecraft.m_91087_().m_91152_(parent);
    }

    /**
     * Runs whenever another screen replaces this one, closed or not (the preview, or a kick).
     */
    @Override
    public void m_7861_() {
        ClientEggHandler.setHandlers(null, null);
    }

    /**
     * The volume box clamped to 1..4096. A blank or broken field keeps the
     * last good value.
     */
    private int parsedVolume() {
        if (volumeField == null) {
            // The field is null only before the first m_7856_.
            return volume;
        }
        String text = volumeField.m_94155_().trim();
        if (text.isEmpty()) {
            return volume;
        }
        try {
            return Math.max(1, Math.min(4096, Integer.parseInt(text)));
        } catch (NumberFormatException parseFailure) {
            return volume;
        }
    }

    /**
     * The percent box, clamped to 1..100, as a probability. A blank or broken
     * field keeps the last good value.
     */
    private double parsedChance() {
        if (chanceField == null) {
            return chance;
        }
        String text = chanceField.m_94155_().trim();
        if (text.isEmpty()) {
            return chance;
        }
        try {
            int percent = Math.max(1, Math.min(100, Integer.parseInt(text)));
            // e.g. "250" gives 1.0 and "0" gives 0.01.
            return percent / 100.0D;
        } catch (NumberFormatException parseFailure) {
            return chance;
        }
    }

    /**
     * A snapshot replaces the whole selection and all settings and rewrites both fields. One comes
     * on the first open and after each apply.
     */
    private void onSnapshot(ClientEggHandler.Snapshot snapshot) {
        this.allIds = snapshot.allIds();
        selected.clear();
        selected.addAll(snapshot.selectedIds());
        this.enabled = snapshot.enabled();
        this.chance = snapshot.chance();
        this.volume = snapshot.volume();
        if (chanceField != null) {
            chanceField.m_94144_(String.valueOf((int) Math.round(chance * 100.0D)));
        }
        if (volumeField != null) {
            volumeField.m_94144_(String.valueOf(volume));
        }
        // A shorter id list can leave page past the last page, so it is clamped again.
        this.page = Math.min(page, Math.max(0, pageCount() - 1));
        updateControls();
    }

    private void onResult(ClientEggHandler.Result result) {
        // The message key is looked up with no arguments.
        this.statusMessage = Component.m_237115_(result.messageKey()).getString();
        this.statusColor = result.success() ? 0xFF66DD66 : 0xFFFF6666;
        updateControls();
    }

    private void sendApply() {
        statusMessage = "";
        // Chance and volume are parsed at this moment, so a blank field sends the last good value.
        ClientEggHandler.apply(enabled, parsedChance(), parsedVolume(), new ArrayList<>(selected));
    }

    private void updateControls() {
        // toggleButton, prevButton and nextButton are all created in m_7856_, so one null check
        // covers the three.
        if (toggleButton != null) {
            toggleButton.m_93666_(Component.m_237115_(enabled ? "rsl.egg.toggle_on" : "rsl.egg.toggle_off"));
            prevButton.f_93623_ = page > 0;
            nextButton.f_93623_ = page + 1 < pageCount();
        }
    }

    private int pageCount() {
        int size = pageSize();
        // Ceiling division with a floor of one page, e.g. 45 visible ids at 20 per page give (45 +
        // 19) / 20 = 3, and no ids give 1.
        return Math.max(1, (visibleIds().size() + size - 1) / size);
    }

    private int pageSize() {
        return columns * rowsPerPage;
    }

    private void changePage(int delta) {
        // Clamped both ways so page stays within 0 to pageCount - 1.
        this.page = Math.max(0, Math.min(pageCount() - 1, page + delta));
        updateControls();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        graphics.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, 0xEE101418);
        graphics.m_280509_(panelX, panelY, panelX + panelW, panelY + 2, 0xFF66E0FF);

        graphics.m_280653_(this.f_96547_, this.f_96539_, panelX + panelW / 2, panelY + 12, 0xFFFFD166);
        graphics.m_280653_(this.f_96547_, Component.m_237115_("rsl.egg.subtitle"),
                panelX + panelW / 2, panelY + 26, 0xFFA0A0A0);

        renderGrid(graphics, mouseX, mouseY);

        if (!statusMessage.isEmpty()) {
            graphics.m_280137_(this.f_96547_, statusMessage, panelX + panelW / 2,
                    panelY + panelH - 46, statusColor);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void renderGrid(GuiGraphics graphics, int mouseX, int mouseY) {
        List<String> ids = visibleIds();
        // Grid centred horizontally; its backdrop reaches 4 pixels past the left and top edges and
        // 2 past the right and bottom.
        int startX = panelX + (panelW - columns * (CELL + 4)) / 2;
        int startY = panelY + GRID_TOP;
        graphics.m_280509_(startX - 4, startY - 4, startX + columns * (CELL + 4) + 2,
                startY + rowsPerPage * (CELL + 4) + 2, 0x44202020);

        for (int row = 0; row < rowsPerPage; row++) {
            for (int col = 0; col < columns; col++) {
                // Once the index passes the end of the visible list the row stops, and every later
                // row stops at its first cell too.
                int index = page * pageSize() + row * columns + col;
                if (index >= ids.size()) {
                    break;
                }
                String id = ids.get(index);
                int cellX = startX + col * (CELL + 4);
                int cellY = startY + row * (CELL + 4);
                boolean checked = selected.contains(id);

                graphics.m_280509_(cellX, cellY, cellX + CELL, cellY + CELL,
                        checked ? 0x553AA55A : 0x55202020);
                drawIcon(graphics, id, cellX + 1, cellY + 1);
                if (checked) {
                    graphics.m_280509_(cellX, cellY, cellX + CELL, cellY + 1, 0xFF66FF66);
                    graphics.m_280509_(cellX, cellY + CELL - 1, cellX + CELL, cellY + CELL, 0xFF66FF66);
                    graphics.m_280509_(cellX, cellY, cellX + 1, cellY + CELL, 0xFF66FF66);
                    graphics.m_280509_(cellX + CELL - 1, cellY, cellX + CELL, cellY + CELL, 0xFF66FF66);
                } else if (mouseX >= cellX && mouseX < cellX + CELL
                        && mouseY >= cellY && mouseY < cellY + CELL) {
                    graphics.m_280509_(cellX - 1, cellY - 1, cellX + CELL + 1, cellY + CELL + 1, 0x409FD8FF);
                }
            }
        }

        Component pageLabel = Component.m_237110_("rsl.egg.page", page + 1, pageCount());
        // x = panelX + 128, right of the arrow buttons, which end at panelX + 68.
        graphics.m_280653_(this.f_96547_, pageLabel, panelX + GAP * 2 + 52 + 60,
                panelY + panelH - 26, 0xFFA0A0A0);
    }

    private void drawIcon(GuiGraphics graphics, String id, int x, int y) {
        ResourceLocation key = ResourceLocation.m_135820_(id);
        Block block = key == null ? null : ForgeRegistries.BLOCKS.getValue(key);
        // A null key or an unregistered block leaves the cell empty.
        if (block == null) {
            return;
        }
        ItemStack stack = new ItemStack(block.m_5456_());
        if (stack.m_41619_()) {
            // Blocks without an item get a colour swatch derived from the id
            int tint = 0xFF000000 | (id.hashCode() & 0x7F7F7F);
            // Masking with 0x7F7F7F caps each colour channel at 127 and the top byte makes the
            // swatch opaque; it is drawn 12 pixels square inside the 16-pixel icon area.
            graphics.m_280509_(x + 3, y + 3, x + 15, y + 15, tint);
            return;
        }
        graphics.m_280480_(stack, x, y);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        List<String> ids = visibleIds();
        if (button == 0 && !ids.isEmpty()) {
            int startX = panelX + (panelW - columns * (CELL + 4)) / 2;
            int startY = panelY + GRID_TOP;
            // The cast truncates toward zero, so a point less than one cell left of or above the
            // grid still gives 0; the start checks below reject it.
            int col = (int) ((mouseX - startX) / (CELL + 4));
            int row = (int) ((mouseY - startY) / (CELL + 4));
            if (mouseX >= startX && mouseY >= startY
                    && col >= 0 && col < columns && row >= 0 && row < rowsPerPage) {
                // Same index formula as renderGrid, so a click maps to the cell drawn under it.
                int index = page * pageSize() + row * columns + col;
                if (index < ids.size()) {
                    String id = ids.get(index);
                    // remove returns false when the id was absent, so this one branch toggles it.
                    if (!selected.remove(id)) {
                        selected.add(id);
                    }
                    updateControls();
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double amount) {
        // With a single page the scroll is passed on to super.
        if (pageCount() > 1) {
            // Positive scroll amounts go to the previous page, negative ones to the next.
            changePage(-(int) Math.signum(amount));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, amount);
    }
}
