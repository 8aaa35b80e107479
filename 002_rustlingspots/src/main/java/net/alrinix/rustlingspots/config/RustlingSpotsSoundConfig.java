/*
 * Holds the volume settings in the global SOUNDS object, which is loaded from and saved to
 * rustlingspots-sounds.json.
 */
package net.alrinix.rustlingspots.config;

import java.nio.file.Path;

public final class RustlingSpotsSoundConfig {
    private static final Path PATH = RustlingSpotsConfigIO.configPath("rustlingspots-sounds.json");

    public static Sound SOUNDS = Sound.defaults();

    private RustlingSpotsSoundConfig() {
    }

    public static void load() {
        SOUNDS = RustlingSpotsConfigIO.load(PATH, Sound.defaults(), Sound.class);
        save();
    }

    public static void save() {
        RustlingSpotsConfigIO.save(PATH, SOUNDS);
    }

    public static final class Sound {
        public double ambient_volume = 0.6D;
        public double pokemon_spawn_volume = 1.0D;
        public double item_reward_volume = 1.0D;

        public static Sound defaults() {
            return new Sound();
        }

        /**
         * ambient_volume is not copied into RustlingServerConfigSnapshot, so the config packets
         * never carry it.
         */
        public double ambientVolume() {
            return this.ambient_volume;
        }
    }
}
