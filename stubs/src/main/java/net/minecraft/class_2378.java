// Stand-in for Minecraft's Registry (intermediary class_2378): entries by id.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public final class class_2378<T> {
    private final Map<class_2960, T> entries = new HashMap<>();

    public Optional<T> method_17966(class_2960 id) {
        return Optional.ofNullable(this.entries.get(id));
    }

    void register(class_2960 id, T entry) {
        this.entries.put(id, entry);
    }
}
