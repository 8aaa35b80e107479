/*
 * Runs ambush battles between a player and a temporary NPC trainer, started from a rustling-spot
 * interaction or a test call. A start checks the chance roll, the cooldown and the party, picks a
 * weighted trainer profile and team, spawns the trainer near the origin, and starts a singles or
 * doubles battle. Each live encounter sits in two static maps, one keyed by player and one by
 * battle id. The server tick watches distance, dimension and trainer presence and requests a stop
 * when a check fails. Victory, flee and battle-end callbacks all lead to one conclusion step,
 * which runs once, and init must run first to register these callbacks.
 */
package net.alrinix.rustlingspots.teamrocket.encounter;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.npc.NPCClass;
import com.cobblemon.mod.common.api.npc.NPCClasses;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.storage.party.NPCPartyStore;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.BattleBuilder;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.BattleStartError;
import com.cobblemon.mod.common.battles.BattleStartResult;
import com.cobblemon.mod.common.battles.ErroredBattleStart;
import com.cobblemon.mod.common.battles.SuccessfulBattleStart;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.util.EntityExtensionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kotlin.Unit;

import net.alrinix.rustlingspots.api.RustlingSpotAddonApi;
import net.alrinix.rustlingspots.api.RustlingSpotInteractionEvent;
import net.alrinix.rustlingspots.api.RustlingSpotInteractionResult;
import net.alrinix.rustlingspots.teamrocket.config.TeamRocketAddonServerConfig;
import net.alrinix.rustlingspots.teamrocket.config.TeamRocketAddonTrainerConfig;
import net.alrinix.rustlingspots.teamrocket.dialogue.TeamRocketDialogueService;
import net.alrinix.rustlingspots.teamrocket.state.TeamRocketCooldownStore;
import net.alrinix.rustlingspots.teamrocket.state.TeamRocketStatsStore;
import net.alrinix.rustlingspots.teamrocket.util.TeamRocketWeightedSelection;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5819;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static state and static methods; the private constructor below keeps it from being
 * instantiated.
 */
public final class TeamRocketEncounterService {
    private static final Logger LOGGER = LoggerFactory.getLogger(TeamRocketEncounterService.class);
    /**
     * Allows at most one encounter per player: startEncounterInternal refuses to start while an
     * entry exists. The same ActiveEncounter object is also stored in ACTIVE_BY_BATTLE, and
     * concludeEncounter removes it from both maps together.
     */
    private static final Map<UUID, ActiveEncounter> ACTIVE_BY_PLAYER = new HashMap<>();
    /**
     * Battle events carry only the battle, so this second index maps the battle id back to its
     * encounter; battles not started here find no entry and are ignored.
     */
    private static final Map<UUID, ActiveEncounter> ACTIVE_BY_BATTLE = new HashMap<>();
    /**
     * Keys of config problems already logged. warnOnce logs each key at most once, until
     * onConfigReload clears the set, so a bad entry hit on every interaction does not flood the
     * log.
     */
    private static final Set<String> WARNED_CONFIG_KEYS = new HashSet<>();

    /**
     * Set on the first init call so later calls return before subscribing again.
     */
    private static boolean initialized;

    private TeamRocketEncounterService() {
    }

    /**
     * Synchronized together with the flag, so concurrent or repeated calls register the
     * interaction callback and the two battle subscriptions exactly once; without the guard each
     * call would add a further subscription.
     */
    public static synchronized void init() {
        if (initialized) {
            return;
        }

        initialized = true;
        RustlingSpotAddonApi.registerInteractionCallback(TeamRocketEncounterService::handleRustlingSpotInteraction);
        CobblemonEvents.BATTLE_VICTORY.subscribe(TeamRocketEncounterService::onBattleVictory);
        CobblemonEvents.BATTLE_FLED.subscribe(TeamRocketEncounterService::onBattleFled);
    }

    public static void onServerTick(MinecraftServer server) {
        // Iterates over a copy because requestStop can reach concludeEncounter, which removes
        // entries from ACTIVE_BY_PLAYER; removing from the live HashMap view during the loop would
        // throw ConcurrentModificationException. The checks run in order, and the first failing
        // one picks the outcome.
        for (ActiveEncounter encounter : List.copyOf(ACTIVE_BY_PLAYER.values())) {
            // Skips encounters owned by another server instance, and encounters already concluded
            // but still being unwound.
            if (encounter.server() != server || encounter.concluded()) {
                continue;
            }

            // A null result for the stored player id means the player is no longer online on this
            // server, which is treated as a disconnect.
            class_3222 player = server.method_3760().method_14602(encounter.playerId());
            if (player == null) {
                requestStop(encounter, EncounterOutcome.DISCONNECT);
                continue;
            }

            if (!player.method_51469().method_27983().equals(encounter.dimension())) {
                requestStop(encounter, EncounterOutcome.DIMENSION_CHANGE);
                continue;
            }

            // The value is compared with maxDistanceSquared, the square of the configured
            // distance, so no square root is taken; with max_encounter_distance 16 the limit is
            // 256, and a player 17 blocks away (289) ends the encounter as TOO_FAR.
            double distanceSqr = player.method_19538().method_1025(class_243.method_24953(encounter.encounterOrigin()));
            if (distanceSqr > encounter.maxDistanceSquared()) {
                requestStop(encounter, EncounterOutcome.TOO_FAR);
                continue;
            }

            class_3218 level = server.method_3847(encounter.dimension());
            if (level == null) {
                requestStop(encounter, EncounterOutcome.INTERRUPTED);
                continue;
            }

            // The trainer is looked up by its stored numeric entity id in the encounter's
            // dimension. A missing entity, an entity of another type, or one failing method_5805
            // all count as TRAINER_REMOVED.
            class_1297 trainer = level.method_8469(encounter.trainerEntityId());
            if (!(trainer instanceof NPCEntity npcEntity) || !npcEntity.method_5805()) {
                requestStop(encounter, EncounterOutcome.TRAINER_REMOVED);
                continue;
            }

            // Reapplied every tick while the battle runs, because the trainer's water state and
            // motion can change after it was spawned.
            maintainTemporaryTrainer(npcEntity);
        }
    }

    /**
     * Handles logout at once, without waiting for the next tick to notice that the player is
     * missing; requestStop ignores a second request for the same encounter.
     */
    public static void onPlayerLogout(class_3222 player) {
        ActiveEncounter encounter = ACTIVE_BY_PLAYER.get(player.method_5667());
        if (encounter != null) {
            requestStop(encounter, EncounterOutcome.DISCONNECT);
        }
    }

    public static void onConfigReload() {
        // Locks the same set that warnOnce locks, so after a reload every config problem is
        // reported once again.
        synchronized (WARNED_CONFIG_KEYS) {
            WARNED_CONFIG_KEYS.clear();
        }
    }

    /**
     * Unlike concludeEncounter, this only restores the party order and removes the trainer without
     * effects. No stats, rewards, dialogue or cooldowns are applied, and the per-server cooldown
     * and stats stores are cleared afterwards.
     */
    public static void onServerStopping(MinecraftServer server) {
        for (ActiveEncounter encounter : List.copyOf(ACTIVE_BY_PLAYER.values())) {
            if (encounter.server() != server) {
                continue;
            }

            restorePartyOrder(server, encounter.playerId(), encounter.originalPartyOrder());
            removeTrainer(encounter, false);
        }

        // Entries are dropped only after the loop, which runs over a copy, and only those of the
        // stopping server; encounters of any other server instance stay tracked.
        ACTIVE_BY_PLAYER.values().removeIf(encounter -> encounter.server() == server);
        ACTIVE_BY_BATTLE.values().removeIf(encounter -> encounter.server() == server);
        TeamRocketCooldownStore.clearServer(server);
        TeamRocketStatsStore.clearServer(server);
    }

    /**
     * Skips the enabled flag and the cooldown, and uses the player's own block as the origin with
     * no spot name. The chance roll lives only in handleRustlingSpotInteraction, so it never
     * applies here, but the active-encounter, battle and party checks still do.
     */
    public static StartEncounterResult startTestEncounter(class_3222 player) {
        class_3218 level = player.method_51469();
        return startEncounter(player, level, player.method_24515(), true, true, null);
    }

    /**
     * Returns null when the player has no server; otherwise whatever the store returns, which can
     * also be null when no cooldown is recorded.
     */
    public static TeamRocketCooldownStore.CooldownInfo getCooldown(class_3222 player) {
        MinecraftServer server = player.method_5682();
        if (server == null) {
            return null;
        }

        return TeamRocketCooldownStore.getCooldown(server, player.method_5667());
    }

    public static void clearCooldown(MinecraftServer server, UUID playerId) {
        TeamRocketCooldownStore.clearCooldown(server, playerId);
    }

    /**
     * Returns null when the player has no live encounter.
     */
    public static ActiveEncounter getActiveEncounter(UUID playerId) {
        return ACTIVE_BY_PLAYER.get(playerId);
    }

    /**
     * Runs the cheap gates first (enabled, usable Pokemon, server, cooldown, chance), each
     * returning PASS so the spot's normal handling goes on. Only a STARTED result turns into
     * HANDLED; every failure status, technical ones included, also falls back to PASS.
     */
    private static RustlingSpotInteractionResult handleRustlingSpotInteraction(RustlingSpotInteractionEvent event) {
        TeamRocketAddonServerConfig.Server config = TeamRocketAddonServerConfig.server();
        if (!config.enabled) {
            return RustlingSpotInteractionResult.PASS;
        }

        PartySummary party = summarizeParty(config, event.player());
        // A party with no Pokemon above zero health never triggers an ambush, so fainted-only
        // parties keep the spot's usual result.
        if (party.usableCount() <= 0) {
            return RustlingSpotInteractionResult.PASS;
        }

        MinecraftServer server = event.player().method_5682();
        if (server == null) {
            return RustlingSpotInteractionResult.PASS;
        }

        TeamRocketCooldownStore.CooldownInfo cooldown = TeamRocketCooldownStore.getCooldown(server, event.player().method_5667());
        // A recorded but expired cooldown does not block; isActive is checked against the store's
        // current epoch seconds.
        if (cooldown != null && cooldown.isActive(TeamRocketCooldownStore.nowEpochSeconds())) {
            return RustlingSpotInteractionResult.PASS;
        }

        // The clamp makes a configured chance above 1 behave as 1 and a negative one as 0. The
        // encounter goes ahead only when the roll is strictly below the chance: with 0.25, a roll
        // of 0.30 passes the spot through and 0.10 continues.
        double encounterChance = clamp(config.encounter_chance, 0.0D, 1.0D);
        if (event.random().method_43058() >= encounterChance) {
            return RustlingSpotInteractionResult.PASS;
        }

        // Both bypass flags are false, so the enabled flag and the cooldown are checked a second
        // time inside the start. The spot name is optional and stays null when the event has no
        // spot.
        StartEncounterResult result = startEncounter(
                event.player(),
                event.level(),
                event.position(),
                false,
                false,
                event.spot() != null ? event.spot().displayName() : null
        );
        return switch (result.status()) {
            case STARTED -> RustlingSpotInteractionResult.HANDLED;
            default -> RustlingSpotInteractionResult.PASS;
        };
    }

    /**
     * Turns any exception thrown while starting into a logged error and a TECHNICAL_FAILURE
     * result, so neither the interaction callback nor a command caller sees an exception.
     */
    private static StartEncounterResult startEncounter(
            class_3222 player,
            class_3218 level,
            class_2338 origin,
            boolean bypassEnabledGate,
            boolean bypassCooldown,
            String spotDisplayName) {
        try {
            return startEncounterInternal(player, level, origin, bypassEnabledGate, bypassCooldown, spotDisplayName);
        } catch (Exception exception) {
            logEncounterFailure("Failed to start Team Rocket encounter", player, level, origin, exception);
            return new StartEncounterResult(
                    StartStatus.TECHNICAL_FAILURE,
                    class_2561.method_43471("rustlingspots.team_rocket.generic.error.start_failed")
            );
        }
    }

    /**
     * The gates run in a fixed order and the first failing one decides the returned status. After
     * the gates come the format roll, the trainer level, the profile and team choice, the trainer
     * spawn and the battle attempt; the encounter is registered only once a battle has started.
     */
    private static StartEncounterResult startEncounterInternal(
            class_3222 player,
            class_3218 level,
            class_2338 origin,
            boolean bypassEnabledGate,
            boolean bypassCooldown,
            String spotDisplayName) {
        TeamRocketAddonServerConfig.Server config = TeamRocketAddonServerConfig.server();
        if (!bypassEnabledGate && !config.enabled) {
            return new StartEncounterResult(
                    StartStatus.DISABLED,
                    class_2561.method_43471("rustlingspots.team_rocket.generic.error.disabled")
            );
        }

        if (ACTIVE_BY_PLAYER.containsKey(player.method_5667())) {
            return new StartEncounterResult(
                    StartStatus.ALREADY_ACTIVE,
                    class_2561.method_43471("rustlingspots.team_rocket.generic.error.already_active")
            );
        }

        // Refuses when the player already takes part in any registered battle, whether or not it
        // came from this service.
        if (BattleRegistry.getBattleByParticipatingPlayer(player) != null) {
            return new StartEncounterResult(
                    StartStatus.ALREADY_IN_BATTLE,
                    class_2561.method_43471("rustlingspots.team_rocket.generic.error.already_in_battle")
            );
        }

        MinecraftServer server = player.method_5682();
        if (server == null) {
            return new StartEncounterResult(
                    StartStatus.TECHNICAL_FAILURE,
                    class_2561.method_43471("rustlingspots.team_rocket.generic.error.missing_server")
            );
        }

        if (!bypassCooldown) {
            // Checked even though the interaction callback already tested it, because test starts
            // pass bypassCooldown and the other callers reach this point directly.
            TeamRocketCooldownStore.CooldownInfo cooldown = TeamRocketCooldownStore.getCooldown(server, player.method_5667());
            if (cooldown != null && cooldown.isActive(TeamRocketCooldownStore.nowEpochSeconds())) {
                return new StartEncounterResult(
                        StartStatus.COOLDOWN_ACTIVE,
                        class_2561.method_43471("rustlingspots.team_rocket.generic.error.cooldown_active")
                );
            }
        }

        PartySummary party = summarizeParty(config, player);
        if (party.usableCount() <= 0) {
            return new StartEncounterResult(
                    StartStatus.NO_USABLE_POKEMON,
                    class_2561.method_43471("rustlingspots.team_rocket.generic.error.no_usable_pokemon")
            );
        }

        // All three rolls use the level's random source. The preferred format is only a wish:
        // resolveTrainerSelection can return a singles selection when no doubles profile fits, so
        // the format used later is trainerSelection.format().
        EncounterFormat preferredFormat = rollEncounterFormat(config, party, level.field_9229);
        // Derived from the highest usable party level minus a random penalty; see
        // PartySummary.trainerBaseLevel for a worked example.
        int trainerBaseLevel = party.trainerBaseLevel(config, level.field_9229);
        ResolvedTrainerSelection trainerSelection = resolveTrainerSelection(
                config,
                level.field_9229,
                trainerBaseLevel,
                party.competitiveCount(),
                preferredFormat
        );
        if (trainerSelection == null) {
            return new StartEncounterResult(
                    StartStatus.NO_VALID_TRAINERS,
                    class_2561.method_43471("rustlingspots.team_rocket.generic.error.no_valid_trainers")
            );
        }

        // Spawned before the battle because the battle builder needs the trainer entity. Every
        // failure path below discards it again with method_31472.
        NPCEntity trainer = spawnTrainer(
                player,
                level,
                origin,
                trainerSelection.displayName(),
                trainerSelection.npcClassId(),
                trainerBaseLevel,
                trainerSelection.team()
        );
        if (trainer == null) {
            return new StartEncounterResult(
                    StartStatus.TECHNICAL_FAILURE,
                    class_2561.method_43471("rustlingspots.team_rocket.generic.error.no_safe_spawn")
            );
        }

        PlayerPartyStore playerParty = Cobblemon.INSTANCE.getStorage().getParty(player);
        // Stays non-null only while the party has been reordered for a doubles battle that
        // actually started. The value is stored in the encounter so concludeEncounter can put the
        // slots back.
        List<UUID> originalPartyOrder = null;
        BattleAttempt battleAttempt = null;
        EncounterFormat actualFormat = trainerSelection.format();
        ResolvedTrainerSelection activeSelection = trainerSelection;

        // Doubles need the two competitive Pokemon in the first party slots; fall back to singles otherwise.
        if (activeSelection.format() == EncounterFormat.DOUBLES
                && activeSelection.team().size() >= 2
                && party.secondCompetitive() != null) {
            // Taken before any swap, so the player's own slot order can be restored exactly, empty
            // slots included.
            originalPartyOrder = snapshotPartyOrder(playerParty);
            // Moves the two highest-level competitive Pokemon into slots 0 and 1. When they do not
            // end up there, no doubles battle is tried and the trainer is re-rolled for singles.
            if (preparePartyForDoubles(playerParty, party.firstCompetitive(), party.secondCompetitive())) {
                // The lead passed is the highest-level competitive Pokemon, which now sits in slot
                // 0.
                battleAttempt = tryStartBattle(player, trainer, EncounterFormat.DOUBLES, party.firstCompetitive(), playerParty);
                if (battleAttempt.success()) {
                    actualFormat = EncounterFormat.DOUBLES;
                } else {
                    // A rejected doubles start puts the party back at once. The same trainer
                    // entity is kept, but it gets a singles selection, name and party through
                    // applyTrainerSelection instead of being respawned.
                    restorePartyOrder(server, player.method_5667(), originalPartyOrder);
                    originalPartyOrder = null;
                    // Can return null when no profile yields a singles team; the check below then
                    // discards the trainer.
                    activeSelection = resolveSingleTrainerSelection(
                            config,
                            level.field_9229,
                            trainerBaseLevel,
                            party.competitiveCount()
                    );
                    applyTrainerSelection(trainer, activeSelection);
                }
            } else {
                originalPartyOrder = null;
                activeSelection = resolveSingleTrainerSelection(
                        config,
                        level.field_9229,
                        trainerBaseLevel,
                        party.competitiveCount()
                );
                applyTrainerSelection(trainer, activeSelection);
            }
        }

        // Reached when no doubles battle was tried or when it failed. Either way a singles battle
        // is tried with whatever selection is active now.
        if (battleAttempt == null || !battleAttempt.success()) {
            // Only the singles re-roll can leave this null, since the first selection was checked
            // as non-null earlier.
            if (activeSelection == null) {
                trainer.method_31472();
                restorePartyOrder(server, player.method_5667(), originalPartyOrder);
                return new StartEncounterResult(
                        StartStatus.TECHNICAL_FAILURE,
                        class_2561.method_43471("rustlingspots.team_rocket.generic.error.no_single_fallback")
                );
            }

            // The singles lead is the first usable Pokemon in slot order, not the highest-level
            // one, so the player's chosen lead is kept.
            battleAttempt = tryStartBattle(player, trainer, EncounterFormat.SINGLES, party.firstUsable(), playerParty);
            actualFormat = EncounterFormat.SINGLES;
            // Singles never reorders the party, so there is no order to restore when the encounter
            // ends.
            originalPartyOrder = null;
        }

        if (!battleAttempt.success()) {
            trainer.method_31472();
            restorePartyOrder(server, player.method_5667(), originalPartyOrder);
            // Shows the battle builder's own error message when there is one, otherwise a generic
            // rejection text.
            class_2561 feedback = battleAttempt.failureMessage() != null
                    ? battleAttempt.failureMessage()
                    : class_2561.method_43471("rustlingspots.team_rocket.generic.error.battle_rejected");
            return new StartEncounterResult(StartStatus.TECHNICAL_FAILURE, feedback);
        }

        PokemonBattle battle = battleAttempt.battle();
        // The last argument is the squared leash distance, with the configured distance floored at
        // 1. A setting of 10 gives 100.0, and a setting of 0 or below gives 1.0.
        ActiveEncounter encounter = new ActiveEncounter(
                server,
                player.method_5667(),
                level.method_27983(),
                origin.method_10062(),
                battle.getBattleId(),
                trainer.method_5628(),
                activeSelection.id(),
                activeSelection.displayName(),
                actualFormat,
                originalPartyOrder,
                bypassEnabledGate,
                Math.max(1.0D, config.max_encounter_distance) * Math.max(1.0D, config.max_encounter_distance)
        );

        // Both maps are filled only after the battle has started, so a failed start leaves no
        // trace in them.
        ACTIVE_BY_PLAYER.put(player.method_5667(), encounter);
        ACTIVE_BY_BATTLE.put(battle.getBattleId(), encounter);
        // The end handler is a third route into concludeEncounter. Kotlin's function type needs
        // Unit.INSTANCE as the return value.
        battle.getOnEndHandlers().add(finished -> {
            onBattleEnded(finished);
            return Unit.INSTANCE;
        });

        TeamRocketDialogueService.sendEncounterStart(player, encounter.trainerId(), encounter.trainerName(), spotDisplayName);
        debug(config, "Started {} encounter for {} at {} in {}", actualFormat, player.method_7334().getName(), origin, level.method_27983().method_29177());
        return new StartEncounterResult(
                StartStatus.STARTED,
                class_2561.method_43469("rustlingspots.team_rocket.generic.info.started", player.method_5477())
        );
    }

    /**
     * Ignores battles not started here. The player wins when any winning actor has the player's
     * UUID; otherwise a forcelose entry for the player in the battle log makes it a FORFEIT, and
     * anything else is a DEFEAT.
     */
    private static void onBattleVictory(BattleVictoryEvent event) {
        ActiveEncounter encounter = ACTIVE_BY_BATTLE.get(event.getBattle().getBattleId());
        if (encounter == null) {
            return;
        }

        boolean playerWon = event.getWinners().stream().anyMatch(actor -> encounter.playerId().equals(actor.getUuid()));
        EncounterOutcome outcome = playerWon
                ? EncounterOutcome.VICTORY
                : isForfeit(event.getBattle().getBattleLog(), findShowdownId(event.getBattle(), encounter.playerId()))
                ? EncounterOutcome.FORFEIT
                : EncounterOutcome.DEFEAT;
        concludeEncounter(encounter, outcome);
    }

    /**
     * When requestStop stopped the battle, the reason it stored (TOO_FAR, DISCONNECT and so on) is
     * used; any other flee counts as INTERRUPTED.
     */
    private static void onBattleFled(BattleFledEvent event) {
        ActiveEncounter encounter = ACTIVE_BY_BATTLE.get(event.getBattle().getBattleId());
        if (encounter == null) {
            return;
        }

        concludeEncounter(encounter, encounter.forcedOutcome() != null ? encounter.forcedOutcome() : EncounterOutcome.INTERRUPTED);
    }

    /**
     * When a victory or flee callback has already concluded the encounter, its map entry is gone
     * and this returns early. Otherwise the outcome is worked out from the battle itself.
     */
    private static void onBattleEnded(PokemonBattle battle) {
        ActiveEncounter encounter = ACTIVE_BY_BATTLE.get(battle.getBattleId());
        if (encounter == null) {
            return;
        }

        concludeEncounter(encounter, resolveBattleOutcome(encounter, battle));
    }

    /**
     * markConcluded returns false on every call after the first, so the victory, flee, end and
     * direct-stop paths together conclude an encounter only once. The map entries are removed
     * first, so later callbacks for the same battle find nothing.
     */
    private static void concludeEncounter(ActiveEncounter encounter, EncounterOutcome outcome) {
        if (!encounter.markConcluded()) {
            return;
        }

        ACTIVE_BY_PLAYER.remove(encounter.playerId());
        ACTIVE_BY_BATTLE.remove(encounter.battleId());

        // Undoes the doubles reordering; for singles encounters the stored order is null and this
        // does nothing.
        restorePartyOrder(encounter.server(), encounter.playerId(), encounter.originalPartyOrder());
        TeamRocketStatsStore.recordOutcome(encounter.server(), encounter.playerId(), outcome);

        // The player may be offline by now, for example after a disconnect. grantReward then
        // returns null and every dialogue message is skipped, but stats and the cooldown are still
        // recorded.
        class_3222 player = encounter.server().method_3760().method_14602(encounter.playerId());
        if (outcome == EncounterOutcome.VICTORY) {
            class_1799 reward = grantReward(player);
            // The reward message is sent only when at least one item actually reached the player,
            // either in the inventory or dropped at their feet.
            if (reward != null && !reward.method_7960()) {
                TeamRocketDialogueService.sendReward(player, encounter.trainerName(), reward);
            }
        }

        if (player != null) {
            switch (outcome) {
                case VICTORY -> TeamRocketDialogueService.sendVictory(player, encounter.trainerId(), encounter.trainerName());
                case DEFEAT -> TeamRocketDialogueService.sendDefeat(player, encounter.trainerId(), encounter.trainerName());
                case FORFEIT -> TeamRocketDialogueService.sendForfeit(player, encounter.trainerName());
                case TOO_FAR -> TeamRocketDialogueService.sendTooFar(player, encounter.trainerName());
                case DIMENSION_CHANGE, DISCONNECT, TRAINER_REMOVED, INTERRUPTED -> TeamRocketDialogueService.sendInterrupted(player, encounter.trainerName());
                default -> {
                }
            }
        }

        // Departure particles and sound play only for outcomes decided inside the battle; after
        // interruptions the trainer is removed without effects.
        removeTrainer(encounter, hasBattleDeparture(outcome));
        // Runs after the trainer is gone, and some outcomes clear an earlier cooldown instead of
        // setting one; see applyCooldown.
        applyCooldown(encounter.server(), encounter.playerId(), outcome);
        debug(TeamRocketAddonServerConfig.server(), "Concluded {} encounter for {} with outcome {}", encounter.format(), encounter.playerId(), outcome.name().toLowerCase(Locale.ROOT));
    }

    /**
     * The outcome is stored on every call, so a later reason replaces an earlier one even when a
     * stop was already requested. Only the first call acts. When the battle is still registered it
     * is stopped and the battle callbacks, which read the stored outcome, conclude the encounter;
     * otherwise it is concluded here.
     */
    private static void requestStop(ActiveEncounter encounter, EncounterOutcome outcome) {
        encounter.forceOutcome(outcome);
        if (encounter.stopRequested()) {
            return;
        }

        encounter.markStopRequested();
        PokemonBattle battle = BattleRegistry.getBattle(encounter.battleId());
        if (battle != null) {
            battle.stop();
        } else {
            concludeEncounter(encounter, outcome);
        }
    }

    /**
     * A stored outcome from requestStop always wins. A battle that ended with no winners counts as
     * INTERRUPTED, and otherwise the same win, forfeit and defeat rule as in onBattleVictory
     * applies.
     */
    private static EncounterOutcome resolveBattleOutcome(ActiveEncounter encounter, PokemonBattle battle) {
        if (encounter.forcedOutcome() != null) {
            return encounter.forcedOutcome();
        }

        if (battle.getWinners() == null || battle.getWinners().isEmpty()) {
            return EncounterOutcome.INTERRUPTED;
        }

        boolean playerWon = battle.getWinners().stream().anyMatch(actor -> encounter.playerId().equals(actor.getUuid()));
        if (playerWon) {
            return EncounterOutcome.VICTORY;
        }

        return isForfeit(battle.getBattleLog(), findShowdownId(battle, encounter.playerId()))
                ? EncounterOutcome.FORFEIT
                : EncounterOutcome.DEFEAT;
    }

    /**
     * Usable Pokemon are the non-null ones with health above zero, in slot order. Competitive ones
     * are the usable ones within competitive_level_gap of the highest level, sorted from highest
     * level down; the stable stream sort keeps slot order among equal levels. For levels 50, 47
     * and 30 with gap 5 the threshold is 45, giving [50, 47]. An empty party gives level 0 and
     * empty lists.
     */
    private static PartySummary summarizeParty(TeamRocketAddonServerConfig.Server config, class_3222 player) {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        List<Pokemon> usablePokemon = new ArrayList<>();
        for (int slot = 0; slot < party.size(); slot++) {
            Pokemon pokemon = party.get(slot);
            if (pokemon != null && pokemon.getCurrentHealth() > 0) {
                usablePokemon.add(pokemon);
            }
        }

        int highestUsableLevel = usablePokemon.stream().mapToInt(Pokemon::getLevel).max().orElse(0);
        // A negative gap counts as 0, so only Pokemon at the highest level qualify.
        int competitiveThreshold = highestUsableLevel - Math.max(0, config.competitive_level_gap);
        List<Pokemon> competitivePokemon = usablePokemon.stream()
                .filter(pokemon -> pokemon.getLevel() >= competitiveThreshold)
                .sorted((left, right) -> Integer.compare(right.getLevel(), left.getLevel()))
                .toList();

        return new PartySummary(usablePokemon, competitivePokemon, highestUsableLevel);
    }

    /**
     * Doubles needs at least two usable and two competitive Pokemon. Negative weights count as 0,
     * and doubles is chosen with probability doubleWeight / total: weights single 3 and double 1
     * give 0.25, and a double weight of 0 always gives singles.
     */
    private static EncounterFormat rollEncounterFormat(TeamRocketAddonServerConfig.Server config, PartySummary party, class_5819 random) {
        if (party.usableCount() < 2 || party.competitiveCount() < 2) {
            return EncounterFormat.SINGLES;
        }

        double singleWeight = Math.max(0.0D, config.single_battle_weight);
        double doubleWeight = Math.max(0.0D, config.double_battle_weight);
        double total = singleWeight + doubleWeight;
        if (doubleWeight <= 0.0D || total <= 0.0D) {
            return EncounterFormat.SINGLES;
        }

        return random.method_43058() < (doubleWeight / total) ? EncounterFormat.DOUBLES : EncounterFormat.SINGLES;
    }

    /**
     * A failed doubles request falls back to singles, each try drawing from the same random
     * source; a failed singles request has no fallback and returns null.
     */
    private static ResolvedTrainerSelection resolveTrainerSelection(
            TeamRocketAddonServerConfig.Server config,
            class_5819 random,
            int trainerBaseLevel,
            int playerCompetitiveCount,
            EncounterFormat preferredFormat) {
        ResolvedTrainerSelection preferred = resolveTrainerSelectionForFormat(config, random, trainerBaseLevel, playerCompetitiveCount, preferredFormat);
        if (preferred != null) {
            return preferred;
        }

        if (preferredFormat == EncounterFormat.DOUBLES) {
            return resolveTrainerSelectionForFormat(config, random, trainerBaseLevel, playerCompetitiveCount, EncounterFormat.SINGLES);
        }

        return null;
    }

    private static ResolvedTrainerSelection resolveSingleTrainerSelection(
            TeamRocketAddonServerConfig.Server config,
            class_5819 random,
            int trainerBaseLevel,
            int playerCompetitiveCount) {
        return resolveTrainerSelectionForFormat(config, random, trainerBaseLevel, playerCompetitiveCount, EncounterFormat.SINGLES);
    }

    /**
     * Picks one eligible profile by weight and builds its team. When the team comes out empty, the
     * remaining profiles are drawn again by weight, each failed one removed from the pool, until
     * one yields a team or the pool runs out. The result carries the requested format.
     */
    private static ResolvedTrainerSelection resolveTrainerSelectionForFormat(
            TeamRocketAddonServerConfig.Server config,
            class_5819 random,
            int trainerBaseLevel,
            int playerCompetitiveCount,
            EncounterFormat format) {
        List<EligibleTrainerProfile> eligibleProfiles = collectEligibleProfiles(config, trainerBaseLevel, format);
        EligibleTrainerProfile selectedProfile = TeamRocketWeightedSelection.select(
                random,
                eligibleProfiles,
                EligibleTrainerProfile::weight
        );
        if (selectedProfile == null) {
            return null;
        }

        List<PokemonProperties> team = buildTrainerTeam(
                config,
                random,
                trainerBaseLevel,
                playerCompetitiveCount,
                format,
                selectedProfile.eligiblePokemon(),
                config.allow_duplicate_trainer_species && selectedProfile.allowDuplicateSpecies()
        );
        if (team.isEmpty()) {
            warnOnce(
                    "trainer-team-empty:" + selectedProfile.id(),
                    "Skipping Team Rocket trainer profile {} because no team could be generated after validation.",
                    selectedProfile.id()
            );
            // Try the remaining profiles until one yields a valid team.
            List<EligibleTrainerProfile> rerollPool = new ArrayList<>(eligibleProfiles);
            // Removes by id, so several profiles sharing one id all leave the pool together.
            rerollPool.removeIf(profile -> profile.id().equals(selectedProfile.id()));
            while (!rerollPool.isEmpty()) {
                EligibleTrainerProfile rerolled = TeamRocketWeightedSelection.select(
                        random,
                        rerollPool,
                        EligibleTrainerProfile::weight
                );
                if (rerolled == null) {
                    break;
                }

                List<PokemonProperties> rerolledTeam = buildTrainerTeam(
                        config,
                        random,
                        trainerBaseLevel,
                        playerCompetitiveCount,
                        format,
                        rerolled.eligiblePokemon(),
                        config.allow_duplicate_trainer_species && rerolled.allowDuplicateSpecies()
                );
                if (!rerolledTeam.isEmpty()) {
                    return new ResolvedTrainerSelection(
                            rerolled.id(),
                            rerolled.displayName(),
                            rerolled.npcClassId(),
                            format,
                            rerolledTeam
                    );
                }

                rerollPool.removeIf(profile -> profile.id().equals(rerolled.id()));
            }

            return null;
        }

        return new ResolvedTrainerSelection(
                selectedProfile.id(),
                selectedProfile.displayName(),
                selectedProfile.npcClassId(),
                format,
                team
        );
    }

    /**
     * Filters the configured profiles in order: null or disabled, missing id, non-positive weight,
     * unsupported format, and finally no eligible Pokemon at this trainer level. Each skip that
     * logs uses a key built from the profile id, so each problem is reported once per config load.
     */
    private static List<EligibleTrainerProfile> collectEligibleProfiles(
            TeamRocketAddonServerConfig.Server config,
            int trainerBaseLevel,
            EncounterFormat format) {
        List<EligibleTrainerProfile> eligibleProfiles = new ArrayList<>();

        TeamRocketAddonTrainerConfig.TrainerDefinitions definitions = TeamRocketAddonTrainerConfig.definitions();
        if (definitions.trainers == null) {
            return eligibleProfiles;
        }

        for (TeamRocketAddonTrainerConfig.TrainerProfile profile : definitions.trainers) {
            if (profile == null || !profile.enabled) {
                continue;
            }

            String profileId = safeProfileId(profile);
            if (profileId == null) {
                continue;
            }

            if (profile.weight <= 0) {
                warnOnce(
                        "trainer-profile-weight:" + profileId,
                        "Skipping Team Rocket trainer profile {} because its weight is not positive.",
                        profileId
                );
                continue;
            }

            if (!supportsFormat(profile, format)) {
                continue;
            }

            List<EligiblePokemonEntry> eligiblePokemon = collectEligiblePokemon(profile, format, trainerBaseLevel);
            if (eligiblePokemon.isEmpty()) {
                // The key includes the format, so a profile empty for doubles but usable for
                // singles is warned about once per format.
                warnOnce(
                        "trainer-profile-empty:" + profileId + ":" + format.name().toLowerCase(Locale.ROOT),
                        "Skipping Team Rocket trainer profile {} because it has no eligible {}-battle Pokemon at trainer level {}.",
                        profileId,
                        format == EncounterFormat.DOUBLES ? "double" : "single",
                        trainerBaseLevel
                );
                continue;
            }

            eligibleProfiles.add(new EligibleTrainerProfile(
                    profileId,
                    singleTrainerName(profile),
                    trainerNpcClassId(profile),
                    profile.weight,
                    profile.allow_duplicate_species,
                    eligiblePokemon
            ));
        }

        return eligibleProfiles;
    }

    /**
     * Builds a team sized between the minimum and the smaller of the configured maximum and the
     * player's competitive count. The trainer therefore never fields more Pokemon than the player
     * has competitive ones, and an empty list means the profile cannot serve this player.
     */
    private static List<PokemonProperties> buildTrainerTeam(
            TeamRocketAddonServerConfig.Server config,
            class_5819 random,
            int trainerBaseLevel,
            int playerCompetitiveCount,
            EncounterFormat format,
            List<EligiblePokemonEntry> eligiblePokemon,
            boolean allowDuplicates) {
        // The config values are made consistent: the minimum is at least 1 and the maximum at
        // least the minimum, so min 3 with max 2 becomes a range of 3 to 3.
        int minSize = Math.max(1, config.min_trainer_party_size);
        int maxSize = Math.max(minSize, config.max_trainer_party_size);
        // A doubles battle needs two Pokemon on the trainer's side, so doubles raises the minimum
        // to at least 2.
        int effectiveMinSize = format == EncounterFormat.DOUBLES ? Math.max(2, minSize) : minSize;
        int maxPossibleTeamSize = Math.min(playerCompetitiveCount, maxSize);
        // For example, one competitive Pokemon in a doubles roll gives a cap of 1 below the
        // minimum 2, so the profile yields nothing.
        if (maxPossibleTeamSize < effectiveMinSize) {
            return List.of();
        }

        int teamSize = effectiveMinSize + random.method_43048(maxPossibleTeamSize - effectiveMinSize + 1);
        // Keeps the rolled size inside the minimum and the cap, whatever the random call returned.
        teamSize = Math.max(effectiveMinSize, Math.min(maxPossibleTeamSize, teamSize));

        List<EligiblePokemonEntry> workingPool = new ArrayList<>(eligiblePokemon);
        List<PokemonProperties> team = new ArrayList<>();
        // Without duplicates each pick removes its species from the pool, so the pool can run dry
        // before the target size. The result is then kept only if it still reaches the minimum.
        while (team.size() < teamSize && !workingPool.isEmpty()) {
            EligiblePokemonEntry selected = TeamRocketWeightedSelection.select(
                    random,
                    workingPool,
                    entry -> entry.weight
            );
            if (selected == null) {
                break;
            }

            int trainerPokemonLevel = rollTrainerPokemonLevel(config, random, trainerBaseLevel);
            // Each member rolls its own level, and the properties string joins the resolved
            // species id with that level.
            team.add(PokemonProperties.Companion.parse(selected.speciesId() + " level=" + trainerPokemonLevel));
            if (!allowDuplicates) {
                workingPool.removeIf(entry -> selected.speciesId().equals(entry.speciesId()));
            }
        }

        return team.size() >= effectiveMinSize ? team : List.of();
    }

    /**
     * Repeats the id and format checks so it gives an empty list when called on its own for an
     * unusable profile. Entries that are null or disabled, have non-positive weight, need a higher
     * trainer level, or name an unknown species are skipped, and the last two kinds of skip are
     * logged once.
     */
    private static List<EligiblePokemonEntry> collectEligiblePokemon(
            TeamRocketAddonTrainerConfig.TrainerProfile profile,
            EncounterFormat format,
            int trainerBaseLevel) {
        List<EligiblePokemonEntry> eligiblePokemon = new ArrayList<>();
        String profileId = safeProfileId(profile);
        if (profileId == null || !supportsFormat(profile, format)) {
            return eligiblePokemon;
        }

        if (profile.pokemon_pool == null) {
            return eligiblePokemon;
        }

        for (TeamRocketAddonTrainerConfig.PokemonPoolEntry entry : profile.pokemon_pool) {
            if (entry == null || !entry.enabled) {
                continue;
            }

            if (entry.weight <= 0) {
                warnOnce(
                        "trainer-species-weight:" + profileId + ":" + safeConfiguredSpecies(entry.species),
                        "Skipping Team Rocket species entry {} in profile {} because its weight is not positive.",
                        safeConfiguredSpecies(entry.species),
                        profileId
                );
                continue;
            }

            // A min_trainer_level of 0 or below counts as 1, so such an entry is always allowed.
            if (trainerBaseLevel < Math.max(1, entry.min_trainer_level)) {
                continue;
            }

            class_2960 speciesId = resolveSpecies(entry.species);
            if (speciesId == null) {
                warnOnce(
                        "trainer-species-invalid:" + profileId + ":" + safeConfiguredSpecies(entry.species),
                        "Skipping Team Rocket species entry {} in profile {} because Cobblemon could not resolve it.",
                        safeConfiguredSpecies(entry.species),
                        profileId
                );
                continue;
            }

            eligiblePokemon.add(new EligiblePokemonEntry(speciesId, entry.weight));
        }

        return eligiblePokemon;
    }

    /**
     * The base level is clamped into the configured level range, and the floor lies at most
     * variance below it without leaving the range; the roll picks a level from the floor up to the
     * clamped base. With min 5, max 100 and variance 3, a base of 40 gives levels 37 to 40. A base
     * of 2 is raised to 5, giving floor 5 and level 5.
     */
    private static int rollTrainerPokemonLevel(
            TeamRocketAddonServerConfig.Server config,
            class_5819 random,
            int trainerBaseLevel) {
        int minLevel = Math.max(1, config.trainer_level_min);
        int maxLevel = Math.max(minLevel, config.trainer_level_max);
        int variance = Math.max(0, config.trainer_team_level_variance);

        int clampedBaseLevel = clamp(trainerBaseLevel, minLevel, maxLevel);
        int floorLevel = clamp(clampedBaseLevel - variance, minLevel, clampedBaseLevel);
        return floorLevel + random.method_43048(clampedBaseLevel - floorLevel + 1);
    }

    /**
     * A profile with no allowed_battle_formats supports singles only. Entries are trimmed and
     * lower-cased, and both "single" or "singles" and "double" or "doubles" are accepted; null
     * entries become empty strings and match nothing.
     */
    private static boolean supportsFormat(TeamRocketAddonTrainerConfig.TrainerProfile profile, EncounterFormat format) {
        if (profile.allowed_battle_formats == null || profile.allowed_battle_formats.isEmpty()) {
            return format == EncounterFormat.SINGLES;
        }

        String expected = format == EncounterFormat.DOUBLES ? "double" : "single";
        for (String configured : profile.allowed_battle_formats) {
            String normalized = configured == null ? "" : configured.trim().toLowerCase(Locale.ROOT);
            if (normalized.equals(expected) || normalized.equals(expected + "s")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the trimmed id, or null after one shared warning when the id is missing or blank.
     * Every profile without an id shares that single warning key.
     */
    private static String safeProfileId(TeamRocketAddonTrainerConfig.TrainerProfile profile) {
        String profileId = profile != null && profile.id != null ? profile.id.trim() : "";
        if (!profileId.isEmpty()) {
            return profileId;
        }

        warnOnce("trainer-profile-missing-id", "Skipping Team Rocket trainer profile because it is missing a non-empty id.");
        return null;
    }

    /**
     * Falls back to a fixed display name when the configured one is null or blank.
     */
    private static String singleTrainerName(TeamRocketAddonTrainerConfig.TrainerProfile profile) {
        String configuredName = profile.display_name != null ? profile.display_name.trim() : "";
        if (!configuredName.isEmpty()) {
            return configuredName;
        }

        return "Team Rocket";
    }

    private static String trainerNpcClassId(TeamRocketAddonTrainerConfig.TrainerProfile profile) {
        return TeamRocketAddonTrainerConfig.npcClassIdFor(profile != null ? profile.id : null);
    }

    /**
     * Used only to build log messages and warning keys, so blank or null species show a readable
     * placeholder.
     */
    private static String safeConfiguredSpecies(String configured) {
        return configured != null && !configured.isBlank() ? configured.trim() : "<blank>";
    }

    /**
     * Used on the doubles-to-singles fallback to rename the existing trainer and replace its
     * party; a null selection leaves the trainer as it was.
     */
    private static void applyTrainerSelection(NPCEntity trainer, ResolvedTrainerSelection selection) {
        if (trainer == null || selection == null) {
            return;
        }

        trainer.method_5665(class_2561.method_43470(selection.displayName()));
        trainer.setParty(buildNpcParty(trainer, selection.team()));
    }

    /**
     * All attempts share one NPC template. Each spawn candidate gets a fresh entity that is set up
     * fully before placement. The first entity that passes setPositionSafely and is accepted by
     * method_8649 is returned; the others are never added. A null return means either no template
     * could be built or every candidate failed.
     */
    private static NPCEntity spawnTrainer(
            class_3222 player,
            class_3218 level,
            class_2338 origin,
            String trainerName,
            String npcClassId,
            int trainerLevel,
            List<PokemonProperties> team) {
        NPCClass npcTemplate = createTemporaryNpcTemplate(trainerName, npcClassId);
        if (npcTemplate == null) {
            return null;
        }

        for (class_243 candidate : buildSpawnCandidates(player, origin)) {
            NPCEntity trainer = new NPCEntity(level);
            trainer.method_5808(candidate.field_1352, candidate.field_1351, candidate.field_1350, player.method_36454() + 180.0F, 0.0F);
            trainer.setNpc(npcTemplate);
            trainer.initialize(trainerLevel);
            trainer.method_5665(class_2561.method_43470(trainerName));
            trainer.method_5880(true);
            trainer.setParty(buildNpcParty(trainer, team));
            // Applied once before the entity is added and again afterwards, so the water handling
            // also holds on the trainer's first tick in the level.
            maintainTemporaryTrainer(trainer);

            if (EntityExtensionsKt.setPositionSafely(trainer, candidate) && level.method_8649(trainer)) {
                maintainTemporaryTrainer(trainer);
                return trainer;
            }
        }

        return null;
    }

    /**
     * Each member is created from a copy of its properties, so the same selection's team list can
     * build a fresh party again on the fallback path.
     */
    private static NPCPartyStore buildNpcParty(NPCEntity trainer, List<PokemonProperties> team) {
        NPCPartyStore party = new NPCPartyStore(trainer);
        for (PokemonProperties properties : team) {
            party.add(properties.copy().create());
        }
        return party;
    }

    // Keeps the stationary trainer afloat and breathing while it stands in water.
    private static void maintainTemporaryTrainer(NPCEntity trainer) {
        if (trainer == null) {
            return;
        }

        // Navigation failures are swallowed so they can never abort a spawn or the per-tick loop.
        try {
            trainer.getNavigation().method_6354(true);
        } catch (Exception ignored) {
        }

        boolean inWater = trainer.method_5816();
        trainer.method_5875(inWater);
        if (inWater) {
            trainer.method_5855(trainer.method_5748());
            class_243 movement = trainer.method_18798();
            // Only a downward vertical velocity is replaced. A value of -0.08 becomes 0.02 with
            // the horizontal parts kept, while rising or level motion is left alone.
            if (movement.field_1351 < 0.0D) {
                trainer.method_18800(movement.field_1352, 0.02D, movement.field_1350);
            }
        }
    }

    /**
     * The base class is looked up in order: the profile's class id, then the default id returned
     * for a null profile, then the class named "standard", then the first registered class. Only
     * when all are missing does it return null, which makes spawnTrainer fail. The template copies
     * the base's look and battle settings into new collections and then fixes its own rules.
     */
    private static NPCClass createTemporaryNpcTemplate(String trainerName, String npcClassId) {
        NPCClass base = null;
        try {
            String resolvedNpcClassId = npcClassId != null && !npcClassId.isBlank()
                    ? npcClassId
                    : TeamRocketAddonTrainerConfig.npcClassIdFor(null);
            if (!resolvedNpcClassId.isBlank()) {
                base = NPCClasses.getByIdentifier(class_2960.method_60654(resolvedNpcClassId));
            }
        } catch (Exception exception) {
            String invalidNpcClassId = npcClassId != null && !npcClassId.isBlank()
                    ? npcClassId
                    : TeamRocketAddonTrainerConfig.npcClassIdFor(null);
            LOGGER.warn("Invalid Team Rocket NPC class id {}. Falling back to a default Cobblemon NPC class.", invalidNpcClassId, exception);
        }

        if (base == null) {
            base = NPCClasses.INSTANCE.getByName("standard");
        }

        if (base == null) {
            Collection<NPCClass> classes = NPCClasses.getClasses();
            if (!classes.isEmpty()) {
                base = classes.iterator().next();
            }
        }

        if (base == null) {
            return null;
        }

        NPCClass template = new NPCClass();
        template.setId(base.getId());
        template.setResourceIdentifier(base.getResourceIdentifier());
        template.setNames(new ArrayList<>(List.of(class_2561.method_43470(trainerName))));
        template.setAspects(new HashSet<>(base.getAspects()));
        template.setHitbox(base.getHitbox());
        template.setModelScale(base.getModelScale());
        template.setBattleConfiguration(base.getBattleConfiguration());
        template.setInteraction(base.getInteraction());
        // Fixed for every ambush trainer: it never despawns, stands still, cannot be hurt or
        // leashed, and keeps its party in order without healing between fights. Skill comes from
        // the server config, clamped to 0 through 5.
        template.setCanDespawn(false);
        template.setVariations(new HashMap<>(base.getVariations()));
        template.setConfig(new ArrayList<>(base.getConfig()));
        template.setParty(base.getParty());
        template.setSkill(clamp(TeamRocketAddonServerConfig.server().trainer_ai.skill, 0, 5));
        template.setAutoHealParty(false);
        template.setRandomizePartyOrder(false);
        template.setBattleTheme(base.getBattleTheme());
        template.setBehaviours(new ArrayList<>(base.getBehaviours()));
        template.setMovable(false);
        template.setInvulnerable(true);
        template.setLeashable(false);
        template.setAllowProjectileHits(false);
        template.setHideNameTag(false);
        return template;
    }

    /**
     * Builds 34 positions: one just beyond the base point, the base point itself, then 8 angles in
     * 45-degree steps on each of 4 radii from 1.5 to 3.0. The base point is the origin's x plus
     * 0.5, y plus 1 and z plus 0.5, so origin (10, 64, -3) gives (10.5, 65.0, -2.5). At radius 2.0
     * and angle 90 the offset is about (0, 0, 2).
     */
    private static List<class_243> buildSpawnCandidates(class_3222 player, class_2338 origin) {
        class_243 base = new class_243(origin.method_10263() + 0.5D, origin.method_10264() + 1.0D, origin.method_10260() + 0.5D);
        class_243 away = base.method_1020(player.method_19538());
        // Only the horizontal direction matters, so the vertical part of the offset from the
        // player is dropped.
        away = new class_243(away.field_1352, 0.0D, away.field_1350);
        // When the player stands almost exactly at the base point horizontally there is no usable
        // direction, so a fixed unit step along +z is used.
        if (away.method_1027() < 0.0001D) {
            away = new class_243(0.0D, 0.0D, 1.0D);
        } else {
            away = away.method_1029();
        }

        // Prefer a spot just beyond the origin, facing away from the player, then try a ring around it.
        List<class_243> candidates = new ArrayList<>();
        candidates.add(base.method_1019(away.method_1021(1.5D)));
        candidates.add(base);

        double[] radii = {1.5D, 2.0D, 2.5D, 3.0D};
        double[] angles = {0.0D, 45.0D, 90.0D, 135.0D, 180.0D, 225.0D, 270.0D, 315.0D};
        for (double radius : radii) {
            for (double angle : angles) {
                double radians = Math.toRadians(angle);
                candidates.add(base.method_1031(Math.cos(radians) * radius, 0.0D, Math.sin(radians) * radius));
            }
        }

        return candidates;
    }

    /**
     * Maps the format to the identifier "double" or "single" and hands the player, the trainer,
     * the lead and the party to the battle builder. On an error result the message of the first
     * reported error is used; an error result with no errors, or a result of any other type, gives
     * a generic failure text.
     */
    private static BattleAttempt tryStartBattle(class_3222 player, NPCEntity trainer, EncounterFormat format, UUID leadingPokemon, PlayerPartyStore playerParty) {
        BattleFormat battleFormat = BattleFormat.Companion.fromFormatIdentifier(format == EncounterFormat.DOUBLES ? "double" : "single");
        BattleStartResult result = BattleBuilder.INSTANCE.pvn(
                player,
                trainer,
                leadingPokemon,
                battleFormat,
                false,
                false,
                playerParty
        );

        if (result instanceof SuccessfulBattleStart success) {
            return new BattleAttempt(success.getBattle(), null);
        }

        if (result instanceof ErroredBattleStart error) {
            for (BattleStartError startError : error.getErrors()) {
                return new BattleAttempt(null, startError.getMessageFor(player));
            }
        }

        return new BattleAttempt(null, class_2561.method_43471("rustlingspots.team_rocket.generic.error.unknown_battle_failure"));
    }

    /**
     * Moves the first Pokemon to slot 0, then the second to slot 1, and checks that both landed.
     * With party [B, X, A], first A and second B: the first swap gives [A, X, B] and the second
     * gives [A, B, X]. A null id or a Pokemon not found in the party makes the check fail.
     */
    private static boolean preparePartyForDoubles(PlayerPartyStore party, UUID firstUsable, UUID secondUsable) {
        if (firstUsable == null || secondUsable == null) {
            return false;
        }

        movePartyPokemonToSlot(party, firstUsable, 0);
        movePartyPokemonToSlot(party, secondUsable, 1);

        Pokemon slot0 = party.get(0);
        Pokemon slot1 = party.get(1);
        return slot0 != null
                && slot1 != null
                && firstUsable.equals(slot0.getUuid())
                && secondUsable.equals(slot1.getUuid());
    }

    /**
     * Swaps instead of inserting, so whatever occupied the target slot moves to the Pokemon's old
     * slot. A missing Pokemon, or one already in place, causes no change.
     */
    private static void movePartyPokemonToSlot(PlayerPartyStore party, UUID pokemonId, int targetSlot) {
        int currentSlot = findPartySlot(party, pokemonId);
        if (currentSlot < 0 || currentSlot == targetSlot) {
            return;
        }

        party.swap(targetSlot, currentSlot);
    }

    /**
     * Returns -1 when no slot holds a Pokemon with that UUID.
     */
    private static int findPartySlot(PlayerPartyStore party, UUID pokemonId) {
        for (int slot = 0; slot < party.size(); slot++) {
            Pokemon pokemon = party.get(slot);
            if (pokemon != null && pokemonId.equals(pokemon.getUuid())) {
                return slot;
            }
        }

        return -1;
    }

    /**
     * Records null for empty slots, so restoring later skips them.
     */
    private static List<UUID> snapshotPartyOrder(PlayerPartyStore party) {
        List<UUID> order = new ArrayList<>(party.size());
        for (int slot = 0; slot < party.size(); slot++) {
            Pokemon pokemon = party.get(slot);
            order.add(pokemon != null ? pokemon.getUuid() : null);
        }
        return order;
    }

    /**
     * Walks the saved order slot by slot and swaps the wanted Pokemon into place wherever it now
     * sits. Saved [A, B, C] against a current [C, A, B]: slot 0 swaps with slot 1, giving [A, C,
     * B], then slot 1 swaps with slot 2, giving [A, B, C]. Pokemon no longer in the party are
     * skipped, and failures are logged, never thrown.
     */
    private static void restorePartyOrder(MinecraftServer server, UUID playerId, List<UUID> originalOrder) {
        if (server == null || originalOrder == null || originalOrder.isEmpty()) {
            return;
        }

        try {
            PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(playerId, server.method_30611());
            for (int slot = 0; slot < Math.min(party.size(), originalOrder.size()); slot++) {
                UUID target = originalOrder.get(slot);
                if (target == null) {
                    continue;
                }

                Pokemon current = party.get(slot);
                if (current == null || !target.equals(current.getUuid())) {
                    int currentSlot = findPartySlot(party, target);
                    if (currentSlot >= 0) {
                        party.swap(slot, currentSlot);
                    }
                }
            }
        } catch (Exception exception) {
            LOGGER.warn("Failed to restore player party order for {}", playerId, exception);
        }
    }

    /**
     * Returns null when the id is unused or belongs to an entity of another type.
     */
    private static NPCEntity getTrainer(class_3218 level, int trainerEntityId) {
        class_1297 entity = level.method_8469(trainerEntityId);
        return entity instanceof NPCEntity npcEntity ? npcEntity : null;
    }

    /**
     * True only for outcomes decided inside the battle itself: victory, defeat and forfeit.
     */
    private static boolean hasBattleDeparture(EncounterOutcome outcome) {
        return outcome == EncounterOutcome.VICTORY
                || outcome == EncounterOutcome.DEFEAT
                || outcome == EncounterOutcome.FORFEIT;
    }

    /**
     * Idempotent through the trainerRemoved flag. A missing dimension still marks the trainer
     * removed so no later call tries again, and effects play only while the entity still passes
     * method_5805.
     */
    private static void removeTrainer(ActiveEncounter encounter, boolean playDepartureEffects) {
        if (encounter.trainerRemoved()) {
            return;
        }

        class_3218 level = encounter.server().method_3847(encounter.dimension());
        if (level == null) {
            encounter.markTrainerRemoved();
            return;
        }

        NPCEntity trainer = getTrainer(level, encounter.trainerEntityId());
        if (trainer != null && trainer.method_5805()) {
            if (playDepartureEffects) {
                playDepartureEffects(level, trainer);
            }
            trainer.method_31472();
        }

        encounter.markTrainerRemoved();
    }

    private static void playDepartureEffects(class_3218 level, NPCEntity trainer) {
        double x = trainer.method_23317();
        // The effect height is half the trainer's height, but never less than 0.9 above its feet.
        double y = trainer.method_23318() + Math.max(0.9D, trainer.method_17682() * 0.5D);
        double z = trainer.method_23321();
        level.method_14199(class_2398.field_11237, x, y, z, 18, 0.35D, 0.65D, 0.35D, 0.025D);
        level.method_14199(class_2398.field_11203, x, y, z, 12, 0.3D, 0.5D, 0.3D, 0.05D);
        level.method_43128(null, x, trainer.method_23318(), z, class_3417.field_14702, class_3419.field_15251, 0.9F, 1.15F);
    }

    /**
     * Picks a weighted reward entry, resolves its item id, normalizes the amount range and rolls
     * an amount. A null player, an empty pool, or a bad or unknown id returns null, each id
     * problem being warned about once. Otherwise the stack goes into the inventory, and the return
     * value is a stack holding what the player actually received, or the empty stack.
     */
    private static class_1799 grantReward(class_3222 player) {
        if (player == null) {
            return null;
        }

        class_3218 level = player.method_51469();
        TeamRocketAddonServerConfig.RewardEntry entry = pickReward(level.field_9229);
        if (entry == null) {
            return null;
        }

        class_1792 item;
        try {
            item = class_7923.field_41178.method_17966(class_2960.method_60654(entry.item_id)).orElse(null);
        } catch (Exception exception) {
            warnOnce("reward-item-invalid:" + entry.item_id, "Invalid Team Rocket reward item id {}.", entry.item_id);
            return null;
        }

        if (item == null) {
            warnOnce("reward-item-missing:" + entry.item_id, "Skipping unknown Team Rocket reward item id {}.", entry.item_id);
            return null;
        }

        int min = entry.min_amount;
        int max = entry.max_amount;
        if (min < 1 || max < 1) {
            warnOnce("reward-amount-invalid:" + entry.item_id, "Normalized invalid Team Rocket reward amount for {}.", entry.item_id);
        }

        // Amounts below 1 are raised to 1, and an inverted range is swapped: min 0 and max 3
        // become 1 to 3, and min 5 and max 2 become 2 to 5.
        min = Math.max(1, min);
        max = Math.max(1, max);
        if (max < min) {
            warnOnce("reward-amount-swapped:" + entry.item_id, "Normalized inverted Team Rocket reward amount range for {}.", entry.item_id);
            int swap = min;
            min = max;
            max = swap;
        }

        int amount = min + level.field_9229.method_43048(max - min + 1);
        // The same stack object is passed to the inventory, and its count afterwards is read as
        // the part that did not fit.
        class_1799 remaining = new class_1799(item, amount);
        try {
            player.method_31548().method_7394(remaining);
        } catch (Exception exception) {
            LOGGER.warn("Failed to insert Team Rocket reward into player inventory.", exception);
        }

        // Whatever did not fit into the inventory is dropped at the player's feet.
        if (!remaining.method_7960()) {
            class_1799 droppedStack = remaining.method_7972();
            class_1542 dropped = new class_1542(level, player.method_23317(), player.method_23318() + 0.25D, player.method_23321(), droppedStack);
            dropped.method_48349(player.method_5667());
            dropped.method_6982(40);
            // Once the drop is spawned the stack is set to 0, so the dropped part counts as
            // granted below; when spawning fails, that part stays counted as not granted.
            if (level.method_8649(dropped)) {
                remaining.method_7939(0);
            } else {
                LOGGER.warn("Failed to spawn remaining Team Rocket reward near the winner.");
            }
        }

        // For example, rolling 5 with 2 not fitting: after a successful drop, 5 are reported; if
        // the drop could not spawn, 3 are reported.
        int grantedAmount = amount - remaining.method_7947();
        return grantedAmount > 0 ? new class_1799(item, grantedAmount) : class_1799.field_8037;
    }

    /**
     * Keeps only non-null, enabled entries with a positive weight and draws one by weight; the
     * result is null when no entry qualifies or the pool is missing.
     */
    private static TeamRocketAddonServerConfig.RewardEntry pickReward(class_5819 random) {
        List<TeamRocketAddonServerConfig.RewardEntry> rewards = new ArrayList<>();
        TeamRocketAddonServerConfig.Server config = TeamRocketAddonServerConfig.server();
        if (config.victory_reward_pool != null) {
            for (TeamRocketAddonServerConfig.RewardEntry entry : config.victory_reward_pool) {
                if (entry == null || !entry.enabled || entry.weight <= 0) {
                    continue;
                }

                rewards.add(entry);
            }
        }

        return TeamRocketWeightedSelection.select(random, rewards, entry -> entry.weight);
    }

    /**
     * Victory uses the win cooldown, defeat and forfeit the loss cooldown, leaving the area or
     * changing dimension the leave-area cooldown, and disconnect its own cooldown, each floored at
     * 0 seconds. A removed trainer or an interruption clears any existing cooldown, so the player
     * can be ambushed again right away; the default branch does the same.
     */
    private static void applyCooldown(MinecraftServer server, UUID playerId, EncounterOutcome outcome) {
        TeamRocketAddonServerConfig.Server config = TeamRocketAddonServerConfig.server();
        long duration;
        TeamRocketCooldownStore.CooldownType type;
        switch (outcome) {
            case VICTORY -> {
                duration = Math.max(0L, config.win_cooldown_seconds);
                type = TeamRocketCooldownStore.CooldownType.VICTORY;
            }
            case DEFEAT, FORFEIT -> {
                duration = Math.max(0L, config.loss_cooldown_seconds);
                type = TeamRocketCooldownStore.CooldownType.FAILURE;
            }
            case TOO_FAR, DIMENSION_CHANGE -> {
                duration = Math.max(0L, config.leave_area_cooldown_seconds);
                type = TeamRocketCooldownStore.CooldownType.ABANDONMENT;
            }
            case DISCONNECT -> {
                duration = Math.max(0L, config.disconnect_cooldown_seconds);
                type = TeamRocketCooldownStore.CooldownType.INTERRUPTION;
            }
            case TRAINER_REMOVED, INTERRUPTED -> {
                TeamRocketCooldownStore.clearCooldown(server, playerId);
                return;
            }
            default -> {
                TeamRocketCooldownStore.clearCooldown(server, playerId);
                return;
            }
        }

        TeamRocketCooldownStore.setCooldown(server, playerId, duration, type);
    }

    /**
     * Normalizes the configured id and adds the cobblemon namespace when it has no colon, so a
     * bare name such as abc is looked up as cobblemon:abc. The id is returned only if that species
     * exists. A blank input, a parse exception or an unknown species gives null.
     */
    private static class_2960 resolveSpecies(String configuredId) {
        if (configuredId == null || configuredId.isBlank()) {
            return null;
        }

        try {
            configuredId = TeamRocketAddonTrainerConfig.normalizeSpeciesId(configuredId);
            class_2960 id = configuredId.contains(":")
                    ? class_2960.method_60654(configuredId)
                    : class_2960.method_60654("cobblemon:" + configuredId);
            return PokemonSpecies.getByIdentifier(id) != null ? id : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Returns null when the player is not among the battle's actors, and isForfeit then reports no
     * forfeit.
     */
    private static String findShowdownId(PokemonBattle battle, UUID playerId) {
        for (BattleActor actor : battle.getActors()) {
            if (playerId.equals(actor.getUuid())) {
                return actor.getShowdownId();
            }
        }

        return null;
    }

    // A forfeit shows up in the battle log as a forcelose command for the player's side.
    private static boolean isForfeit(List<String> battleLog, String showdownId) {
        if (battleLog == null || showdownId == null) {
            return false;
        }

        // Searches each log line for the command text followed by the player's showdown id, so the
        // id "p1" looks for ">forcelose p1"; null lines and a null log are ignored.
        String needle = ">forcelose " + showdownId;
        return battleLog.stream().anyMatch(line -> line != null && line.contains(needle));
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The prefix is added only when debug_logging is on, and the arguments are filled in by the
     * logger's placeholder formatting.
     */
    private static void debug(TeamRocketAddonServerConfig.Server config, String message, Object... args) {
        if (config.debug_logging) {
            LOGGER.info("[RS Team Rocket] " + message, args);
        }
    }

    /**
     * The set is checked and updated under its lock, but the message is logged outside it so
     * logging never holds the lock.
     */
    private static void warnOnce(String key, String message, Object... args) {
        synchronized (WARNED_CONFIG_KEYS) {
            if (!WARNED_CONFIG_KEYS.add(key)) {
                return;
            }
        }

        LOGGER.warn(message, args);
    }

    private static void logEncounterFailure(String message, class_3222 player, class_3218 level, class_2338 origin, Exception exception) {
        String dimensionId = level != null ? level.method_27983().method_29177().toString() : "unknown";
        class_2338 position = origin != null ? origin : class_2338.field_10980;
        UUID playerId = player != null ? player.method_5667() : new UUID(0L, 0L);
        LOGGER.error(
                "{} for player {} at {} in {}",
                message,
                playerId,
                position,
                dimensionId,
                exception
        );
    }

    /**
     * Only STARTED turns a spot interaction into HANDLED; every other status lets the spot go on
     * with its normal result.
     */
    public enum StartStatus {
        STARTED,
        DISABLED,
        NO_USABLE_POKEMON,
        COOLDOWN_ACTIVE,
        NO_VALID_TRAINERS,
        ALREADY_ACTIVE,
        ALREADY_IN_BATTLE,
        TECHNICAL_FAILURE
    }

    /**
     * The feedback is a translatable text built from a fixed key; only the started message also
     * takes the player's display name as an argument.
     */
    public record StartEncounterResult(StartStatus status, class_2561 feedback) {
    }

    /**
     * Both lists come from summarizeParty: usable Pokemon in slot order, competitive Pokemon from
     * highest level down. highestUsableLevel is 0 when nothing is usable.
     */
    private record PartySummary(List<Pokemon> usablePokemon, List<Pokemon> competitivePokemon, int highestUsableLevel) {
        private int usableCount() {
            return usablePokemon.size();
        }

        private int competitiveCount() {
            return competitivePokemon.size();
        }

        /**
         * Slot order, so this is the player's own lead among the healthy Pokemon.
         */
        private UUID firstUsable() {
            return usablePokemon.isEmpty() ? null : usablePokemon.get(0).getUuid();
        }

        /**
         * The highest-level competitive Pokemon; together with the next method it picks the two
         * doubles leads.
         */
        private UUID firstCompetitive() {
            return competitivePokemon.isEmpty() ? null : competitivePokemon.get(0).getUuid();
        }

        private UUID secondCompetitive() {
            return competitivePokemon.size() < 2 ? null : competitivePokemon.get(1).getUuid();
        }

        /**
         * The penalty bounds are normalized so the lower bound is at least 0 and the upper bound
         * at least the lower one: penalty settings 5 and 2 become 2 to 5, and -3 and 4 become 0 to
         * 4. A highest level of 40 with penalty 2 to 5 gives 35 to 38, then clamped to the trainer
         * level range. A party with nothing usable gives the minimum level.
         */
        private int trainerBaseLevel(TeamRocketAddonServerConfig.Server config, class_5819 random) {
            int minLevel = Math.max(1, config.trainer_level_min);
            int maxLevel = Math.max(minLevel, config.trainer_level_max);
            if (highestUsableLevel <= 0) {
                return minLevel;
            }

            int penaltyMin = Math.max(0, Math.min(config.trainer_level_penalty_min, config.trainer_level_penalty_max));
            int penaltyMax = Math.max(penaltyMin, Math.max(config.trainer_level_penalty_min, config.trainer_level_penalty_max));
            int rolledPenalty = penaltyMin + random.method_43048(penaltyMax - penaltyMin + 1);
            return clamp(highestUsableLevel - rolledPenalty, minLevel, maxLevel);
        }
    }

    /**
     * A started battle is the only success signal; failureMessage may be null even on failure, and
     * callers then fall back to a generic text.
     */
    private record BattleAttempt(PokemonBattle battle, class_2561 failureMessage) {
        private boolean success() {
            return battle != null;
        }
    }

    /**
     * A profile that has passed every filter for one format and trainer level, with its checked
     * species pool. The weight is always positive because collectEligibleProfiles skips the
     * others.
     */
    private record EligibleTrainerProfile(
            String id,
            String displayName,
            String npcClassId,
            int weight,
            boolean allowDuplicateSpecies,
            List<EligiblePokemonEntry> eligiblePokemon
    ) {
    }

    /**
     * A species id already checked against the species registry, with its positive pick weight.
     */
    private record EligiblePokemonEntry(class_2960 speciesId, int weight) {
    }

    /**
     * A profile and the team built for it. format is the format the team was built for, which can
     * be singles even when doubles was preferred.
     */
    private record ResolvedTrainerSelection(
            String id,
            String displayName,
            String npcClassId,
            EncounterFormat format,
            List<PokemonProperties> team
    ) {
    }
}
