// Stand-in for Cloth Config's field builders: the value, default, bounds, error suppliers and save consumer of an entry.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;

/**
 * One class serves every field kind here, where Cloth Config has a builder per kind.
 */
public final class FieldBuilder<T> {
    private final class_2561 name;
    private final T value;
    private final Function<String, T> reader;
    private T defaultValue;
    private T min;
    private T max;
    private Consumer<T> saveConsumer;
    private Function<T, Optional<class_2561>> errorSupplier = value -> Optional.empty();
    private Function<String, Optional<class_2561>> cellErrorSupplier = cell -> Optional.empty();
    private boolean expanded;

    public FieldBuilder(class_2561 name, T value, Function<String, T> reader) {
        this.name = name;
        this.value = value;
        this.reader = reader;
    }

    public FieldBuilder<T> setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public FieldBuilder<T> setMin(T min) {
        this.min = min;
        return this;
    }

    public FieldBuilder<T> setMax(T max) {
        this.max = max;
        return this;
    }

    public FieldBuilder<T> setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    public FieldBuilder<T> setErrorSupplier(Function<T, Optional<class_2561>> errorSupplier) {
        this.errorSupplier = errorSupplier;
        return this;
    }

    public FieldBuilder<T> setCellErrorSupplier(Function<String, Optional<class_2561>> cellErrorSupplier) {
        this.cellErrorSupplier = cellErrorSupplier;
        return this;
    }

    public FieldBuilder<T> setExpanded(boolean expanded) {
        this.expanded = expanded;
        return this;
    }

    /**
     * The default value and expanded flag are left out of the entry, whereas Cloth Config keeps
     * the default for its reset button.
     */
    public AbstractConfigListEntry<T> build() {
        return new AbstractConfigListEntry<>(this.name, this.value, this.reader, this.min, this.max,
                this.errorSupplier, this.cellErrorSupplier, this.saveConsumer);
    }
}
