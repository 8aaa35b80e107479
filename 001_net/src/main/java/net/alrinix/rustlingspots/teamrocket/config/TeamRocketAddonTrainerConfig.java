/*
 * Loads the addon's trainer definitions from a JSON config file, using a bundled default resource
 * both as the content passed to loadOrCreate and as a source of per-id fallback values. load reads
 * the file, repairs it in place through normalize, and compares JSON snapshots taken before and
 * after. When they differ it backs up the old file and logs the migration, then it writes the
 * result back and publishes it in DATA, which definitions returns. The nested classes are the
 * shape that is read and written.
 */
package net.alrinix.rustlingspots.teamrocket.config;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TeamRocketAddonTrainerConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger(TeamRocketAddonTrainerConfig.class);
    private static final String DEFAULT_RESOURCE = "/rustlingspots-teamrocket/defaults/trainers.json";
    private static final Path PATH = TeamRocketAddonConfigIO.configPath("rustlingspots-teamrocket/trainers.json");
    /**
     * Keys are matched after trimming and lower-casing in normalizeSpeciesId; the value replaces
     * the stored species id.
     */
    private static final Map<String, String> SPECIES_ID_MIGRATIONS = Map.of(
            "cobblemon:mime_jr", "cobblemon:mimejr",
            "cobblemon:mr_mime", "cobblemon:mrmime",
            "cobblemon:crowbat", "cobblemon:crobat");
    /**
     * Exact, case-sensitive profile ids that get a dedicated NPC class id; every other id maps to
     * FALLBACK_NPC_CLASS_ID.
     */
    private static final Map<String, String> INTERNAL_NPC_CLASS_IDS = Map.of(
            "jessie", "rustlingspots_teamrocket:jessie",
            "james", "rustlingspots_teamrocket:james",
            "team_rocket_grunt", "rustlingspots_teamrocket:team_rocket_grunt");
    private static final String FALLBACK_NPC_CLASS_ID = "cobblemon:standard";

    /**
     * Holds empty definitions until load runs and replaces it; definitions hands out this same
     * mutable instance, not a copy.
     */
    public static TrainerDefinitions DATA = TrainerDefinitions.empty();

    private TeamRocketAddonTrainerConfig() {}

    public static void load() {
        TrainerDefinitions defaults = defaults();
        TrainerDefinitions loaded = TeamRocketAddonConfigIO.loadOrCreate(PATH, defaults, TrainerDefinitions.class);
        // This snapshot must be taken before normalize, because normalize edits the loaded object
        // in place and returns it, so a later snapshot would always match.
        String before = TeamRocketAddonConfigIO.GSON.toJson(loaded);
        DATA = normalize(loaded, defaults);
        // Any difference in the JSON means normalization changed the contents, so the old file is
        // backed up first; a failed backup is only logged and loading goes on.
        if (!before.equals(TeamRocketAddonConfigIO.GSON.toJson(DATA))) {
            try {
                TeamRocketAddonConfigIO.backupForMigration(PATH);
            } catch (Exception exception) {
                LOGGER.warn("Failed to create Team Rocket trainer config migration backup at {}", PATH, exception);
            }
            LOGGER.info("Migrated Team Rocket trainer config at {}", PATH);
        }
        // The save runs on every load, changed or not; if it fails, DATA still holds the
        // normalized values in memory and the failure is only logged.
        try {
            TeamRocketAddonConfigIO.save(PATH, DATA);
        } catch (Exception exception) {
            LOGGER.warn("Failed to save normalized Team Rocket trainer config at {}", PATH, exception);
        }
    }

    public static TrainerDefinitions definitions() {
        return DATA;
    }

    public static TrainerDefinitions defaults() {
        return TeamRocketAddonConfigIO.loadResource(DEFAULT_RESOURCE, TrainerDefinitions.class, TrainerDefinitions.empty());
    }

    /**
     * Null or blank ids, and any id that does not match exactly (for example "Jessie" with a
     * capital), return cobblemon:standard.
     */
    public static String npcClassIdFor(String trainerProfileId) {
        if (trainerProfileId == null || trainerProfileId.isBlank()) {
            return FALLBACK_NPC_CLASS_ID;
        }
        return INTERNAL_NPC_CLASS_IDS.getOrDefault(trainerProfileId, FALLBACK_NPC_CLASS_ID);
    }

    /**
     * Lower-casing is used only for the lookup, and null passes through as null. With a migration
     * match, " Cobblemon:Mr_Mime " becomes cobblemon:mrmime. With no match the trimmed input keeps
     * its case, so " Cobblemon:Pikachu " becomes Cobblemon:Pikachu.
     */
    public static String normalizeSpeciesId(String speciesId) {
        if (speciesId == null) {
            return null;
        }
        String trimmed = speciesId.trim();
        String normalizedKey = trimmed.toLowerCase(Locale.ROOT);
        return SPECIES_ID_MIGRATIONS.getOrDefault(normalizedKey, trimmed);
    }

    /**
     * Mutates and returns the loaded object itself, or a new empty one when it is null, and always
     * forces config_version to 1.
     */
    private static TrainerDefinitions normalize(TrainerDefinitions loaded, TrainerDefinitions defaults) {
        TrainerDefinitions value = loaded != null ? loaded : TrainerDefinitions.empty();
        value.config_version = 1;
        if (value.trainers == null) {
            value.trainers = new ArrayList<>();
        }
        // Indexes default profiles by non-blank id; if two defaults share an id, the later one
        // wins.
        Map<String, TrainerProfile> defaultsById = new HashMap<>();
        if (defaults != null && defaults.trainers != null) {
            for (TrainerProfile profile : defaults.trainers) {
                if (profile != null && profile.id != null && !profile.id.isBlank()) {
                    defaultsById.put(profile.id, profile);
                }
            }
        }
        for (TrainerProfile profile : value.trainers) {
            // Null profiles, and null pool entries below, are skipped but stay in their lists.
            if (profile == null) {
                continue;
            }
            // Defaults are matched by exact id; a profile with no default counterpart gets an
            // empty display name and the single format.
            TrainerProfile defaultProfile = profile.id == null ? null : defaultsById.get(profile.id);
            if (profile.display_name == null || profile.display_name.isBlank()) {
                profile.display_name = defaultProfile == null ? "" : defaultProfile.display_name;
            }
            // Negative weights become 0, e.g. -3 becomes 0; zero and positive values are kept.
            profile.weight = Math.max(0, profile.weight);
            if (profile.allowed_battle_formats == null || profile.allowed_battle_formats.isEmpty()) {
                // The default's list is copied, so later edits to this profile's list leave the
                // defaults object unchanged.
                profile.allowed_battle_formats = defaultProfile == null || defaultProfile.allowed_battle_formats == null
                        ? new ArrayList<>(List.of("single"))
                        : new ArrayList<>(defaultProfile.allowed_battle_formats);
            }
            if (profile.pokemon_pool == null) {
                profile.pokemon_pool = new ArrayList<>();
            }
            for (PokemonPoolEntry entry : profile.pokemon_pool) {
                if (entry == null) {
                    continue;
                }
                entry.species = normalizeSpeciesId(entry.species);
                entry.weight = Math.max(0, entry.weight);
                // Levels below 1, including 0 and negatives, are raised to 1.
                entry.min_trainer_level = Math.max(1, entry.min_trainer_level);
            }
        }
        return value;
    }

    public static final class TrainerDefinitions {
        public int config_version = 1;
        public List<TrainerProfile> trainers = new ArrayList<>();

        public static TrainerDefinitions empty() {
            return new TrainerDefinitions();
        }
    }

    public static final class TrainerProfile {
        public String id = "";
        public String display_name = "";
        public boolean enabled = true;
        public int weight = 1;
        public List<String> allowed_battle_formats = new ArrayList<>(List.of("single"));
        public boolean allow_duplicate_species = true;
        public List<PokemonPoolEntry> pokemon_pool = new ArrayList<>();
    }

    public static final class PokemonPoolEntry {
        public String species = "";
        public int weight = 1;
        public int min_trainer_level = 1;
        public boolean enabled = true;
    }
}
