/*
 * Holds the general server settings, including a spawn rate for each family, in the global GENERAL
 * object. load fills that object from rustlingspots-server.json and then writes it back.
 * RustlingServerConfigSnapshot reads and writes these snake_case fields directly.
 */
package net.alrinix.rustlingspots.config;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RustlingSpotsServerConfig {
    private static final Path PATH = RustlingSpotsConfigIO.configPath("rustlingspots-server.json");

    public static General GENERAL = General.defaults();

    private RustlingSpotsServerConfig() {
    }

    public static void load() {
        // Like the other config classes, load replaces GENERAL with a new object instead of
        // updating the old one.
        GENERAL = RustlingSpotsConfigIO.load(PATH, General.defaults(), General.class);
        save();
    }

    public static void save() {
        RustlingSpotsConfigIO.save(PATH, GENERAL);
    }

    /**
     * The fields are public and mutable, and RustlingServerConfigSnapshot.applyAndSave writes into
     * them in place before save runs.
     */
    public static final class General {
        public boolean enabled = true;
        public boolean enable_logging = false;
        public int min_distance_between_spots = 24;
        public int spot_lifetime_ticks = 2400;
        public double interaction_radius = 2.5D;
        public double interaction_vertical_allowance = 2.0D;
        public int player_spot_radius = 48;
        public int max_spots_per_player = 4;
        public int max_spots_total = 64;
        public boolean allow_cobblemon_raid_den_dimensions = false;
        public double shiny_spot_chance = 0.01D;
        public boolean announce_shiny_finds_globally = true;
        public boolean enable_empty_spots = true;
        public double empty_spot_chance = 0.02D;
        public boolean enable_multiple_reward_rolls = false;
        public int min_reward_rolls = 1;
        public int max_reward_rolls = 3;
        public boolean allow_multiple_pokemon_per_spot = false;
        public double mixed_reward_spot_chance = 0.05D;
        // Keyed by the lower-case family name.
        public Map<String, Double> family_spawn_rates = defaultFamilySpawnRates();

        public static General defaults() {
            // Each call returns a separate instance with its own rate map.
            // RustlingServerConfigSnapshot.current can therefore read defaults() for fallback
            // rates without touching GENERAL.
            return new General();
        }

        /**
         * LinkedHashMap keeps the entries in the order inserted below. Each key must equal the
         * lower-cased name of a RustlingSpotFamily constant, or the snapshot will not match it to
         * a family.
         */
        private static Map<String, Double> defaultFamilySpawnRates() {
            Map<String, Double> rates = new LinkedHashMap<>();
            rates.put("grass", 1.0D);
            rates.put("sand", 1.0D);
            rates.put("water", 0.6D);
            rates.put("snow", 1.0D);
            rates.put("leaves", 0.7D);
            rates.put("cave", 1.0D);
            rates.put("netherflamme", 0.6D);
            rates.put("soulflame", 1.0D);
            rates.put("flying", 0.25D);
            return rates;
        }
    }
}
