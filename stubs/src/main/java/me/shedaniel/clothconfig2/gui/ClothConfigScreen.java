// Stand-in for Cloth Config's screen: its categories of entries. Saving is refused while any entry shows an error;
// otherwise every entry's save consumer runs, then the saving runnable.
package me.shedaniel.clothconfig2.gui;

import java.util.List;
import java.util.Optional;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import net.minecraft.class_2561;
import net.minecraft.class_437;

public final class ClothConfigScreen extends class_437 {
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;

    public ClothConfigScreen(class_2561 title, List<ConfigCategory> categories, Runnable savingRunnable) {
        super(title);
        this.categories = categories;
        this.savingRunnable = savingRunnable;
    }

    public List<ConfigCategory> getCategories() {
        return this.categories;
    }

    /** The first error that blocks saving, if any. */
    public Optional<class_2561> getError() {
        for (ConfigCategory category : this.categories) {
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                Optional<class_2561> error = entry.getError();
                if (error.isPresent()) {
                    return Optional.of(class_2561.method_43470(entry.getFieldName().getString() + ": " + error.get().getString()));
                }
            }
        }
        return Optional.empty();
    }

    public boolean save() {
        if (getError().isPresent()) {
            return false;
        }
        this.categories.forEach(category -> category.getEntries().forEach(AbstractConfigListEntry::save));
        this.savingRunnable.run();
        return true;
    }
}
