/*
 * Holds the live server config for the Team Rocket addon in the static DATA field and loads,
 * copies and saves it through TeamRocketAddonConfigIO. load reads or creates the JSON file, runs
 * Server.normalize to force values into valid ranges, and takes a migration backup if normalizing
 * changed anything. It then writes the result back. replace installs a normalized deep copy of a
 * caller's object. Readers get the current instance from server() or DATA directly, so that object
 * is shared rather than copied on each read.
 */
package net.alrinix.rustlingspots.teamrocket.config;

import com.google.gson.annotations.SerializedName;

import java.nio.file.Path;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TeamRocketAddonServerConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger(TeamRocketAddonServerConfig.class);

    /**
     * Starts at the defaults so reads before load see usable values; load and replace each assign
     * a new instance instead of changing the old one.
     */
    public static Server DATA = Server.defaults();

    private static final Path PATH = TeamRocketAddonConfigIO.configPath(
            "rustlingspots-teamrocket/rustlingspots-teamrocket-server.json"
    );

    private TeamRocketAddonServerConfig() {
    }

    public static void load() {
        Server loaded = TeamRocketAddonConfigIO.loadOrCreate(PATH, Server.defaults(), Server.class);
        // The JSON snapshot is taken before normalize because normalize changes the same object in
        // place, so comparing the objects afterwards would show no change.
        String before = TeamRocketAddonConfigIO.GSON.toJson(loaded);
        DATA = Server.normalize(loaded);
        if (!before.equals(TeamRocketAddonConfigIO.GSON.toJson(DATA))) {
            try {
                TeamRocketAddonConfigIO.backupForMigration(PATH);
            } catch (Exception exception) {
                LOGGER.warn("Failed to create Team Rocket server config migration backup at {}", PATH, exception);
            }
            LOGGER.info("Migrated Team Rocket server config values at {}", PATH);
        }
        // Always saves, even when nothing changed, so the file on disk matches the normalized
        // DATA.
        save();
    }

    /**
     * The copy keeps later edits to the caller's object out of DATA. normalize runs again on a
     * copy that copy already normalized, and the second run changes nothing.
     */
    public static void replace(Server data) {
        DATA = Server.normalize(copy(data));
    }

    public static void save() {
        try {
            TeamRocketAddonConfigIO.save(PATH, DATA);
        } catch (Exception exception) {
            LOGGER.warn("Failed to save Team Rocket server config at {}", PATH, exception);
        }
    }

    public static Server server() {
        return DATA;
    }

    /**
     * Deep-copies by serializing to JSON and reading it back, so the nested TrainerAi and reward
     * entries are new objects; a null source gives fresh defaults.
     */
    public static Server copy(Server source) {
        if (source == null) {
            return Server.defaults();
        }
        return Server.normalize(TeamRocketAddonConfigIO.GSON.fromJson(TeamRocketAddonConfigIO.GSON.toJson(source), Server.class));
    }

    public static final class Server {
        /**
         * Set to 3 by every normalize, whatever value the file holds.
         */
        public int config_version = 3;
        public boolean enabled = true;
        public double encounter_chance = 0.20D;
        /**
         * Gson also accepts the alternate older key when reading but writes only the primary name,
         * so a load followed by a save stores the value under the new key.
         */
        @SerializedName(value = "win_cooldown_seconds", alternate = "victory_cooldown_seconds")
        public long win_cooldown_seconds = 600L;
        @SerializedName(value = "loss_cooldown_seconds", alternate = "failure_cooldown_seconds")
        public long loss_cooldown_seconds = 1800L;
        @SerializedName(value = "disconnect_cooldown_seconds", alternate = "interruption_cooldown_seconds")
        public long disconnect_cooldown_seconds = 60L;
        @SerializedName(value = "leave_area_cooldown_seconds", alternate = "abandonment_cooldown_seconds")
        public long leave_area_cooldown_seconds = 120L;
        public double max_encounter_distance = 100.0D;
        /**
         * normalize keeps both battle weights non-negative but does not rescale them to any total.
         */
        @SerializedName(value = "single_battle_weight", alternate = "single_battle_chance")
        public double single_battle_weight = 0.85D;
        @SerializedName(value = "double_battle_weight", alternate = "double_battle_chance")
        public double double_battle_weight = 0.15D;
        public int competitive_level_gap = 20;
        public int trainer_level_penalty_min = 2;
        public int trainer_level_penalty_max = 6;
        public int trainer_team_level_variance = 5;
        @SerializedName(value = "trainer_level_min", alternate = "min_trainer_level")
        public int trainer_level_min = 5;
        @SerializedName(value = "trainer_level_max", alternate = "max_trainer_level")
        public int trainer_level_max = 100;
        public int min_trainer_party_size = 1;
        public int max_trainer_party_size = 4;
        public boolean allow_duplicate_trainer_species = true;
        public boolean debug_logging = false;
        @SerializedName(value = "trainer_ai", alternate = {"trainer_defaults", "trainer_identity"})
        public TrainerAi trainer_ai = TrainerAi.defaults();
        public List<RewardEntry> victory_reward_pool = RewardEntry.defaults();

        public static Server defaults() {
            return new Server();
        }

        /**
         * Changes and returns the given object rather than a copy; null gives new defaults.
         */
        public static Server normalize(Server source) {
            Server value = source == null ? defaults() : source;
            value.config_version = 3;
            value.encounter_chance = clamp(value.encounter_chance, 0.0D, 1.0D);
            value.win_cooldown_seconds = Math.max(0L, value.win_cooldown_seconds);
            value.loss_cooldown_seconds = Math.max(0L, value.loss_cooldown_seconds);
            value.disconnect_cooldown_seconds = Math.max(0L, value.disconnect_cooldown_seconds);
            value.leave_area_cooldown_seconds = Math.max(0L, value.leave_area_cooldown_seconds);
            value.max_encounter_distance = Math.max(1.0D, value.max_encounter_distance);
            value.single_battle_weight = Math.max(0.0D, value.single_battle_weight);
            value.double_battle_weight = Math.max(0.0D, value.double_battle_weight);
            value.competitive_level_gap = Math.max(0, value.competitive_level_gap);
            // The penalty bounds are only put in order; unlike the level bounds they are not
            // clamped to any range, so negative values stay.
            if (value.trainer_level_penalty_min > value.trainer_level_penalty_max) {
                int swap = value.trainer_level_penalty_min;
                value.trainer_level_penalty_min = value.trainer_level_penalty_max;
                value.trainer_level_penalty_max = swap;
            }
            value.trainer_team_level_variance = Math.max(0, value.trainer_team_level_variance);
            // Example: min 120 and max 50 swap to 50 and 120, then max is capped at 100, giving
            // 50..100; min 0 and max 0 become 1..1. This order of steps leaves 1 <= min <= max <=
            // 100.
            if (value.trainer_level_min > value.trainer_level_max) {
                int swap = value.trainer_level_min;
                value.trainer_level_min = value.trainer_level_max;
                value.trainer_level_max = swap;
            }
            value.trainer_level_min = Math.max(1, value.trainer_level_min);
            value.trainer_level_max = clamp(Math.max(value.trainer_level_min, value.trainer_level_max), 1, 100);
            value.trainer_level_min = clamp(value.trainer_level_min, 1, value.trainer_level_max);
            // Both sizes are clamped to 1..6 before the swap, so 8 and 0 become 6 and 1 and need
            // no swap, while 5 and 2 are swapped to 2 and 5.
            value.min_trainer_party_size = clamp(value.min_trainer_party_size, 1, 6);
            value.max_trainer_party_size = clamp(value.max_trainer_party_size, 1, 6);
            if (value.min_trainer_party_size > value.max_trainer_party_size) {
                int swap = value.min_trainer_party_size;
                value.min_trainer_party_size = value.max_trainer_party_size;
                value.max_trainer_party_size = swap;
            }
            if (value.trainer_ai == null) {
                value.trainer_ai = TrainerAi.defaults();
            }
            // Runs after a null trainer_ai has been replaced, so this line never reads a null
            // object.
            value.trainer_ai.skill = clamp(value.trainer_ai.skill, 0, 5);
            // A null pool becomes the default list; the entries inside a pool are not checked, so
            // their amounts and weights stay as read.
            if (value.victory_reward_pool == null) {
                value.victory_reward_pool = RewardEntry.defaults();
            }
            return value;
        }

        /**
         * When min exceeds max the result is min; the calls in normalize pass bounds already in
         * order.
         */
        private static int clamp(int value, int min, int max) {
            return Math.max(min, Math.min(max, value));
        }

        private static double clamp(double value, double min, double max) {
            return Math.max(min, Math.min(max, value));
        }
    }

    public static final class TrainerAi {
        /**
         * Older files that use npc_skill are read into this field too.
         */
        @SerializedName(value = "skill", alternate = "npc_skill")
        public int skill = 3;

        public static TrainerAi defaults() {
            return new TrainerAi();
        }
    }

    public static final class RewardEntry {
        public String item_id = "minecraft:gold_nugget";
        public int min_amount = 2;
        public int max_amount = 5;
        public int weight = 10;
        public boolean enabled = true;

        public RewardEntry() {
        }

        public RewardEntry(String itemId, int minAmount, int maxAmount, int weight) {
            this.item_id = itemId;
            this.min_amount = minAmount;
            this.max_amount = maxAmount;
            this.weight = weight;
        }

        /**
         * Builds four new entries in a new unmodifiable List.of on each call.
         */
        public static List<RewardEntry> defaults() {
            return List.of(
                    new RewardEntry("minecraft:gold_ingot", 2, 7, 10),
                    new RewardEntry("minecraft:emerald", 1, 5, 6),
                    new RewardEntry("minecraft:diamond", 1, 3, 3),
                    new RewardEntry("cobblemon:relic_coin", 2, 10, 7)
            );
        }
    }
}
