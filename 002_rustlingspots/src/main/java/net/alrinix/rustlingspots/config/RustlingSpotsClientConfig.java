/*
 * Holds the client display settings in the global VISUALS object, which is read from and written
 * to rustlingspots-client.json through RustlingSpotsConfigIO.
 */
package net.alrinix.rustlingspots.config;

import java.nio.file.Path;

public final class RustlingSpotsClientConfig {
    private static final Path PATH = RustlingSpotsConfigIO.configPath("rustlingspots-client.json");

    public static Visuals VISUALS = Visuals.defaults();

    private RustlingSpotsClientConfig() {
    }

    public static void load() {
        // Fresh defaults are passed to the loader as the fallback, and the save right after writes
        // the file again from the object just loaded.
        VISUALS = RustlingSpotsConfigIO.load(PATH, Visuals.defaults(), Visuals.class);
        save();
    }

    public static void save() {
        RustlingSpotsConfigIO.save(PATH, VISUALS);
    }

    public static final class Visuals {
        public double shadow_opacity = 0.6D;
        public double water_shadow_opacity = 0.35D;
        public boolean show_pokemon_messages = true;
        public boolean show_loot_messages = true;
        public boolean show_empty_spot_messages = true;

        public static Visuals defaults() {
            return new Visuals();
        }
    }
}
