// Stand-in for Cloth Config's config entries: what is shown and typed in one field, its error (unreadable input, out
// of bounds, or what its error suppliers say), and the save consumer that takes its value.
package me.shedaniel.clothconfig2.api;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.class_2561;

/**
 * In Cloth Config this class is abstract, with one subclass per field kind; this stub is a single
 * concrete class that reads typed text with a given reader and checks bounds by casting the value
 * to Comparable.
 */
public final class AbstractConfigListEntry<T> {
    private final class_2561 fieldName;
    private final Function<String, T> reader;
    private final T min;
    private final T max;
    private final Function<T, Optional<class_2561>> errorSupplier;
    private final Function<String, Optional<class_2561>> cellErrorSupplier;
    private final Consumer<T> saveConsumer;
    private T value;
    private String unreadable;

    public AbstractConfigListEntry(
            class_2561 fieldName,
            T value,
            Function<String, T> reader,
            T min,
            T max,
            Function<T, Optional<class_2561>> errorSupplier,
            Function<String, Optional<class_2561>> cellErrorSupplier,
            Consumer<T> saveConsumer) {
        this.fieldName = fieldName;
        this.value = value;
        this.reader = reader;
        this.min = min;
        this.max = max;
        this.errorSupplier = errorSupplier;
        this.cellErrorSupplier = cellErrorSupplier;
        this.saveConsumer = saveConsumer;
    }

    public class_2561 getFieldName() {
        return this.fieldName;
    }

    public T getValue() {
        return this.value;
    }

    /** Whether the entry holds a value at all (a text description does not). */
    public boolean isEditable() {
        return this.reader != null;
    }

    /** Types text into the field, as a player would. */
    public void type(String text) {
        try {
            this.value = this.reader.apply(text.trim());
            this.unreadable = null;
        } catch (RuntimeException exception) {
            this.unreadable = text;
        }
    }

    @SuppressWarnings("unchecked")
    public Optional<class_2561> getError() {
        if (this.unreadable != null) {
            return Optional.of(class_2561.method_43470("Invalid value: " + this.unreadable));
        }
        if (this.min != null && ((Comparable<T>) this.value).compareTo(this.min) < 0) {
            return Optional.of(class_2561.method_43470("Value too small! (min: " + this.min + ")"));
        }
        if (this.max != null && ((Comparable<T>) this.value).compareTo(this.max) > 0) {
            return Optional.of(class_2561.method_43470("Value too large! (max: " + this.max + ")"));
        }
        if (this.value instanceof List<?> cells) {
            for (Object cell : cells) {
                Optional<class_2561> cellError = this.cellErrorSupplier.apply((String) cell);
                if (cellError.isPresent()) {
                    return cellError;
                }
            }
        }
        return this.value == null ? Optional.empty() : this.errorSupplier.apply(this.value);
    }

    public void save() {
        if (this.saveConsumer != null) {
            this.saveConsumer.accept(this.value);
        }
    }
}
