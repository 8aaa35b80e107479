// Stand-in for Cobblemon's Species: a species known by its id.
package com.cobblemon.mod.common.pokemon;

import java.util.Locale;

import net.minecraft.class_2960;

public final class Species {
    private final class_2960 resourceIdentifier;

    public Species(class_2960 resourceIdentifier) {
        this.resourceIdentifier = resourceIdentifier;
    }

    public String getName() {
        String path = this.resourceIdentifier.getPath();
        return path.substring(0, 1).toUpperCase(Locale.ROOT) + path.substring(1);
    }
}
