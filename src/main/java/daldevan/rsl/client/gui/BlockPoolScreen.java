/*
 * Shows a paged grid of block ids taken from a server snapshot and lets the user pick blocks to
 * add to or remove from the pool, mark blocks as hidden in a local per-world file, and mark NBT
 * container entries for removal. m_7856_ builds the widgets, loads the hidden file once and asks
 * for a snapshot; onSnapshot and onResult are the network callbacks registered in the constructor
 * and cleared again in m_7876_'s sibling m_7379_. Changes of view, query, hidden file or snapshot
 * go through rebuildFiltered, which fills the filtered list that both renderGrid and the click
 * handler index by page, and then updateControls recomputes which buttons are enabled. The pending
 * and refreshPending flags stop a mutation and a refresh from overlapping.
 */
package daldevan.rsl.client.gui;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

import daldevan.rsl.client.BlockPoolClientNetwork;
import daldevan.rsl.client.ClientSounds;
import daldevan.rsl.common.config.BlockPoolSnapshot;
import daldevan.rsl.common.config.HiddenBlocksFile;
import daldevan.rsl.common.config.PoolEntry;
import daldevan.rsl.common.config.PoolMutationResult;
import daldevan.rsl.common.ui.PoolLayout;
import daldevan.rsl.common.ui.PoolSelection;
import daldevan.rsl.game.NbtPayload;

/**
 * The visual RSL block-pool grid. All browsing and paging happen locally; individual block
 * toggles send no traffic, and a single Apply sends the net diff when the server returned an
 * editable snapshot.
 */
public class BlockPoolScreen extends Screen {
    /**
     * refresh() sets the deadline to now plus this value, and the drawing method clears
     * refreshPending once the clock passes it, so a snapshot reply that never arrives cannot leave
     * the refresh-gated buttons disabled for good.
     */
    private static final long REFRESH_TIMEOUT_MS = 5000L;

    /**
     * ALL lists every block id in the snapshot, CURRENT_POOL only the pool ids, and HIDDEN the ids
     * in the hidden file; the first two drop hidden ids and append NBT container entries after the
     * plain ids.
     */
    private enum View {
        ALL,
        CURRENT_POOL,
        HIDDEN
    }

    /**
     * Block ids toggled in normal mode; renderGrid colours a selected id red when it is already in
     * snapshot.poolIds and green when it is not, and apply hands the set with poolIds to
     * PoolSelection.diff.
     */
    private final Set<String> selected = new LinkedHashSet<>();
    /**
     * Ids marked while hidingMode is on; they reach the hidden file only through applyHide and are
     * cleared after each hide action, on refresh, and when a snapshot arrives during hide mode.
     */
    private final Set<String> hiddenSelection = new LinkedHashSet<>();
    /** NBT container entries marked for removal (keyed by PoolEntry key). */
    private final Set<String> nbtSelected = new LinkedHashSet<>();
    /** NBT entries currently shown in the grid, keyed by PoolEntry key. */
    private final Map<String, PoolEntry> nbtIndex = new HashMap<>();
    /**
     * Ordered cell contents for the current view and query, plain block ids first and NBT entry
     * keys after them; a cell's index is page * pageSize + row * columns + col into this list.
     */
    private final List<String> filtered = new ArrayList<>();
    /**
     * Maps an id to its block name; search matches either the raw id or this name, and ids absent
     * from the map are compared by the id alone.
     */
    private final Map<String, String> displayNames = new HashMap<>();

    /**
     * Stays null until the first onSnapshot; while null the grid is not drawn, clicks fall
     * through, and most actions return early through canEditPool.
     */
    private BlockPoolSnapshot snapshot;
    /**
     * Loaded only on the first m_7856_ run and kept afterwards, so hide marks saved earlier in the
     * session survive later widget rebuilds.
     */
    private HiddenBlocksFile hiddenFile;
    /**
     * Recomputed on every m_7856_ run from the screen width and height; pageCount divides by its
     * pageSize.
     */
    private PoolLayout layout;

    private EditBox searchField;
    private Button applyButton;
    private Button selectAllButton;
    private Button clearButton;
    private Button viewPoolButton;
    private Button hideButton;
    private Button hiddenPoolButton;
    private Button refreshButton;
    private Button manageButton;
    private Button otherButton;
    private Button pagePrevButton;
    private Button pageNextButton;

    private View view = View.ALL;
    /**
     * While true, grid clicks mark cells in hiddenSelection instead of selected, and apply,
     * select-all, refresh and both view toggles are disabled.
     */
    private boolean hidingMode;
    private boolean refreshPending;
    /** True when refreshPending carries the latched hidden-file load failure to the snapshot ack. */
    private boolean refreshLoadFailed;
    /**
     * Absolute time in epoch milliseconds, meaningful only while refreshPending is true.
     */
    private long refreshDeadline;
    /**
     * Zero-based page index, kept inside 0..pageCount()-1 by clampPage whenever the list or layout
     * may have changed.
     */
    private int page;
    private String query = "";
    private String statusMessage = "";
    private int statusColor = 0xFFAA55;
    /**
     * Epoch milliseconds after which the status line is no longer drawn.
     */
    private long statusUntil;
    /**
     * True from the moment a mutation is sent until onResult runs; it blocks grid edits, apply,
     * hide and refresh in between.
     */
    private boolean pending;
    /**
     * Set by the first Apply that would empty the whole pool; every selection change resets it, so
     * the confirming Apply must directly follow the warning.
     */
    private boolean confirmRemoveAll;
    /**
     * Makes the open sound play only once even though m_7856_ can run again on the same instance,
     * and also gates the close sound in m_7379_.
     */
    private boolean openedSound;

    /**
     * The callbacks are registered here, before m_7856_ sends the first snapshot request, so that
     * reply has a handler.
     */
    public BlockPoolScreen() {
        super(Component.m_237115_("rsl.pool.title"));
        BlockPoolClientNetwork.setHandlers(this::onSnapshot, this::onResult);
    }

    @Override
    protected void m_7856_() {
        if (!openedSound) {
            openedSound = true;
            ClientSounds.play(SoundEvents.f_11749_, 0.5f, 1.0f);
        }
        // The layout is rebuilt before any widget because every position below reads from it.
        layout = PoolLayout.compute(this.f_96543_, this.f_96544_);
        // A null check keeps the file and its in-memory hide state from being reloaded when the
        // widgets are rebuilt.
        if (hiddenFile == null) {
            hiddenFile = HiddenBlocksFile.load(FMLPaths.CONFIGDIR.get(), currentContextKey());
            // A load error does not stop the screen; it only posts a status message and carries on
            // with whatever the file object holds.
            if (hiddenFile.hadLoadError()) {
                setStatus(Component.m_237115_("rsl.pool.hidden_load_failed").getString(), 0xFFAA55);
            }
        }

        searchField = new EditBox(
                this.f_96547_, layout.searchX, PoolLayout.SEARCH_Y, layout.searchWidth, PoolLayout.SEARCH_HEIGHT,
                Component.m_237115_("rsl.pool.search"));
        searchField.m_257771_(Component.m_237115_("rsl.pool.search"));
        searchField.m_94199_(128);
        // Restores the saved query so a widget rebuild keeps the search text.
        searchField.m_94144_(query);
        // Each edit jumps back to the first page before refiltering, because the old page may no
        // longer exist in the shorter list.
        searchField.m_94151_(value -> {
            query = value;
            page = 0;
            rebuildFiltered();
        });
        m_142416_(searchField);

        pagePrevButton = m_142416_(Button.m_253074_(
                        Component.m_237113_("<"), button -> changePage(-1))
                .m_252987_(layout.pagePrevX, layout.pageY, PoolLayout.PAGE_BUTTON_WIDTH, PoolLayout.PAGE_HEIGHT)
                .m_253136_());
        pagePrevButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("rsl.pool.prev_page")));
        pageNextButton = m_142416_(Button.m_253074_(
                        Component.m_237113_(">"), button -> changePage(1))
                .m_252987_(layout.pageNextX, layout.pageY, PoolLayout.PAGE_BUTTON_WIDTH, PoolLayout.PAGE_HEIGHT)
                .m_253136_());
        pageNextButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("rsl.pool.next_page")));
        // The close button goes through m_7379_, the same path as any other close, so the sound
        // and handler cleanup still run.
        Button closeButton = m_142416_(Button.m_253074_(
                        Component.m_237113_("X"), button -> m_7379_())
                .m_252987_(layout.closeX, layout.closeY, layout.closeSize, layout.closeSize)
                .m_253136_());
        closeButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("rsl.pool.close")));

        // First action row: select-all, clear, apply, view-pool and hide. Labels swap with the mode.
        int actionY = layout.actionY;
        int gap = PoolLayout.ACTION_GAP;
        int height = PoolLayout.ACTION_HEIGHT;
        // Row buttons sit at actionStartX + (actionButtonWidth + gap) * i; with start 10, width 60
        // and gap 4, apply (i = 2) starts at x = 138.
        selectAllButton = m_142416_(Button.m_253074_(
                        Component.m_237115_("rsl.pool.select_all"),
                        button -> selectAllFiltered())
                .m_252987_(layout.actionStartX, actionY, layout.actionButtonWidth, height)
                .m_253136_());
        clearButton = m_142416_(Button.m_253074_(
                        Component.m_237115_("rsl.pool.clear"),
                        button -> clearSelection())
                .m_252987_(layout.actionStartX + layout.actionButtonWidth + gap, actionY, layout.actionButtonWidth, height)
                .m_253136_());
        applyButton = m_142416_(Button.m_253074_(
                        Component.m_237115_("rsl.pool.apply"),
                        button -> apply())
                .m_252987_(layout.actionStartX + (layout.actionButtonWidth + gap) * 2, actionY, layout.actionButtonWidth, height)
                .m_253136_());
        viewPoolButton = m_142416_(Button.m_253074_(
                        viewPoolLabel(),
                        button -> toggleViewPool())
                .m_252987_(layout.actionStartX + (layout.actionButtonWidth + gap) * 3, actionY, layout.actionButtonWidth, height)
                .m_253136_());
        hideButton = m_142416_(Button.m_253074_(
                        hideLabel(),
                        button -> toggleHideMode())
                .m_252987_(layout.actionStartX + (layout.actionButtonWidth + gap) * 4, actionY, layout.actionButtonWidth, height)
                .m_253136_());

        // Second action row: hidden browser, refresh, the manage popup, and the other-pool screen.
        int action2Y = layout.action2Y;
        // The second row uses the same spacing formula with its own start x and button width.
        hiddenPoolButton = m_142416_(Button.m_253074_(
                        hiddenPoolLabel(),
                        button -> toggleHiddenView())
                .m_252987_(layout.action2StartX, action2Y, layout.action2ButtonWidth, height)
                .m_253136_());
        refreshButton = m_142416_(Button.m_253074_(
                        refreshLabel(),
                        button -> refresh())
                .m_252987_(layout.action2StartX + layout.action2ButtonWidth + gap, action2Y, layout.action2ButtonWidth, height)
                .m_253136_());
        manageButton = m_142416_(Button.m_253074_(
                        Component.m_237115_("rsl.pool.manage"),
                        button -> openManageScreen())
                .m_252987_(layout.action2StartX + (layout.action2ButtonWidth + gap) * 2, action2Y, layout.action2ButtonWidth, height)
                .m_253136_());
        manageButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("rsl.pool.manage_tooltip")));
        otherButton = m_142416_(Button.m_253074_(
                        Component.m_237115_("rsl.pool.other"),
                        button -> openEggScreen())
                .m_252987_(layout.action2StartX + (layout.action2ButtonWidth + gap) * 3, action2Y, layout.action2ButtonWidth, height)
                .m_253136_());
        otherButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("rsl.pool.other_tooltip")));

        // The page is clamped because a new layout can have a smaller pageSize and therefore fewer
        // pages.
        page = clampPage(page);
        updateControls();
        // A fresh snapshot is requested on every build, including rebuilds after the first open.
        BlockPoolClientNetwork.requestSnapshot();
    }

    /**
     * Builds the key under which the hidden-blocks file is stored: the world folder name for an
     * integrated server, for example a save folder named World1 gives "sp:World1", the f_105363_
     * value (or f_105362_ when that is blank) for a remote server, and "unknown" otherwise.
     */
    private static String currentContextKey() {
        Minecraft client = Minecraft.m_91087_();
        IntegratedServer server = client.m_91092_();
        if (server != null) {
            // normalize() drops "." segments so getFileName returns the folder itself rather than
            // "."; a path with no file name, such as a root, falls back to its full string.
            Path directory = server.m_129843_(LevelResource.f_78182_).normalize();
            if (directory.getFileName() != null) {
                return "sp:" + directory.getFileName();
            }
            return "sp:" + directory.toString();
        }
        ServerData data = client.m_91089_();
        if (data != null) {
            String address = data.f_105363_;
            if (address == null || address.isBlank()) {
                address = data.f_105362_;
            }
            return "mp:" + address;
        }
        return "unknown";
    }

    /** Adopts a freshly received server snapshot. */
    private void onSnapshot(BlockPoolSnapshot incoming) {
        // Both refresh flags are read before they are cleared, so the final status can report how
        // the refresh went.
        boolean wasRefreshing = refreshPending;
        boolean hiddenLoadFailed = refreshLoadFailed;
        this.snapshot = incoming;
        this.refreshPending = false;
        this.refreshLoadFailed = false;
        if (hidingMode) {
            // Retain the hide mode across a mutation broadcast, but selections are single-action.
            hiddenSelection.clear();
        }
        // This runs after the new snapshot is stored so that currentSourceIds reads the incoming
        // lists.
        PoolSelection.retainVisible(selected, currentSourceIds());
        confirmRemoveAll = false;
        // Names are rebuilt from the block registry; an id that does not parse or is not
        // registered maps to itself through nameFor.
        displayNames.clear();
        for (String id : incoming.allBlockIds) {
            displayNames.put(id, nameFor(id));
        }
        // Hidden ids are added with putIfAbsent so that name search also works in the hidden
        // browser without replacing snapshot entries.
        if (hiddenFile != null) {
            for (String id : hiddenFile.blocks().list()) {
                displayNames.putIfAbsent(id, nameFor(id));
            }
        }
        if (!incoming.canEdit) {
            setStatus(Component.m_237115_("rsl.pool.readonly").getString(), 0xFFAA55);
        }
        // When both apply, the empty-pool message replaces the read-only one, because the later
        // setStatus call wins; a refresh result below replaces both.
        if (incoming.poolIds.isEmpty()) {
            setStatus(Component.m_237115_("rsl.pool.empty").getString(), 0xFFAA55);
        }
        rebuildFiltered();
        updateControls();
        if (wasRefreshing) {
            if (hiddenLoadFailed) {
                setStatus(Component.m_237115_("rsl.pool.hidden_load_failed").getString(), 0xFFAA55, 3000);
            } else {
                setStatus(Component.m_237115_("rsl.pool.refresh_success").getString(), 0x55FF55, 3000);
            }
        }
    }

    private Component viewPoolLabel() {
        return Component.m_237115_(view == View.CURRENT_POOL ? "rsl.pool.view_all" : "rsl.pool.view_pool");
    }

    private Component hideLabel() {
        // While hiding, the label carries the number of marked cells so the second press shows how
        // many will be hidden.
        return hidingMode
                ? Component.m_237110_("rsl.pool.hide_apply", hiddenSelection.size())
                : Component.m_237115_("rsl.pool.hide");
    }

    private Component hiddenPoolLabel() {
        return view == View.HIDDEN
                ? Component.m_237115_("rsl.pool.hidden_pool_back")
                : Component.m_237110_("rsl.pool.hidden_pool", hiddenCount());
    }

    private Component refreshLabel() {
        return Component.m_237115_(refreshPending ? "rsl.pool.refreshing" : "rsl.pool.refresh");
    }

    /**
     * Ignored during hide mode or a pending refresh; switching clears every selection because it
     * referred to the previous list, and returns to the first page.
     */
    private void toggleViewPool() {
        if (hidingMode || refreshPending) {
            return;
        }
        view = view == View.CURRENT_POOL ? View.ALL : View.CURRENT_POOL;
        resetViewState();
        if (view == View.CURRENT_POOL) {
            setStatus(Component.m_237115_("rsl.pool.view_pool_hint").getString(), 0xFFAA55);
        } else {
            // An empty message stops the status line from drawing, since the drawing method skips
            // empty text.
            setStatus("", 0xFFAA55);
        }
        rebuildFiltered();
        updateControls();
    }

    private void toggleHiddenView() {
        if (hidingMode || refreshPending) {
            return;
        }
        view = view == View.HIDDEN ? View.ALL : View.HIDDEN;
        resetViewState();
        if (view == View.HIDDEN) {
            setStatus(Component.m_237115_("rsl.pool.hidden_hint").getString(), 0xFFAA55);
        } else {
            setStatus("", 0xFFAA55);
        }
        rebuildFiltered();
        updateControls();
    }

    /**
     * The first press enters hide mode and the second commits the marks through applyHide; the
     * guard matches the conditions under which updateControls enables hideButton.
     */
    private void toggleHideMode() {
        if (!canEditPool() || view == View.HIDDEN || pending || refreshPending) {
            return;
        }
        if (!hidingMode) {
            hidingMode = true;
            hiddenSelection.clear();
            // The normal selection is cleared on entry so the two modes never hold selections at
            // the same time.
            selected.clear();
            confirmRemoveAll = false;
            setStatus(Component.m_237115_("rsl.pool.hide_hint").getString(), 0xFFAA55);
        } else {
            applyHide();
        }
        updateControls();
    }

    /**
     * Commits the marked ids to the hidden file; on a save failure hide mode and the marks stay as
     * they are so the user can press again.
     */
    private void applyHide() {
        if (hiddenFile == null || !canEditPool()) {
            return;
        }
        if (hiddenSelection.isEmpty()) {
            hidingMode = false;
            setStatus(Component.m_237115_("rsl.pool.hide_empty").getString(), 0xFFAA55);
            return;
        }
        // A copy of the hidden set taken before the change lets the rollback below tell new
        // entries from old ones.
        Set<String> before = new LinkedHashSet<>(hiddenFile.blocks().hidden());
        int added = hiddenFile.blocks().hideAll(hiddenSelection);
        // hideAll returned zero, so every marked id was already hidden; the mode ends without
        // writing the file.
        if (added == 0) {
            hidingMode = false;
            hiddenSelection.clear();
            setStatus(Component.m_237115_("rsl.pool.hide_empty").getString(), 0xFFAA55);
            return;
        }
        if (!hiddenFile.save()) {
            // Roll back only this interaction's own additions; entries hidden before stay hidden.
            Set<String> newlyHidden = new LinkedHashSet<>(hiddenFile.blocks().hidden());
            newlyHidden.removeAll(before);
            hiddenFile.blocks().showAll(newlyHidden);
            setStatus(Component.m_237115_("rsl.pool.hide_failed").getString(), 0xFF5555);
            return;
        }
        hidingMode = false;
        hiddenSelection.clear();
        selected.clear();
        confirmRemoveAll = false;
        setStatus(Component.m_237110_("rsl.pool.hide_saved", added).getString(), 0x55FF55);
        // Only the list is rebuilt here; the caller toggleHideMode refreshes the buttons
        // afterwards.
        rebuildFiltered();
    }

    /**
     * Does nothing when show reports the id was not hidden, so a file write happens only for a
     * real change.
     */
    private void unhide(String id) {
        if (hiddenFile == null || !canEditPool() || !hiddenFile.blocks().show(id)) {
            return;
        }
        if (!hiddenFile.save()) {
            // When the save fails, the id is hidden again so the in-memory set keeps matching the
            // file on disk.
            hiddenFile.blocks().hideAll(List.of(id));
            setStatus(Component.m_237115_("rsl.pool.unhide_failed").getString(), 0xFF5555);
            return;
        }
        setStatus(Component.m_237110_("rsl.pool.unhidden", id).getString(), 0x55FF55);
        rebuildFiltered();
        updateControls();
    }

    /**
     * Discards unsaved mark state, re-reads the on-disk hidden file and requests a fresh snapshot.
     */
    private void refresh() {
        if (hiddenFile == null || hidingMode || pending || refreshPending) {
            return;
        }
        refreshPending = true;
        // The deadline is checked while the screen draws; see REFRESH_TIMEOUT_MS.
        refreshDeadline = System.currentTimeMillis() + REFRESH_TIMEOUT_MS;
        hiddenSelection.clear();
        confirmRemoveAll = false;
        // The reload outcome is kept so onSnapshot can report it once the snapshot arrives, since
        // that later status would otherwise cover this message.
        refreshLoadFailed = !hiddenFile.reload();
        if (refreshLoadFailed) {
            setStatus(Component.m_237115_("rsl.pool.hidden_load_failed").getString(), 0xFFAA55);
        } else {
            setStatus(Component.m_237115_("rsl.pool.refreshing").getString(), 0xFFAA55);
        }
        rebuildFiltered();
        updateControls();
        BlockPoolClientNetwork.requestSnapshot();
    }

    private boolean canEditPool() {
        return snapshot != null && snapshot.canEdit;
    }

    /**
     * The manage screen receives this screen and the shared file object, so its edits act on the
     * same instance this grid reads.
     */
    private void openManageScreen() {
        if (hiddenFile == null || !canEditPool()) {
            return;
        }
        Minecraft.m_91087_().m_91152_(new HiddenPoolScreen(this, hiddenFile));
    }

    /**
     * No checks are made here; updateControls enables otherButton under the same conditions as
     * manageButton.
     */
    private void openEggScreen() {
        Minecraft.m_91087_().m_91152_(new EggPoolScreen(this, hiddenFile));
    }

    /** Re-reads the hidden file so the visible grid reflects edits made elsewhere. */
    void reloadHiddenFile() {
        if (hiddenFile == null) {
            return;
        }
        hiddenFile.reload();
        rebuildFiltered();
        updateControls();
    }

    /**
     * Every button is null-checked because this can run before the widgets have been built.
     */
    private void updateControls() {
        boolean hasSnapshot = snapshot != null;
        // Grid editing needs an editable snapshot, a view other than the hidden browser and hide
        // mode off; the individual buttons add further conditions.
        boolean canEdit = canEditPool() && view != View.HIDDEN && !hidingMode;
        if (applyButton != null) {
            applyButton.f_93623_ = canEdit && !pending;
        }
        if (selectAllButton != null) {
            selectAllButton.f_93623_ = canEdit && !pending;
            selectAllButton.m_93666_(selectAllLabel());
        }
        if (clearButton != null) {
            // In hide mode Clear is enabled only when something is marked; otherwise it follows
            // canEdit alone, without the pending check.
            clearButton.f_93623_ = hidingMode ? !hiddenSelection.isEmpty() : canEdit;
        }
        if (hideButton != null) {
            hideButton.f_93623_ = canEditPool() && view != View.HIDDEN && !pending && !refreshPending;
            hideButton.m_93666_(hideLabel());
        }
        if (hiddenPoolButton != null) {
            hiddenPoolButton.f_93623_ = hasSnapshot && !hidingMode && !refreshPending;
            hiddenPoolButton.m_93666_(hiddenPoolLabel());
        }
        if (viewPoolButton != null) {
            viewPoolButton.f_93623_ = hasSnapshot && !hidingMode && !refreshPending && view != View.HIDDEN;
            viewPoolButton.m_93666_(viewPoolLabel());
        }
        if (refreshButton != null) {
            refreshButton.f_93623_ = hasSnapshot && !hidingMode && !pending && !refreshPending;
            refreshButton.m_93666_(refreshLabel());
        }
        if (manageButton != null) {
            manageButton.f_93623_ = canEdit && !pending && !refreshPending;
        }
        if (otherButton != null) {
            otherButton.f_93623_ = canEdit && !pending && !refreshPending;
        }
        if (pagePrevButton != null) {
            // Previous is enabled only past the first page, and Next only before the last.
            pagePrevButton.f_93623_ = page > 0;
        }
        if (pageNextButton != null) {
            pageNextButton.f_93623_ = page < pageCount() - 1;
        }
    }

    private Component selectAllLabel() {
        return Component.m_237115_(view == View.CURRENT_POOL ? "rsl.pool.select_all_remove" : "rsl.pool.select_all");
    }

    /**
     * Falls back to the raw id when it does not parse or is not a registered block, so every id
     * gets some name.
     */
    private String nameFor(String id) {
        ResourceLocation identifier = ResourceLocation.m_135820_(id);
        if (identifier == null || !ForgeRegistries.BLOCKS.containsKey(identifier)) {
            return id;
        }
        Block block = ForgeRegistries.BLOCKS.getValue(identifier);
        return block == null ? id : block.m_49954_().getString();
    }

    /** Reads the custom name of a container entry's NBT, "" when it has none. */
    private String containerName(PoolEntry entry) {
        if (entry == null || !entry.hasNbt()) {
            return "";
        }
        // decode may return null, which is treated the same as a missing CustomName.
        CompoundTag tag = NbtPayload.decode(entry.nbt);
        if (tag == null || !tag.m_128441_("CustomName")) {
            return "";
        }
        String raw = tag.m_128461_("CustomName");
        try {
            // The stored name is parsed as serialized text; when parsing throws, the raw stored
            // string is shown instead.
            return Component.Serializer.m_130701_(raw).getString();
        } catch (Exception e) {
            return raw;
        }
    }

    /**
     * The hidden browser lists the hidden file itself, while the other two views take the snapshot
     * list and drop the hidden ids.
     */
    private List<String> currentSourceIds() {
        if (snapshot == null) {
            return List.of();
        }
        if (view == View.HIDDEN) {
            return hiddenFile == null ? List.of() : hiddenFile.blocks().list();
        }
        List<String> base = view == View.CURRENT_POOL ? snapshot.poolIds : snapshot.allBlockIds;
        return hiddenFile == null ? base : hiddenFile.blocks().filterVisible(base);
    }

    private void rebuildFiltered() {
        filtered.clear();
        nbtIndex.clear();
        if (snapshot == null) {
            return;
        }
        // The query is trimmed and lower-cased with Locale.ROOT, so " Oak " becomes "oak" and
        // matches "minecraft:oak_log" by its id.
        String search = query.trim().toLowerCase(Locale.ROOT);
        for (String id : currentSourceIds()) {
            if (search.isEmpty()) {
                filtered.add(id);
                continue;
            }
            String name = displayNames.getOrDefault(id, id).toLowerCase(Locale.ROOT);
            if (id.toLowerCase(Locale.ROOT).contains(search) || name.contains(search)) {
                filtered.add(id);
            }
        }
        // NBT container entries are listed in every view except the hidden browser.
        if (view != View.HIDDEN && snapshot.nbtPool != null) {
            for (PoolEntry entry : snapshot.nbtPool) {
                String id = entry.normalizedId();
                // NBT entries are checked against the hidden file by their normalized block id, so
                // hiding a block also hides its container entries.
                if (hiddenFile != null && hiddenFile.blocks().isHidden(id)) {
                    continue;
                }
                if (!search.isEmpty()) {
                    String name = displayNames.getOrDefault(id, id).toLowerCase(Locale.ROOT);
                    if (!(id.toLowerCase(Locale.ROOT).contains(search) || name.contains(search))) {
                        continue;
                    }
                }
                // NBT keys share the filtered list with plain ids; putIfAbsent keeps the first
                // entry for a key, so duplicates in the snapshot occupy a single cell.
                String key = entry.key();
                if (nbtIndex.putIfAbsent(key, entry) == null) {
                    filtered.add(key);
                }
            }
        }
        // The list may have shrunk, so the page is pulled back into range.
        page = clampPage(page);
    }

    private int hiddenCount() {
        return hiddenFile == null ? 0 : hiddenFile.blocks().count();
    }

    /**
     * Totals leave out hidden ids so that they match what the grid can show.
     */
    private int visibleCount(List<String> ids) {
        int count = 0;
        for (String id : ids) {
            if (hiddenFile == null || !hiddenFile.blocks().isHidden(id)) {
                count++;
            }
        }
        return count;
    }

    private Component countText() {
        MutableComponent text;
        if (view == View.HIDDEN) {
            text = Component.m_237110_("rsl.pool.count_hidden", filtered.size(), hiddenCount());
        } else {
            int total = view == View.CURRENT_POOL ? visibleCount(snapshot.poolIds) : visibleCount(snapshot.allBlockIds);
            String key = view == View.CURRENT_POOL ? "rsl.pool.count_pool" : "rsl.pool.count";
            // The selection count adds plain and NBT selections together.
            text = Component.m_237110_(key, filtered.size(), total, selected.size() + nbtSelected.size());
        }
        if (hiddenFile != null && !hiddenFile.name().isEmpty()) {
            text.m_130946_(" \u00b7 " + hiddenFile.name());
        }
        return text;
    }

    private int pageCount() {
        // Ceiling division with a floor of one page: 45 ids at pageSize 20 give (45 + 19) / 20 = 3
        // pages, and an empty list still gives 1.
        return Math.max(1, (filtered.size() + layout.pageSize - 1) / layout.pageSize);
    }

    private int clampPage(int value) {
        // With 3 pages, a value of 5 becomes 2 and -1 becomes 0.
        return Math.max(0, Math.min(value, pageCount() - 1));
    }

    private void changePage(int delta) {
        page = clampPage(page + delta);
        updateControls();
    }

    /**
     * Selects every filtered plain id across all pages, not just the page on screen.
     */
    private void selectAllFiltered() {
        if (!canEditPool() || view == View.HIDDEN || hidingMode) {
            return;
        }
        for (String id : filtered) {
            // NBT containers are inventory removals only; never silently added as plain blocks.
            if (!nbtIndex.containsKey(id)) {
                selected.add(id);
            }
        }
        confirmRemoveAll = false;
        updateControls();
    }

    private void clearSelection() {
        if (hidingMode) {
            hiddenSelection.clear();
        } else {
            selected.clear();
            nbtSelected.clear();
        }
        confirmRemoveAll = false;
        updateControls();
    }

    /**
     * Clears all three selection sets and the removal confirmation, and goes back to the first
     * page; callers rebuild the list afterwards.
     */
    private void resetViewState() {
        selected.clear();
        hiddenSelection.clear();
        nbtSelected.clear();
        confirmRemoveAll = false;
        page = 0;
    }

    private void apply() {
        if (!canEditPool() || view == View.HIDDEN || hidingMode || pending) {
            return;
        }
        // Plain selections go to PoolSelection.diff together with the current pool ids to produce
        // the add and remove lists.
        PoolSelection.Diff diff = PoolSelection.diff(selected, snapshot.poolIds);
        List<String> removeNbt = new ArrayList<>();
        if (snapshot.nbtPool != null && !snapshot.nbtPool.isEmpty()) {
            // NBT keys are collected in snapshot order, so a key still marked after it has left
            // the snapshot is not sent.
            for (PoolEntry entry : snapshot.nbtPool) {
                if (nbtSelected.contains(entry.key())) {
                    removeNbt.add(entry.key());
                }
            }
        }
        if (diff.isEmpty() && removeNbt.isEmpty()) {
            confirmRemoveAll = false;
            setStatus(Component.m_237115_("rsl.pool.no_changes").getString(), 0xFFAA55);
            return;
        }
        // Emptying the whole block pool needs a second Apply to confirm; skipped when NBT entries are removed too.
        if (removeNbt.isEmpty()
                && PoolSelection.removesWholePool(diff, snapshot.poolIds) && !confirmRemoveAll) {
            confirmRemoveAll = true;
            setStatus(Component.m_237110_("rsl.pool.confirm_remove_all", diff.remove().size()).getString(), 0xFFAA55);
            return;
        }
        confirmRemoveAll = false;
        // pending is set and the buttons are disabled before sending, so a second Apply cannot go
        // out before onResult clears the flag.
        pending = true;
        updateControls();
        // The removal count shown includes the NBT entries as well as the plain removals.
        setStatus(Component.m_237110_("rsl.pool.pending", diff.add().size(), diff.remove().size() + removeNbt.size()).getString(), 0xFFAA55);
        BlockPoolClientNetwork.sendMutation(diff.add(), diff.remove(), removeNbt);
    }

    /**
     * Clears every in-flight flag, including refreshPending, since a result ends any wait.
     */
    private void onResult(PoolMutationResult result) {
        pending = false;
        refreshPending = false;
        refreshLoadFailed = false;
        confirmRemoveAll = false;
        // A permission refusal closes the screen rather than showing a message.
        if ("rsl.pool.no_permission".equals(result.messageKey)) {
            m_7379_();
            return;
        }
        // Selections are cleared only on success; after a failure they stay so the user can adjust
        // them and apply again.
        if (result.success) {
            ClientSounds.play(SoundEvents.f_12216_.m_203334_(), 0.6f, 1.4f);
            selected.clear();
            nbtSelected.clear();
            setStatus(Component.m_237115_("rsl.pool.saved").getString(), 0x55FF55);
        } else {
            ClientSounds.play(SoundEvents.f_12507_, 0.6f, 1.0f);
            String base = Component.m_237115_(result.messageKey).getString();
            if (!result.failedIds.isEmpty()) {
                // Failed ids are appended to the message, for example the message followed by "
                // minecraft:stone, minecraft:dirt".
                base = base + " " + String.join(", ", result.failedIds);
            }
            setStatus(base, 0xFF5555);
        }
        updateControls();
    }

    private void setStatus(String message, int color) {
        setStatus(message, color, 5000);
    }

    private void setStatus(String message, int color, long durationMs) {
        statusMessage = message == null ? "" : message;
        statusColor = color;
        // Negative durations are clamped to zero, which makes the message expire immediately.
        statusUntil = System.currentTimeMillis() + Math.max(0L, durationMs);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The refresh timeout is checked here because this method runs each time the screen draws.
        if (refreshPending && System.currentTimeMillis() > refreshDeadline) {
            refreshPending = false;
            refreshLoadFailed = false;
            setStatus(Component.m_237115_("rsl.pool.refresh_timeout").getString(), 0xFFAA55, 3000);
            updateControls();
        }
        this.m_280273_(graphics);
        // Fill colours are ARGB with alpha in the top byte, so 0x55101010 is a translucent dark
        // panel.
        graphics.m_280509_(4, 4, this.f_96543_ - 4, this.f_96544_ - 4, 0x55101010);
        graphics.m_280509_(4, 4, this.f_96543_ - 4, 72, 0x66101010);
        if (layout != null) {
            graphics.m_280509_(4, layout.action2Y - 8, this.f_96543_ - 4, this.f_96544_ - 4, 0x77101010);
            graphics.m_280509_(4, layout.action2Y - 9, this.f_96543_ - 4, layout.action2Y - 8, 0x33FFFFFF);
        }
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, PoolLayout.TITLE_Y, 0xFFFFD166);
        if (snapshot != null && layout != null) {
            // Text is cut to the screen width minus 24 pixels so long counts do not run off the
            // sides.
            graphics.m_280653_(this.f_96547_, trim(countText(), this.f_96543_ - 24), this.f_96543_ / 2, PoolLayout.STATUS_Y, 0xA0A0A0);
        }
        if (!statusMessage.isEmpty() && System.currentTimeMillis() < statusUntil) {
            graphics.m_280653_(this.f_96547_, trim(Component.m_237113_(statusMessage), this.f_96543_ - 24), this.f_96543_ / 2, PoolLayout.MESSAGE_Y, statusColor);
        }
        // The grid is drawn before the super call, so anything the super call draws lies on top;
        // the page label is drawn after it.
        renderGrid(graphics, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        if (layout != null) {
            Component pageText = Component.m_237110_("rsl.pool.page", page + 1, pageCount());
            graphics.m_280653_(this.f_96547_, pageText, layout.pageLabelX, layout.pageY + 6, 0xAAAAAA);
        }
    }

    private Component trim(Component text, int maxWidth) {
        // Cuts the plain string to a pixel width, so any styling on the input is lost.
        return Component.m_237113_(this.f_96547_.m_92834_(text.getString(), maxWidth));
    }

    private void renderGrid(GuiGraphics graphics, int mouseX, int mouseY) {
        if (snapshot == null || layout == null) {
            return;
        }
        graphics.m_280509_(layout.gridLeft - 4, layout.gridTop - 4, layout.gridLeft + layout.gridWidth + 4, layout.gridTop + layout.gridHeight + 4, 0x44202020);
        long now = System.currentTimeMillis();
        // pulse runs from 0 to 1 along a sine curve with a period of about 1131 ms (2π × 180).
        float pulse = (float) ((Math.sin(now / 180.0) + 1.0) / 2.0);
        String hoveredId = null;
        int hoveredX = 0;
        int hoveredY = 0;
        for (int row = 0; row < layout.rows; row++) {
            for (int col = 0; col < layout.columns; col++) {
                // The break ends only the current row, but every later row also breaks on its
                // first cell because the index only grows.
                int index = page * layout.pageSize + row * layout.columns + col;
                if (index >= filtered.size()) {
                    break;
                }
                String id = filtered.get(index);
                PoolEntry nbtEntry = nbtIndex.get(id);
                String displayId = nbtEntry != null ? nbtEntry.normalizedId() : id;
                int x = layout.gridLeft + col * (layout.cell + PoolLayout.GAP);
                int y = layout.gridTop + row * (layout.cell + PoolLayout.GAP);
                int cellSize = layout.cell;
                boolean isSelected = nbtEntry != null ? nbtSelected.contains(id) : selected.contains(id);
                boolean isMarked = hiddenSelection.contains(id);
                boolean isHovered = mouseX >= x && mouseX < x + cellSize && mouseY >= y && mouseY < y + cellSize;
                // NBT entries always count as in the pool, so a selected one is coloured red like
                // any other removal.
                boolean inPool = nbtEntry != null || snapshot.poolIds.contains(id);
                // Colours take precedence in the order marked, then selected (red when in the
                // pool, green when not), then the plain cell.
                int fill = isMarked
                        ? 0x66FF9900
                        : isSelected
                        ? (inPool ? 0x55A53A3A : 0x553AA55A)
                        : 0x55202020;
                graphics.m_280509_(x, y, x + cellSize, y + cellSize, fill);
                if (isHovered && !isMarked && !isSelected) {
                    // The hover glow alpha runs from 0x20 to 0x58 as pulse moves from 0 to 1.
                    int glowAlpha = 0x20 + (int) (0x38 * pulse);
                    graphics.m_280509_(x - 1, y - 1, x + cellSize + 1, y + cellSize + 1, (glowAlpha << 24) | 0x9fd8ff);
                }
                // A hovered icon lifts by 1 to 3 pixels with the pulse.
                int lift = isHovered ? -1 - Math.round(pulse * 2) : 0;
                // The 16-pixel icon is centred in the cell; with a 20-pixel cell it sits 2 pixels
                // in from each edge.
                drawIcon(graphics, displayId, x + (cellSize - 16) / 2, y + (cellSize - 16) / 2 + lift);
                if (nbtEntry != null) {
                    // Top-left badge plus an outline mark container entries.
                    graphics.m_280509_(x + 1, y + 1, x + 5, y + 5, 0xFFE8B14C);
                    graphics.m_280637_(x, y, cellSize, cellSize, 0xFFB07A2E);
                }
                if (isMarked || isSelected || isHovered) {
                    int border = isMarked
                            ? 0xFFFFAA00
                            : isSelected
                            ? (inPool ? 0xFFFF6666 : 0xFF66FF66)
                            : ((128 + (int) (127 * pulse)) << 24) | 0xe8f4ff;
                    graphics.m_280509_(x, y, x + cellSize, y + 1, border);
                    graphics.m_280509_(x, y + cellSize - 1, x + cellSize, y + cellSize, border);
                    graphics.m_280509_(x, y, x + 1, y + cellSize, border);
                    graphics.m_280509_(x + cellSize - 1, y, x + cellSize, y + cellSize, border);
                }
                if (isHovered) {
                    hoveredId = id;
                    hoveredX = mouseX;
                    hoveredY = mouseY;
                }
            }
        }
        // The tooltip is drawn after the loop so that it lies over every cell.
        if (hoveredId != null) {
            String tooltipKey = view == View.HIDDEN
                    ? "rsl.pool.hidden_tooltip"
                    : (hidingMode ? "rsl.pool.hide_tooltip" : "rsl.pool.tooltip");
            PoolEntry hoveredEntry = nbtIndex.get(hoveredId);
            List<Component> lines = new ArrayList<>();
            String shownId = hoveredEntry != null ? hoveredEntry.normalizedId() : hoveredId;
            lines.add(Component.m_237113_(displayNames.getOrDefault(shownId, shownId)));
            if (hoveredEntry != null) {
                String containerName = containerName(hoveredEntry);
                lines.add(Component.m_237113_(shownId));
                if (!containerName.isEmpty()) {
                    lines.add(Component.m_237110_("rsl.pool.nbt_name", containerName));
                }
                lines.add(Component.m_237115_("rsl.pool.nbt_tooltip"));
            } else {
                lines.add(Component.m_237113_(hoveredId));
            }
            lines.add(Component.m_237115_(tooltipKey));
            graphics.m_280666_(this.f_96547_, lines, hoveredX, hoveredY);
        }
    }

    private void drawIcon(GuiGraphics graphics, String id, int x, int y) {
        ResourceLocation identifier = ResourceLocation.m_135820_(id);
        if (identifier == null || !ForgeRegistries.BLOCKS.containsKey(identifier)) {
            return;
        }
        Block block = ForgeRegistries.BLOCKS.getValue(identifier);
        if (block == null) {
            return;
        }
        ItemStack stack = new ItemStack(block.m_5456_());
        if (stack.m_41619_()) {
            // A block whose stack reports m_41619_ gets a square coloured from the id's hash;
            // masking each channel to 0x7F keeps it dark, and the top byte is forced opaque.
            int color = 0xFF000000 | (id.hashCode() & 0x7F7F7F);
            graphics.m_280509_(x + 3, y + 3, x + 15, y + 15, color);
            return;
        }
        graphics.m_280480_(stack, x, y);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 is handled here; other buttons, a missing layout or a missing snapshot go
        // straight to the super call.
        if (button != 0 || layout == null || snapshot == null) {
            return super.m_6375_(mouseX, mouseY, button);
        }
        int step = layout.cell + PoolLayout.GAP;
        // The cast truncates toward zero, so points just left of or above the grid would give
        // column or row 0; the explicit gridLeft and gridTop checks below exclude them. With
        // gridLeft 40, cell 18 and GAP 2, the step is 20, and x = 85 gives column 2.
        int col = (int) ((mouseX - layout.gridLeft) / step);
        int row = (int) ((mouseY - layout.gridTop) / step);
        if (mouseX < layout.gridLeft || mouseY < layout.gridTop || col < 0 || col >= layout.columns || row < 0 || row >= layout.rows) {
            return super.m_6375_(mouseX, mouseY, button);
        }
        int index = page * layout.pageSize + row * layout.columns + col;
        if (index >= filtered.size()) {
            return super.m_6375_(mouseX, mouseY, button);
        }
        // The click sound plays for any click that lands on a filled cell, even when nothing
        // changes.
        ClientSounds.play(SoundEvents.f_12215_.m_203334_(), 0.25f, 1.4f);
        String id = filtered.get(index);
        // NBT cells toggle their removal mark in whichever view lists them, including during hide
        // mode.
        if (nbtIndex.containsKey(id)) {
            if (!canEditPool() || pending) {
                return true;
            }
            // remove returns false when the id was not present, so this pair toggles membership.
            if (!nbtSelected.remove(id)) {
                nbtSelected.add(id);
            }
            confirmRemoveAll = false;
            updateControls();
            return true;
        }
        if (view == View.HIDDEN) {
            if (canEditPool() && !pending) {
                unhide(id);
            }
            return true;
        }
        if (hidingMode) {
            if (canEditPool() && !pending) {
                if (!hiddenSelection.remove(id)) {
                    hiddenSelection.add(id);
                }
                updateControls();
            }
            return true;
        }
        // A read-only or pending state passes the click on rather than consuming it.
        if (!canEditPool() || pending) {
            return super.m_6375_(mouseX, mouseY, button);
        }
        if (!selected.remove(id)) {
            selected.add(id);
        }
        confirmRemoveAll = false;
        updateControls();
        return true;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double amount) {
        if (layout != null && pageCount() > 1) {
            // The sign is negated, so a positive scroll amount moves back one page and a negative
            // one moves forward.
            changePage(-(int) Math.signum(amount));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, amount);
    }

    @Override
    public void m_7379_() {
        if (openedSound) {
            ClientSounds.play(SoundEvents.f_11747_, 0.5f, 1.0f);
        }
        // Handlers are cleared so network replies arriving after the close do not reach this
        // screen.
        BlockPoolClientNetwork.setHandlers(null, null);
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
