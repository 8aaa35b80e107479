// Stand-in for Cloth Config's ConfigEntryBuilder: starts the builders of the field kinds the project uses. Each kind
// knows how to read what is typed into it.
package me.shedaniel.clothconfig2.api;

import java.util.Arrays;
import java.util.List;

import me.shedaniel.clothconfig2.impl.builders.FieldBuilder;
import net.minecraft.class_2561;

public final class ConfigEntryBuilder {
    ConfigEntryBuilder() {
    }

    public FieldBuilder<Void> startTextDescription(class_2561 text) {
        return new FieldBuilder<>(text, null, null);
    }

    public FieldBuilder<Boolean> startBooleanToggle(class_2561 name, boolean value) {
        return new FieldBuilder<>(name, value, typed -> switch (typed) {
            case "true" -> true;
            case "false" -> false;
            default -> throw new IllegalArgumentException("Not true or false");
        });
    }

    public FieldBuilder<Integer> startIntField(class_2561 name, int value) {
        return new FieldBuilder<>(name, value, Integer::valueOf);
    }

    public FieldBuilder<Double> startDoubleField(class_2561 name, double value) {
        return new FieldBuilder<>(name, value, Double::valueOf);
    }

    public FieldBuilder<String> startStrField(class_2561 name, String value) {
        return new FieldBuilder<>(name, value, typed -> typed);
    }

    /** A list whose cells are typed one after another, separated by commas. */
    public FieldBuilder<List<String>> startStrList(class_2561 name, List<String> value) {
        return new FieldBuilder<>(name, value, typed -> typed.isBlank() ? List.of() : Arrays.stream(typed.split(",")).map(String::trim).toList());
    }
}
