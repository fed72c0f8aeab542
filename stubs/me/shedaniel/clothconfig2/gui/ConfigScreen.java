/*
 * Stand-in of the config-screen library's screen (me.shedaniel.clothconfig2.gui), built by
 * ConfigBuilder.build(): the title, each category's name, and per entry its name and one edit box
 * holding the entry's value as text (the entry's tooltip shows while the box is hovered), then Save
 * and Cancel. Save parses every box first; if one is invalid nothing is saved, the screen stays
 * open and a red error line names the entry. Otherwise each entry gets its value and runs its save
 * consumer, then the saving runnable runs, then the parent screen is opened again. Cancel and
 * Escape return to the parent without saving.
 */
package me.shedaniel.clothconfig2.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ConfigScreen extends Screen {
    private static final int ROW = 24;
    private static final int BOX_WIDTH = 140;

    private final Screen parent;
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;
    /** Typed text per entry, kept when the screen is initialised again. */
    private final Map<AbstractConfigListEntry<?>, String> texts = new HashMap<>();
    private final List<AbstractConfigListEntry<?>> entries = new ArrayList<>();
    private final List<EditBox> boxes = new ArrayList<>();
    private final List<Label> labels = new ArrayList<>();
    private String error = "";

    private record Label(Component text, int x, int y) {
    }

    public ConfigScreen(Component title, Screen parent, List<ConfigCategory> categories, Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.categories = categories;
        this.savingRunnable = savingRunnable;
    }

    @Override
    protected void m_7856_() {
        entries.clear();
        boxes.clear();
        labels.clear();
        final int boxX = this.f_96543_ - 20 - BOX_WIDTH;
        int y = 30;
        for (ConfigCategory category : categories) {
            labels.add(new Label(category.getCategoryKey(), 20, y));
            y += 14;
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                labels.add(new Label(entry.getFieldName(), 28, y + 6));
                final EditBox box = new EditBox(this.f_96547_, boxX, y, BOX_WIDTH, 20, entry.getFieldName());
                box.m_94144_(texts.getOrDefault(entry, formatted(entry)));
                box.m_94151_(text -> texts.put(entry, text));
                this.m_142416_(box);
                entries.add(entry);
                boxes.add(box);
                y += ROW;
            }
        }
        final int buttonY = this.f_96544_ - 30;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Save"), b -> save())
                .m_252987_(this.f_96543_ / 2 - 105, buttonY, 100, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Cancel"), b -> this.m_7379_())
                .m_252987_(this.f_96543_ / 2 + 5, buttonY, 100, 20).m_253136_());
    }

    private static <T> String formatted(AbstractConfigListEntry<T> entry) {
        return entry.format(entry.getValue());
    }

    private static <T> void commit(AbstractConfigListEntry<T> entry, String text) {
        entry.setValue(entry.parse(text));
        entry.save();
    }

    private void save() {
        for (int i = 0; i < entries.size(); i++) {
            try {
                entries.get(i).parse(boxes.get(i).m_94155_());
            } catch (IllegalArgumentException e) {
                error = entries.get(i).getFieldName().getString() + ": " + e.getMessage();
                return;
            }
        }
        error = "";
        for (int i = 0; i < entries.size(); i++) {
            commit(entries.get(i), boxes.get(i).m_94155_());
        }
        if (savingRunnable != null) {
            savingRunnable.run();
        }
        this.f_96541_.m_91152_(parent);
    }

    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(parent);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 10, 0xFFFFFF);
        for (Label label : labels) {
            graphics.m_280430_(this.f_96547_, label.text(), label.x(), label.y(), 0xE0E0E0);
        }
        if (!error.isEmpty()) {
            graphics.m_280137_(this.f_96547_, error, this.f_96543_ / 2, this.f_96544_ - 48, 0xFF5555);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        for (int i = 0; i < boxes.size(); i++) {
            final List<Component> tooltip = entries.get(i).getTooltip();
            if (!tooltip.isEmpty() && boxes.get(i).isMouseOver(mouseX, mouseY)) {
                graphics.m_280666_(this.f_96547_, tooltip, mouseX, mouseY);
            }
        }
    }
}
