/*
 * Checks the add-on's rules and edge cases on a test server under the "rules" folder. It covers
 * when a spot interaction is passed over and how battle format and trainer team size follow the
 * player's party. It also covers how trainer profiles and rewards with bad data are skipped, and
 * command permission. The rest is config migration and repair, persistence across a restart, and
 * the config screen's checks on reward lines. Each test sets the server config through
 * TestHost.configure and then triggers an ambush with spot or "rsteamrocket test". stopServer
 * deletes any custom trainers file and reloads the definitions, so a profile list written by one
 * test does not reach the next.
 */
package net.alrinix.rustlingspots.teamrocket;

import static net.alrinix.rustlingspots.api.RustlingSpotInteractionResult.HANDLED;
import static net.alrinix.rustlingspots.api.RustlingSpotInteractionResult.PASS;
import static net.alrinix.rustlingspots.teamrocket.TestHost.CONFIG_DIR;
import static net.alrinix.rustlingspots.teamrocket.TestHost.battle;
import static net.alrinix.rustlingspots.teamrocket.TestHost.configure;
import static net.alrinix.rustlingspots.teamrocket.TestHost.cooldown;
import static net.alrinix.rustlingspots.teamrocket.TestHost.join;
import static net.alrinix.rustlingspots.teamrocket.TestHost.messages;
import static net.alrinix.rustlingspots.teamrocket.TestHost.party;
import static net.alrinix.rustlingspots.teamrocket.TestHost.run;
import static net.alrinix.rustlingspots.teamrocket.TestHost.side;
import static net.alrinix.rustlingspots.teamrocket.TestHost.spot;
import static net.alrinix.rustlingspots.teamrocket.TestHost.trainers;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.alrinix.rustlingspots.teamrocket.config.TeamRocketAddonServerConfig;
import net.alrinix.rustlingspots.teamrocket.config.TeamRocketAddonTrainerConfig;
import net.alrinix.rustlingspots.teamrocket.encounter.EncounterFormat;
import net.alrinix.rustlingspots.teamrocket.encounter.TeamRocketEncounterService;
import net.alrinix.rustlingspots.teamrocket.state.TeamRocketCooldownStore;
import net.alrinix.rustlingspots.teamrocket.state.TeamRocketCooldownStore.CooldownType;
import net.alrinix.rustlingspots.teamrocket.state.TeamRocketStatsStore;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TeamRocketRulesTest {
    private static final Path SERVER_FILE = CONFIG_DIR.resolve("rustlingspots-teamrocket-server.json");
    /**
     * Some tests write this file directly to supply their own trainer profiles.
     */
    private static final Path TRAINERS_FILE = CONFIG_DIR.resolve("trainers.json");

    private MinecraftServer server;

    @BeforeEach
    void startServer() {
        configure(config -> {
        });
        this.server = TestHost.server("rules");
    }

    @AfterEach
    void stopServer() throws Exception {
        this.server.stop();
        Files.deleteIfExists(TRAINERS_FILE);
        TeamRocketAddonTrainerConfig.load();
    }

    /**
     * Throws a NullPointerException when the player has no active encounter, so call it only after
     * an ambush.
     */
    private EncounterFormat format(class_3222 player) {
        return TeamRocketEncounterService.getActiveEncounter(player.method_5667()).format();
    }

    private List<String> partyNames(class_3222 player) {
        // Reads slots 0 to 2, so the party must hold at least three Pokémon.
        return IntStream.range(0, 3).mapToObj(slot -> party(player).get(slot).getSpecies().getName()).toList();
    }

    @Test
    void spotInteractionIsPassedOverWhenDisabledOnCooldownWithoutUsablePokemonOrOnAMissedRoll() throws Exception {
        class_3222 player = join(this.server, "Ethan", "pikachu", 20);
        configure(config -> config.enabled = false);
        assertEquals(PASS, spot(player));
        // Each configure call starts again from the defaults, so this call re-enables the add-on
        // while setting a zero chance, and the empty call below restores the chance to 1.0.
        configure(config -> config.encounter_chance = 0.0D);
        assertEquals(PASS, spot(player));
        configure(config -> {
        });
        // A 60-second victory cooldown blocks the roll until it is cleared.
        TeamRocketCooldownStore.setCooldown(this.server, player.method_5667(), 60L, CooldownType.VICTORY);
        assertEquals(PASS, spot(player));
        TeamRocketCooldownStore.clearCooldown(this.server, player.method_5667());
        // With its only Pokémon at zero health the player has nothing able to battle, and the
        // command reports that instead of spawning a trainer.
        party(player).get(0).setCurrentHealth(0);
        assertEquals(PASS, spot(player));
        assertEquals(List.of("That player has no Pokémon able to battle."), run(this.server, "rsteamrocket test Ethan"));
        assertTrue(trainers(this.server).isEmpty());

        party(player).get(0).setCurrentHealth(30);
        assertEquals(HANDLED, spot(player));
    }

    @Test
    void doublesNeedTwoCompetitivePokemonAndThePartyOrderIsRestoredAfterwards() {
        configure(config -> config.single_battle_weight = 0.0D);
        // Pikachu 30 with Rattata 3 still gives singles: the test expects the level-3 Rattata not
        // to count as a second competitive Pokémon.
        class_3222 alone = join(this.server, "Lyra", "pikachu", 30, "rattata", 3);
        assertEquals(HANDLED, spot(alone));
        assertEquals(EncounterFormat.SINGLES, format(alone));

        class_3222 pair = join(this.server, "Kris", "rattata", 3, "pikachu", 30, "eevee", 29);
        assertEquals(HANDLED, spot(pair));
        assertEquals(EncounterFormat.DOUBLES, format(pair));
        // For doubles the two competitive Pokémon move to the front in party order, Pikachu then
        // Eevee, and the old order Rattata, Pikachu, Eevee returns once the battle ends.
        assertEquals(List.of("Pikachu", "Eevee", "Rattata"), partyNames(pair));
        battle(pair).win(side(battle(pair), pair, true));
        assertEquals(List.of("Rattata", "Pikachu", "Eevee"), partyNames(pair));
    }

    @Test
    void trainerTeamIsNoLargerThanThePlayersCompetitivePokemon() throws Exception {
        configure(config -> {
            // With a minimum trainer team of four and a level gap of zero, the test expects that
            // no profile can build a team for levels 40, 40, 39, 39. So fewer than four of them
            // count as competitive under that gap.
            config.min_trainer_party_size = 4;
            config.competitive_level_gap = 0;
        });
        class_3222 player = join(this.server, "Hilda", "pikachu", 40, "eevee", 40, "rattata", 39, "zubat", 39);
        assertEquals(List.of("No Team Rocket trainer profile could build a team for that player."), run(this.server, "rsteamrocket test Hilda"));

        // This call puts competitive_level_gap back to its default while keeping the minimum of
        // four. The trainer then gets four usable Pokémon, matching the player's four.
        configure(config -> config.min_trainer_party_size = 4);
        assertEquals(HANDLED, spot(player));
        assertEquals(4L, trainers(this.server).get(0).getParty().usableCount());
    }

    @Test
    void profilesWithZeroWeightOrUnknownSpeciesAreSkipped() throws Exception {
        // Jessie has weight 0 and the grunt only an unknown species, so James is the one profile
        // left; five attempts guard against landing on James by chance.
        Files.writeString(TRAINERS_FILE, """
                {"trainers": [
                  {"id": "jessie", "weight": 0, "pokemon_pool": [{"species": "cobblemon:ekans"}]},
                  {"id": "team_rocket_grunt", "weight": 5, "pokemon_pool": [{"species": "cobblemon:missingno"}]},
                  {"id": "james", "weight": 5, "pokemon_pool": [{"species": "cobblemon:koffing"}]}]}
                """);
        run(this.server, "rsteamrocket reload");
        class_3222 player = join(this.server, "Hilbert", "pikachu", 20);
        for (int attempt = 0; attempt < 5; attempt++) {
            assertEquals(List.of("Team Rocket ambushed Hilbert."), run(this.server, "rsteamrocket test Hilbert"));
            assertEquals("James", TeamRocketEncounterService.getActiveEncounter(player.method_5667()).trainerName());
            // Stopping the battle lets the next attempt start a new ambush.
            battle(player).stop();
        }
    }

    @Test
    void rewardsSkipUnknownItemsAndDropWhatDoesNotFit() {
        // An item id the registry does not know gives no item and no reward message, while the
        // battle still ends.
        configure(config -> config.victory_reward_pool = List.of(new TeamRocketAddonServerConfig.RewardEntry("minecraft:no_such_item", 1, 1, 1)));
        class_3222 player = join(this.server, "Red", "pikachu", 20);
        assertEquals(HANDLED, spot(player));
        battle(player).win(side(battle(player), player, true));
        assertTrue(player.method_31548().getStack(0).method_7960());
        assertTrue(messages(player).stream().noneMatch(line -> line.startsWith("You received")));

        configure(config -> {
        });
        class_3222 full = join(this.server, "Blue", "pikachu", 20);
        // 64 × 36 = 2304 stone, 36 full stacks, meant to leave no room for the two diamonds.
        full.method_31548().method_7394(new class_1799(class_7923.field_41178.method_17966(class_2960.method_60654("minecraft:stone")).orElseThrow(), 64 * 36));
        assertEquals(HANDLED, spot(full));
        battle(full).win(side(battle(full), full, true));
        // The reward then appears as an item entity in the player's world, and the reward message
        // is still sent.
        assertTrue(full.method_51469().getEntities().stream()
                .anyMatch(entity -> entity instanceof class_1542 item && item.getStack().toString().equals("2 Diamond")));
        assertTrue(messages(full).stream().anyMatch(line -> line.startsWith("You received 2 Diamond")));
    }

    @Test
    void commandIsRefusedBelowPermissionLevelTwo() throws Exception {
        class_3222 player = join(this.server, "Leaf", "pikachu", 20);
        // The player's own command source is refused at its starting level; at level 2, execute
        // returns 1 and the feedback goes to the player's chat.
        assertThrows(CommandSyntaxException.class,
                () -> this.server.getCommandDispatcher().execute("rsteamrocket status Leaf", player.getCommandSource()));
        player.setPermissionLevel(2);
        assertEquals(1, this.server.getCommandDispatcher().execute("rsteamrocket status Leaf", player.getCommandSource()));
        assertEquals("Team Rocket status for Leaf:", messages(player).get(0));
    }

    @Test
    void configFilesAreMigratedRepairedAndNormalised() throws Exception {
        // The file mixes an old key name, an old nested section, an out-of-range chance and a
        // minimum above the maximum.
        Files.writeString(SERVER_FILE, """
                {"victory_cooldown_seconds": 42, "trainer_defaults": {"npc_skill": 9}, "encounter_chance": 3.0,
                 "min_trainer_party_size": 5, "max_trainer_party_size": 2}
                """);
        Files.writeString(TRAINERS_FILE, """
                {"trainers": [{"id": "james", "pokemon_pool": [{"species": "cobblemon:crowbat", "weight": -3}]}]}
                """);
        run(this.server, "rsteamrocket reload");

        TeamRocketAddonServerConfig.Server config = TeamRocketAddonServerConfig.server();
        // After reload the old cooldown key becomes win_cooldown_seconds and npc_skill 9 becomes
        // trainer_ai.skill 5. A chance of 3.0 becomes 1.0, and min 5 with max 2 ends up as 2 to 5.
        assertEquals(42L, config.win_cooldown_seconds);
        assertEquals(5, config.trainer_ai.skill);
        assertEquals(1.0D, config.encounter_chance);
        assertEquals(List.of(2, 5), List.of(config.min_trainer_party_size, config.max_trainer_party_size));
        assertFalse(Files.readString(SERVER_FILE).contains("victory_cooldown_seconds"));
        TeamRocketAddonTrainerConfig.TrainerProfile james = TeamRocketAddonTrainerConfig.definitions().trainers.get(0);
        // The profile gains a display name, cobblemon:crowbat becomes cobblemon:crobat, and a
        // weight of -3 becomes 0.
        assertEquals("James", james.display_name);
        assertEquals("cobblemon:crobat", james.pokemon_pool.get(0).species);
        assertEquals(0, james.pokemon_pool.get(0).weight);
        // Both migrated files must leave a <name>.migration.bak file beside them.
        for (Path file : List.of(SERVER_FILE, TRAINERS_FILE)) {
            assertTrue(Files.exists(file.resolveSibling(file.getFileName() + ".migration.bak")), file.toString());
        }

        // Unparseable JSON falls back to the default of 600 seconds and leaves a
        // .broken.<digits>.bak copy.
        Files.writeString(SERVER_FILE, "{ broken");
        run(this.server, "rsteamrocket reload");
        assertEquals(600L, TeamRocketAddonServerConfig.server().win_cooldown_seconds);
        try (Stream<Path> files = Files.list(CONFIG_DIR)) {
            assertTrue(files.anyMatch(file -> file.getFileName().toString().matches("rustlingspots-teamrocket-server\\.json\\.broken\\.\\d+\\.bak")));
        }

        // A folder where the temporary file goes makes writing the config fail; the file read stays in use.
        Path temporary = SERVER_FILE.resolveSibling(SERVER_FILE.getFileName() + ".tmp");
        Files.writeString(SERVER_FILE, "{\"win_cooldown_seconds\": 42}");
        Files.createDirectory(temporary);
        run(this.server, "rsteamrocket reload");
        // The folder is removed before the check so later saves can create the temporary file
        // again.
        Files.delete(temporary);
        assertEquals(42L, TeamRocketAddonServerConfig.server().win_cooldown_seconds);
    }

    @Test
    void cooldownsAndStatsAreReadBackAfterARestartWithoutExpiredOnes() throws Exception {
        // A second server runs beside the per-test one in its own "restart" folder; a later server
        // reopens that folder and reads what this one saved.
        MinecraftServer first = TestHost.server("restart");
        class_3222 player = join(first, "Silver", "pikachu", 20);
        assertEquals(HANDLED, spot(player));
        battle(player).win(side(battle(player), player, true));
        first.stop();
        Path cooldowns = TestHost.GAME_DIR.resolve("restart/world/data/rustlingspots-teamrocket-cooldowns.json");
        JsonObject state = JsonParser.parseString(Files.readString(cooldowns)).getAsJsonObject();
        UUID expired = UUID.randomUUID();
        // The hand-added entry for an unknown UUID expired at epoch second 1, long past, so it
        // must not come back after the restart.
        state.getAsJsonArray("entries").add(JsonParser.parseString(
                "{\"player_uuid\": \"" + expired + "\", \"expires_at_epoch_seconds\": 1, \"type\": \"FAILURE\"}"));
        Files.writeString(cooldowns, state.toString());

        MinecraftServer second = TestHost.server("restart");
        class_3222 again = join(second, "Silver", "pikachu", 20);
        // Both the victory cooldown and the one counted victory survive the restart.
        assertEquals(CooldownType.VICTORY, cooldown(second, again));
        assertNull(TeamRocketCooldownStore.getCooldown(second, expired));
        assertEquals(1L, TeamRocketStatsStore.snapshot(second, again.method_5667()).victories());
        second.stop();
    }

    @Test
    void configScreenRefusesMalformedRewardPoolLines() throws Exception {
        String before = Files.readString(SERVER_FILE);
        ClothConfigScreen screen = TestHost.screen(TeamRocketAddonCommon.MOD_ID);
        AbstractConfigListEntry<?> rewards = TestHost.entry(screen, "field.victory_reward_pool");
        // Each bad line differs from the accepted "minecraft:emerald|1|2|3|true" in one way. The
        // lines have only four fields, an id that is no resource location, 0 in the second field,
        // the second field above the third, a negative fourth field, or "yes" where a boolean
        // goes.
        for (String line : List.of("minecraft:diamond|1|2|3", "Not An Id|1|2|3|true", "minecraft:diamond|0|2|3|true",
                "minecraft:diamond|3|2|3|true", "minecraft:diamond|1|2|-1|true", "minecraft:diamond|1|2|3|yes")) {
            rewards.type(line);
            assertFalse(screen.save(), line);
        }
        // No refused save may touch the file.
        assertEquals(before, Files.readString(SERVER_FILE));

        rewards.type("minecraft:emerald|1|2|3|true");
        assertTrue(screen.save());
        assertEquals("minecraft:emerald", TeamRocketAddonServerConfig.server().victory_reward_pool.get(0).item_id);
    }
}
