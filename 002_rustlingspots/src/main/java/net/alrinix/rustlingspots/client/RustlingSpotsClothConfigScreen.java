/*
 * Builds a Cloth Config screen with one client category and, when server editing is allowed, four
 * server categories; otherwise a single locked notice. Client entries write straight into
 * RustlingSpotsClientConfig.VISUALS. Server entries write into a Draft copied from the given
 * snapshot. On save, the saving runnable persists the client settings and, if server editing is
 * allowed, turns the Draft into a new snapshot for RustlingConfigClientState.saveServerConfig. The
 * Draft is the only state the server entries share, so their edits go nowhere until the whole
 * screen is saved.
 */
package net.alrinix.rustlingspots.client;

import java.util.EnumMap;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.alrinix.rustlingspots.config.RustlingServerConfigSnapshot;
import net.alrinix.rustlingspots.config.RustlingSpotsClientConfig;
import net.alrinix.rustlingspots.config.RustlingSpotsPokemonConfig;
import net.alrinix.rustlingspots.config.RustlingSpotsServerConfig;
import net.alrinix.rustlingspots.config.RustlingSpotsSoundConfig;
import net.alrinix.rustlingspots.spot.RustlingSpotFamily;
import net.minecraft.class_2561;
import net.minecraft.class_437;

public final class RustlingSpotsClothConfigScreen {
    private RustlingSpotsClothConfigScreen() {
    }

    /**
     * canEditServer picks which categories appear, and connected picks where saved server settings
     * go. RustlingConfigClientState.createScreen passes true for canEditServer whenever there is
     * no connection.
     */
    public static class_437 create(class_437 parent, RustlingServerConfigSnapshot snapshot, boolean canEditServer, boolean connected) {
        // Each screen gets its own Draft, so cancelling a screen leaves the snapshot and any other
        // screen untouched.
        Draft draft = new Draft(snapshot);
        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(class_2561.method_43471("config.rustlingspots.title"))
                .setDoesConfirmSave(true)
                .setTransparentBackground(true);
        ConfigEntryBuilder entries = builder.entryBuilder();
        addClientCategory(builder, entries);
        // Locked and editable modes are exclusive: a locked screen never builds the server
        // entries, so nothing can write into the Draft.
        if (canEditServer) {
            addGeneralCategory(builder, entries, draft);
            addPokemonCategory(builder, entries, draft);
            addRewardsCategory(builder, entries, draft);
            addFamilyCategory(builder, entries, draft);
        } else {
            // The locked notice sits under the plain server category key rather than the four
            // category keys used in editable mode.
            ConfigCategory locked = builder.getOrCreateCategory(class_2561.method_43471("config.rustlingspots.category.server"));
            locked.addEntry(entries.startTextDescription(class_2561.method_43471("config.rustlingspots.server.locked")).build());
        }
        // The runnable reads the Draft through toSnapshot, so it must run after the entries' save
        // consumers have stored their values. Client settings are saved first and in both modes.
        builder.setSavingRunnable(() -> {
            RustlingConfigClientState.saveClientConfig();
            if (canEditServer) {
                // canEditServer and connected are captured when the screen is built. A connection
                // change while the screen is open does not change where the save goes.
                RustlingConfigClientState.saveServerConfig(draft.toSnapshot(), connected);
            }
        });
        return builder.build();
    }

    private static void addClientCategory(ConfigBuilder builder, ConfigEntryBuilder entries) {
        // Unlike the server entries, these bind the live VISUALS object, so a save changes it in
        // place before saveClientConfig persists it.
        RustlingSpotsClientConfig.Visuals visuals = RustlingSpotsClientConfig.VISUALS;
        // A fresh defaults object supplies the values that each entry's reset button restores.
        RustlingSpotsClientConfig.Visuals defaults = RustlingSpotsClientConfig.Visuals.defaults();
        ConfigCategory category = builder.getOrCreateCategory(class_2561.method_43471("config.rustlingspots.category.client"));
        // Both opacities are bounded to 0.0 through 1.0 by the field's min and max.
        category.addEntry(entries.startDoubleField(key("shadow_opacity"), visuals.shadow_opacity)
                .setDefaultValue(defaults.shadow_opacity)
                .setMin(0.0D)
                .setMax(1.0D)
                .setSaveConsumer(value -> visuals.shadow_opacity = value)
                .build());
        category.addEntry(entries.startDoubleField(key("water_shadow_opacity"), visuals.water_shadow_opacity)
                .setDefaultValue(defaults.water_shadow_opacity)
                .setMin(0.0D)
                .setMax(1.0D)
                .setSaveConsumer(value -> visuals.water_shadow_opacity = value)
                .build());
        category.addEntry(entries.startBooleanToggle(key("show_pokemon_messages"), visuals.show_pokemon_messages)
                .setDefaultValue(defaults.show_pokemon_messages)
                .setSaveConsumer(value -> visuals.show_pokemon_messages = value)
                .build());
        category.addEntry(entries.startBooleanToggle(key("show_loot_messages"), visuals.show_loot_messages)
                .setDefaultValue(defaults.show_loot_messages)
                .setSaveConsumer(value -> visuals.show_loot_messages = value)
                .build());
        category.addEntry(entries.startBooleanToggle(key("show_empty_spot_messages"), visuals.show_empty_spot_messages)
                .setDefaultValue(defaults.show_empty_spot_messages)
                .setSaveConsumer(value -> visuals.show_empty_spot_messages = value)
                .build());
    }

    /**
     * Each field's bounds are set here, not taken from the config class. A new option needs its
     * own entry and a Draft field, plus a matching snapshot component.
     */
    private static void addGeneralCategory(ConfigBuilder builder, ConfigEntryBuilder entries, Draft draft) {
        RustlingSpotsServerConfig.General defaults = RustlingSpotsServerConfig.General.defaults();
        ConfigCategory category = builder.getOrCreateCategory(class_2561.method_43471("config.rustlingspots.category.general"));
        category.addEntry(entries.startBooleanToggle(key("enabled"), draft.enabled)
                .setDefaultValue(defaults.enabled)
                .setSaveConsumer(value -> draft.enabled = value)
                .build());
        category.addEntry(entries.startBooleanToggle(key("enable_logging"), draft.loggingEnabled)
                .setDefaultValue(defaults.enable_logging)
                .setSaveConsumer(value -> draft.loggingEnabled = value)
                .build());
        // The allowed range is 1 through 512, the same upper bound as player_spot_radius, which
        // starts at 16.
        category.addEntry(entries.startIntField(key("min_distance_between_spots"), draft.minDistanceBetweenSpots)
                .setDefaultValue(defaults.min_distance_between_spots)
                .setMin(1)
                .setMax(512)
                .setSaveConsumer(value -> draft.minDistanceBetweenSpots = value)
                .build());
        category.addEntry(entries.startIntField(key("spot_lifetime_ticks"), draft.spotLifetimeTicks)
                .setDefaultValue(defaults.spot_lifetime_ticks)
                .setMin(20)
                .setMax(72000)
                .setSaveConsumer(value -> draft.spotLifetimeTicks = value)
                .build());
        category.addEntry(entries.startDoubleField(key("interaction_radius"), draft.interactionRadius)
                .setDefaultValue(defaults.interaction_radius)
                .setMin(0.5D)
                .setMax(16.0D)
                .setSaveConsumer(value -> draft.interactionRadius = value)
                .build());
        category.addEntry(entries.startDoubleField(key("interaction_vertical_allowance"), draft.interactionVerticalAllowance)
                .setDefaultValue(defaults.interaction_vertical_allowance)
                .setMin(0.5D)
                .setMax(16.0D)
                .setSaveConsumer(value -> draft.interactionVerticalAllowance = value)
                .build());
        category.addEntry(entries.startIntField(key("player_spot_radius"), draft.playerSpotRadius)
                .setDefaultValue(defaults.player_spot_radius)
                .setMin(16)
                .setMax(512)
                .setSaveConsumer(value -> draft.playerSpotRadius = value)
                .build());
        // The per-player cap allows up to 256 and the total cap up to 2048. No entry checks one
        // against the other.
        category.addEntry(entries.startIntField(key("max_spots_per_player"), draft.maxSpotsPerPlayer)
                .setDefaultValue(defaults.max_spots_per_player)
                .setMin(1)
                .setMax(256)
                .setSaveConsumer(value -> draft.maxSpotsPerPlayer = value)
                .build());
        category.addEntry(entries.startIntField(key("max_spots_total"), draft.maxSpotsTotal)
                .setDefaultValue(defaults.max_spots_total)
                .setMin(1)
                .setMax(2048)
                .setSaveConsumer(value -> draft.maxSpotsTotal = value)
                .build());
        category.addEntry(entries.startBooleanToggle(key("allow_cobblemon_raid_den_dimensions"), draft.allowRaidDenDimensions)
                .setDefaultValue(defaults.allow_cobblemon_raid_den_dimensions)
                .setSaveConsumer(value -> draft.allowRaidDenDimensions = value)
                .build());
    }

    /**
     * Defaults come from RustlingSpotsPokemonConfig.Pokemon, not from the General defaults used by
     * the neighbouring categories.
     */
    private static void addPokemonCategory(ConfigBuilder builder, ConfigEntryBuilder entries, Draft draft) {
        RustlingSpotsPokemonConfig.Pokemon defaults = RustlingSpotsPokemonConfig.Pokemon.defaults();
        ConfigCategory category = builder.getOrCreateCategory(class_2561.method_43471("config.rustlingspots.category.pokemon"));
        category.addEntry(entries.startBooleanToggle(key("pokemon_enabled"), draft.pokemonEnabled)
                .setDefaultValue(defaults.enable)
                .setSaveConsumer(value -> draft.pokemonEnabled = value)
                .build());
        category.addEntry(entries.startDoubleField(key("pokemon_encounter_chance"), draft.pokemonEncounterChance)
                .setDefaultValue(defaults.encounter_chance)
                .setMin(0.0D)
                .setMax(1.0D)
                .setSaveConsumer(value -> draft.pokemonEncounterChance = value)
                .build());
        category.addEntry(entries.startDoubleField(key("default_pokemon_shiny_chance"), draft.defaultPokemonShinyChance)
                .setDefaultValue(defaults.default_shiny_chance)
                .setMin(0.0D)
                .setMax(1.0D)
                .setSaveConsumer(value -> draft.defaultPokemonShinyChance = value)
                .build());
        // The minimum and maximum level are bounded separately to 1 through 100. Nothing here
        // compares the two before they go into the snapshot.
        category.addEntry(entries.startIntField(key("min_pokemon_level"), draft.minPokemonLevel)
                .setDefaultValue(defaults.min_level)
                .setMin(1)
                .setMax(100)
                .setSaveConsumer(value -> draft.minPokemonLevel = value)
                .build());
        category.addEntry(entries.startIntField(key("max_pokemon_level"), draft.maxPokemonLevel)
                .setDefaultValue(defaults.max_level)
                .setMin(1)
                .setMax(100)
                .setSaveConsumer(value -> draft.maxPokemonLevel = value)
                .build());
        category.addEntry(entries.startBooleanToggle(key("typed_spawn_rules"), draft.typedSpawnRules)
                .setDefaultValue(defaults.typed_spawn_rules)
                .setSaveConsumer(value -> draft.typedSpawnRules = value)
                .build());
    }

    /**
     * Two default sources are used: General for the reward options and
     * RustlingSpotsSoundConfig.Sound for the two volumes at the end.
     */
    private static void addRewardsCategory(ConfigBuilder builder, ConfigEntryBuilder entries, Draft draft) {
        RustlingSpotsServerConfig.General defaults = RustlingSpotsServerConfig.General.defaults();
        RustlingSpotsSoundConfig.Sound soundDefaults = RustlingSpotsSoundConfig.Sound.defaults();
        ConfigCategory category = builder.getOrCreateCategory(class_2561.method_43471("config.rustlingspots.category.rewards"));
        category.addEntry(entries.startDoubleField(key("shiny_spot_chance"), draft.shinySpotChance)
                .setDefaultValue(defaults.shiny_spot_chance)
                .setMin(0.0D)
                .setMax(1.0D)
                .setSaveConsumer(value -> draft.shinySpotChance = value)
                .build());
        category.addEntry(entries.startBooleanToggle(key("announce_shiny_finds_globally"), draft.announceShinyGlobally)
                .setDefaultValue(defaults.announce_shiny_finds_globally)
                .setSaveConsumer(value -> draft.announceShinyGlobally = value)
                .build());
        category.addEntry(entries.startBooleanToggle(key("enable_empty_spots"), draft.enableEmptySpots)
                .setDefaultValue(defaults.enable_empty_spots)
                .setSaveConsumer(value -> draft.enableEmptySpots = value)
                .build());
        // The empty spot chance is capped at 0.05, much lower than the 1.0 cap on the other
        // chances. Values above it cannot be entered here.
        category.addEntry(entries.startDoubleField(key("empty_spot_chance"), draft.emptySpotChance)
                .setDefaultValue(defaults.empty_spot_chance)
                .setMin(0.0D)
                .setMax(0.05D)
                .setSaveConsumer(value -> draft.emptySpotChance = value)
                .build());
        category.addEntry(entries.startBooleanToggle(key("enable_multiple_reward_rolls"), draft.enableMultipleRewardRolls)
                .setDefaultValue(defaults.enable_multiple_reward_rolls)
                .setSaveConsumer(value -> draft.enableMultipleRewardRolls = value)
                .build());
        // Both roll counts are bounded to 1 through 16. They are kept even when
        // enable_multiple_reward_rolls is off.
        category.addEntry(entries.startIntField(key("min_reward_rolls"), draft.minRewardRolls)
                .setDefaultValue(defaults.min_reward_rolls)
                .setMin(1)
                .setMax(16)
                .setSaveConsumer(value -> draft.minRewardRolls = value)
                .build());
        category.addEntry(entries.startIntField(key("max_reward_rolls"), draft.maxRewardRolls)
                .setDefaultValue(defaults.max_reward_rolls)
                .setMin(1)
                .setMax(16)
                .setSaveConsumer(value -> draft.maxRewardRolls = value)
                .build());
        category.addEntry(entries.startBooleanToggle(key("allow_multiple_pokemon_per_spot"), draft.allowMultiplePokemonPerSpot)
                .setDefaultValue(defaults.allow_multiple_pokemon_per_spot)
                .setSaveConsumer(value -> draft.allowMultiplePokemonPerSpot = value)
                .build());
        // The mixed reward chance is capped at 0.25.
        category.addEntry(entries.startDoubleField(key("mixed_reward_spot_chance"), draft.mixedRewardSpotChance)
                .setDefaultValue(defaults.mixed_reward_spot_chance)
                .setMin(0.0D)
                .setMax(0.25D)
                .setSaveConsumer(value -> draft.mixedRewardSpotChance = value)
                .build());
        // The volumes allow up to 2.0, so they can go above the 1.0 ceiling used by the chance
        // fields.
        category.addEntry(entries.startDoubleField(key("pokemon_spawn_volume"), draft.pokemonSpawnVolume)
                .setDefaultValue(soundDefaults.pokemon_spawn_volume)
                .setMin(0.0D)
                .setMax(2.0D)
                .setSaveConsumer(value -> draft.pokemonSpawnVolume = value)
                .build());
        category.addEntry(entries.startDoubleField(key("item_reward_volume"), draft.itemRewardVolume)
                .setDefaultValue(soundDefaults.item_reward_volume)
                .setMin(0.0D)
                .setMax(2.0D)
                .setSaveConsumer(value -> draft.itemRewardVolume = value)
                .build());
    }

    /**
     * One entry is made per enum constant, keyed by the lowercased name; for example, GRASS reads
     * its label from config.rustlingspots.family.grass.
     */
    private static void addFamilyCategory(ConfigBuilder builder, ConfigEntryBuilder entries, Draft draft) {
        ConfigCategory category = builder.getOrCreateCategory(class_2561.method_43471("config.rustlingspots.category.families"));
        for (RustlingSpotFamily family : RustlingSpotFamily.values()) {
            double defaultValue = defaultFamilyRate(family);
            // Every family needs a rate in the snapshot's map. EnumMap.get returns null for a
            // missing key, and that null is then unboxed into the double start value.
            category.addEntry(entries.startDoubleField(class_2561.method_43471("config.rustlingspots.family." + family.name().toLowerCase()), draft.familyRates.get(family))
                    .setDefaultValue(defaultValue)
                    .setMin(0.0D)
                    .setMax(1.0D)
                    .setSaveConsumer(value -> draft.familyRates.put(family, value))
                    .build());
        }
    }

    /**
     * Adds the shared option prefix: for example, "enabled" becomes
     * config.rustlingspots.option.enabled.
     */
    private static class_2561 key(String name) {
        return class_2561.method_43471("config.rustlingspots.option." + name);
    }

    /**
     * These reset values live only in this screen and are not read from any config class. The
     * switch expression has no default branch, so a new RustlingSpotFamily constant stops
     * compilation until it gets a rate here.
     */
    private static double defaultFamilyRate(RustlingSpotFamily family) {
        return switch (family) {
            case GRASS, SAND, SNOW, CAVE, SOULFLAME -> 1.0D;
            case WATER, NETHERFLAMME -> 0.6D;
            case LEAVES -> 0.7D;
            case FLYING -> 0.25D;
        };
    }

    /**
     * A mutable, field-by-field copy of a snapshot that the server entries edit. It only turns
     * back into a snapshot through toSnapshot when the screen saves.
     */
    private static final class Draft {
        boolean enabled;
        boolean loggingEnabled;
        int minDistanceBetweenSpots;
        int spotLifetimeTicks;
        double interactionRadius;
        double interactionVerticalAllowance;
        int playerSpotRadius;
        int maxSpotsPerPlayer;
        int maxSpotsTotal;
        boolean allowRaidDenDimensions;
        double shinySpotChance;
        boolean announceShinyGlobally;
        boolean enableEmptySpots;
        double emptySpotChance;
        boolean enableMultipleRewardRolls;
        int minRewardRolls;
        int maxRewardRolls;
        boolean allowMultiplePokemonPerSpot;
        double mixedRewardSpotChance;
        boolean pokemonEnabled;
        double pokemonEncounterChance;
        double defaultPokemonShinyChance;
        int minPokemonLevel;
        int maxPokemonLevel;
        boolean typedSpawnRules;
        double pokemonSpawnVolume;
        double itemRewardVolume;
        /**
         * The map is final, and putAll fills it in the constructor. Entries then change only
         * through put in the family save consumers.
         */
        final EnumMap<RustlingSpotFamily, Double> familyRates = new EnumMap<>(RustlingSpotFamily.class);

        Draft(RustlingServerConfigSnapshot config) {
            this.enabled = config.enabled();
            this.loggingEnabled = config.loggingEnabled();
            this.minDistanceBetweenSpots = config.minDistanceBetweenSpots();
            this.spotLifetimeTicks = config.spotLifetimeTicks();
            this.interactionRadius = config.interactionRadius();
            this.interactionVerticalAllowance = config.interactionVerticalAllowance();
            this.playerSpotRadius = config.playerSpotRadius();
            this.maxSpotsPerPlayer = config.maxSpotsPerPlayer();
            this.maxSpotsTotal = config.maxSpotsTotal();
            this.allowRaidDenDimensions = config.allowCobblemonRaidDenDimensions();
            this.shinySpotChance = config.shinySpotChance();
            this.announceShinyGlobally = config.announceShinyFindsGlobally();
            this.enableEmptySpots = config.enableEmptySpots();
            this.emptySpotChance = config.emptySpotChance();
            this.enableMultipleRewardRolls = config.enableMultipleRewardRolls();
            this.minRewardRolls = config.minRewardRolls();
            this.maxRewardRolls = config.maxRewardRolls();
            this.allowMultiplePokemonPerSpot = config.allowMultiplePokemonPerSpot();
            this.mixedRewardSpotChance = config.mixedRewardSpotChance();
            this.pokemonEnabled = config.pokemonEnabled();
            this.pokemonEncounterChance = config.pokemonEncounterChance();
            this.defaultPokemonShinyChance = config.defaultPokemonShinyChance();
            this.minPokemonLevel = config.minPokemonLevel();
            this.maxPokemonLevel = config.maxPokemonLevel();
            this.typedSpawnRules = config.typedSpawnRules();
            this.pokemonSpawnVolume = config.pokemonSpawnVolume();
            this.itemRewardVolume = config.itemRewardVolume();
            // putAll copies the entries, so edits through put change this map and never the
            // snapshot's own map.
            this.familyRates.putAll(config.familySpawnRates());
        }

        /**
         * Arguments are passed by position in the snapshot's component order. Swapping two of the
         * same type, such as minRewardRolls and maxRewardRolls, would still compile and silently
         * exchange the values.
         */
        RustlingServerConfigSnapshot toSnapshot() {
            return new RustlingServerConfigSnapshot(
                    enabled, loggingEnabled, minDistanceBetweenSpots, spotLifetimeTicks, interactionRadius,
                    interactionVerticalAllowance, playerSpotRadius, maxSpotsPerPlayer, maxSpotsTotal, allowRaidDenDimensions,
                    shinySpotChance, announceShinyGlobally, enableEmptySpots, emptySpotChance,
                    enableMultipleRewardRolls, minRewardRolls, maxRewardRolls, allowMultiplePokemonPerSpot,
                    mixedRewardSpotChance, pokemonEnabled, pokemonEncounterChance, defaultPokemonShinyChance,
                    minPokemonLevel, maxPokemonLevel, typedSpawnRules, pokemonSpawnVolume, itemRewardVolume,
                    familyRates
            );
        }
    }
}
