// Stand-in for Minecraft's Item (intermediary class_1792): an item of the item registry, named after its id.
package net.minecraft;

import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

public final class class_1792 {
    private final class_2960 id;

    class_1792(class_2960 id) {
        this.id = id;
    }

    /** The English name that the game's language file gives, made from the id ("gold_ingot" is "Gold Ingot"). */
    public class_2561 getName() {
        // A literal, where Minecraft gives a translatable text.
        return class_2561.method_43470(Arrays.stream(this.id.getPath().split("_"))
                .map(word -> word.substring(0, 1).toUpperCase(Locale.ROOT) + word.substring(1))
                .collect(Collectors.joining(" ")));
    }

    @Override
    public String toString() {
        return this.id.toString();
    }
}
