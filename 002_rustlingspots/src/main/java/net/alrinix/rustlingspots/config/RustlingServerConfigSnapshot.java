/*
 * Copies the server, Pokémon and sound settings into one immutable value that can be sent as a
 * single object, and writes such a value back. current reads the three global config holders and
 * fills each family's spawn rate from the stored map, using the built-in defaults for any missing
 * key. applyAndSave does the reverse field by field and then saves all three files. The stored map
 * is keyed by lower-case name and this record by enum, and familyKey converts between them. Client
 * visuals and ambient_volume are not part of the snapshot.
 */
package net.alrinix.rustlingspots.config;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.alrinix.rustlingspots.spot.RustlingSpotFamily;

public record RustlingServerConfigSnapshot(
        boolean enabled,
        boolean loggingEnabled,
        int minDistanceBetweenSpots,
        int spotLifetimeTicks,
        double interactionRadius,
        double interactionVerticalAllowance,
        int playerSpotRadius,
        int maxSpotsPerPlayer,
        int maxSpotsTotal,
        boolean allowCobblemonRaidDenDimensions,
        double shinySpotChance,
        boolean announceShinyFindsGlobally,
        boolean enableEmptySpots,
        double emptySpotChance,
        boolean enableMultipleRewardRolls,
        int minRewardRolls,
        int maxRewardRolls,
        boolean allowMultiplePokemonPerSpot,
        double mixedRewardSpotChance,
        boolean pokemonEnabled,
        double pokemonEncounterChance,
        double defaultPokemonShinyChance,
        int minPokemonLevel,
        int maxPokemonLevel,
        boolean typedSpawnRules,
        double pokemonSpawnVolume,
        double itemRewardVolume,
        Map<RustlingSpotFamily, Double> familySpawnRates
) {
    public RustlingServerConfigSnapshot {
        // Copying into a new EnumMap stops later changes to the caller's map from reaching the
        // record. An empty argument that is not itself an EnumMap makes this constructor throw
        // IllegalArgumentException.
        familySpawnRates = new EnumMap<>(familySpawnRates);
    }

    public static RustlingServerConfigSnapshot current() {
        RustlingSpotsServerConfig.General general = RustlingSpotsServerConfig.GENERAL;
        RustlingSpotsPokemonConfig.Pokemon pokemon = RustlingSpotsPokemonConfig.POKEMON;
        RustlingSpotsSoundConfig.Sound sounds = RustlingSpotsSoundConfig.SOUNDS;
        // Defaults fill in only families whose key is missing from the stored map. For example, a
        // stored map without "flying" gives FLYING a rate of 0.25.
        Map<String, Double> defaultRates = RustlingSpotsServerConfig.General.defaults().family_spawn_rates;
        // Looping over values() gives every family exactly one entry, and stored keys that match
        // no family are left out.
        Map<RustlingSpotFamily, Double> familySpawnRates = new EnumMap<>(RustlingSpotFamily.class);
        for (RustlingSpotFamily family : RustlingSpotFamily.values()) {
            String key = familyKey(family);
            familySpawnRates.put(family, general.family_spawn_rates.getOrDefault(key, defaultRates.get(key)));
        }
        // The arguments must follow the order of the record components. Neighbours often share a
        // type, so swapping two of them would still compile but would move values between
        // settings.
        return new RustlingServerConfigSnapshot(
                general.enabled, general.enable_logging, general.min_distance_between_spots, general.spot_lifetime_ticks,
                general.interaction_radius, general.interaction_vertical_allowance, general.player_spot_radius,
                general.max_spots_per_player, general.max_spots_total, general.allow_cobblemon_raid_den_dimensions,
                general.shiny_spot_chance, general.announce_shiny_finds_globally, general.enable_empty_spots,
                general.empty_spot_chance, general.enable_multiple_reward_rolls, general.min_reward_rolls,
                general.max_reward_rolls, general.allow_multiple_pokemon_per_spot, general.mixed_reward_spot_chance,
                pokemon.enable, pokemon.encounter_chance, pokemon.default_shiny_chance, pokemon.min_level,
                pokemon.max_level, pokemon.typed_spawn_rules, sounds.pokemon_spawn_volume, sounds.item_reward_volume,
                familySpawnRates
        );
    }

    /**
     * The live GENERAL, POKEMON and SOUNDS objects are changed in place, so code that reads them
     * sees the new values even before the files are written.
     */
    public void applyAndSave() {
        RustlingSpotsServerConfig.General general = RustlingSpotsServerConfig.GENERAL;
        general.enabled = this.enabled;
        general.enable_logging = this.loggingEnabled;
        general.min_distance_between_spots = this.minDistanceBetweenSpots;
        general.spot_lifetime_ticks = this.spotLifetimeTicks;
        general.interaction_radius = this.interactionRadius;
        general.interaction_vertical_allowance = this.interactionVerticalAllowance;
        general.player_spot_radius = this.playerSpotRadius;
        general.max_spots_per_player = this.maxSpotsPerPlayer;
        general.max_spots_total = this.maxSpotsTotal;
        general.allow_cobblemon_raid_den_dimensions = this.allowCobblemonRaidDenDimensions;
        general.shiny_spot_chance = this.shinySpotChance;
        general.announce_shiny_finds_globally = this.announceShinyFindsGlobally;
        general.enable_empty_spots = this.enableEmptySpots;
        general.empty_spot_chance = this.emptySpotChance;
        general.enable_multiple_reward_rolls = this.enableMultipleRewardRolls;
        general.min_reward_rolls = this.minRewardRolls;
        general.max_reward_rolls = this.maxRewardRolls;
        general.allow_multiple_pokemon_per_spot = this.allowMultiplePokemonPerSpot;
        general.mixed_reward_spot_chance = this.mixedRewardSpotChance;
        // put merges into the stored map instead of replacing it, so stored keys that match no
        // family survive a save.
        this.familySpawnRates.forEach((family, rate) -> general.family_spawn_rates.put(familyKey(family), rate));

        RustlingSpotsPokemonConfig.Pokemon pokemon = RustlingSpotsPokemonConfig.POKEMON;
        pokemon.enable = this.pokemonEnabled;
        pokemon.encounter_chance = this.pokemonEncounterChance;
        pokemon.default_shiny_chance = this.defaultPokemonShinyChance;
        pokemon.min_level = this.minPokemonLevel;
        pokemon.max_level = this.maxPokemonLevel;
        pokemon.typed_spawn_rules = this.typedSpawnRules;

        RustlingSpotsSoundConfig.Sound sounds = RustlingSpotsSoundConfig.SOUNDS;
        sounds.pokemon_spawn_volume = this.pokemonSpawnVolume;
        sounds.item_reward_volume = this.itemRewardVolume;

        // Each save writes its whole holder, including fields this record does not carry, such as
        // ambient_volume.
        RustlingSpotsServerConfig.save();
        RustlingSpotsPokemonConfig.save();
        RustlingSpotsSoundConfig.save();
    }

    private static String familyKey(RustlingSpotFamily family) {
        // Locale.ROOT keeps the key the same under every default locale, so FLYING always becomes
        // "flying".
        return family.name().toLowerCase(Locale.ROOT);
    }
}
