// Stand-in for Cobblemon's PokemonProperties: a species id and a level, parsed from "cobblemon:ekans level=12".
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import net.minecraft.class_2960;

public final class PokemonProperties {
    public static final Companion Companion = new Companion();

    private final String species;
    private final int level;

    private PokemonProperties(String species, int level) {
        this.species = species;
        this.level = level;
    }

    public PokemonProperties copy() {
        return new PokemonProperties(this.species, this.level);
    }

    public Pokemon create() {
        Species resolved = PokemonSpecies.getByIdentifier(class_2960.method_60654(
                this.species.contains(":") ? this.species : "cobblemon:" + this.species));
        if (resolved == null) {
            throw new IllegalArgumentException("Unknown species " + this.species);
        }
        return new Pokemon(resolved, this.level);
    }

    public static final class Companion {
        private Companion() {
        }

        public PokemonProperties parse(String properties) {
            String species = null;
            int level = 1;
            for (String part : properties.trim().split("\\s+")) {
                if (part.startsWith("level=")) {
                    level = Math.max(1, Math.min(100, Integer.parseInt(part.substring("level=".length()))));
                } else if (!part.contains("=")) {
                    species = part;
                }
            }
            // Cobblemon's parse accepts text with no species, as partial properties.
            if (species == null) {
                throw new IllegalArgumentException("No species in " + properties);
            }
            return new PokemonProperties(species, level);
        }
    }
}
