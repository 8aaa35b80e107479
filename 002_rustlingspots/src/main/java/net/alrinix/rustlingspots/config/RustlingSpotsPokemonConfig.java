/*
 * Holds the Pokémon encounter settings in the global POKEMON object, which is loaded from and
 * saved to rustlingspots-pokemon.json.
 */
package net.alrinix.rustlingspots.config;

import java.nio.file.Path;

public final class RustlingSpotsPokemonConfig {
    private static final Path PATH = RustlingSpotsConfigIO.configPath("rustlingspots-pokemon.json");

    public static Pokemon POKEMON = Pokemon.defaults();

    private RustlingSpotsPokemonConfig() {
    }

    public static void load() {
        // This assigns a new object, so a caller that kept the old POKEMON reference keeps stale
        // values. RustlingServerConfigSnapshot reads the field again on every call.
        POKEMON = RustlingSpotsConfigIO.load(PATH, Pokemon.defaults(), Pokemon.class);
        save();
    }

    public static void save() {
        RustlingSpotsConfigIO.save(PATH, POKEMON);
    }

    public static final class Pokemon {
        public boolean enable = true;
        public double encounter_chance = 0.5D;
        public double default_shiny_chance = 0.0005D;
        public int min_level = 5;
        public int max_level = 30;
        public boolean typed_spawn_rules = true;

        public static Pokemon defaults() {
            return new Pokemon();
        }
    }
}
