// Stand-in for Cloth Config's ConfigCategory: a named tab of entries.
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;

/**
 * A final class here, while Cloth Config's ConfigCategory is an interface.
 */
public final class ConfigCategory {
    private final class_2561 name;
    private final List<AbstractConfigListEntry<?>> entries = new ArrayList<>();

    ConfigCategory(class_2561 name) {
        this.name = name;
    }

    public ConfigCategory addEntry(AbstractConfigListEntry<?> entry) {
        this.entries.add(entry);
        return this;
    }

    public class_2561 getName() {
        return this.name;
    }

    public List<AbstractConfigListEntry<?>> getEntries() {
        return this.entries;
    }
}
