/*
 * Exercises the Team Rocket add-on end to end on a test server that each test starts fresh. A
 * player joins with a given party, and a spot interaction or the rsteamrocket command starts an
 * ambush. The test then ends the battle by a win, a loss, a forfeit, the tick watch or a server
 * stop. It reads the outcome back through cooldowns, stats, inventory, chat, live NPC trainers and
 * config files. startServer first rewrites the server config through TestHost.configure, so every
 * test starts with a certain encounter roll and a two-diamond victory reward.
 */
package net.alrinix.rustlingspots.teamrocket;

import static net.alrinix.rustlingspots.teamrocket.TestHost.battle;
import static net.alrinix.rustlingspots.teamrocket.TestHost.configure;
import static net.alrinix.rustlingspots.teamrocket.TestHost.cooldown;
import static net.alrinix.rustlingspots.teamrocket.TestHost.join;
import static net.alrinix.rustlingspots.teamrocket.TestHost.messages;
import static net.alrinix.rustlingspots.teamrocket.TestHost.run;
import static net.alrinix.rustlingspots.teamrocket.TestHost.side;
import static net.alrinix.rustlingspots.teamrocket.TestHost.spot;
import static net.alrinix.rustlingspots.teamrocket.TestHost.trainers;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.alrinix.rustlingspots.api.RustlingSpotInteractionResult;
import net.alrinix.rustlingspots.teamrocket.config.TeamRocketAddonServerConfig;
import net.alrinix.rustlingspots.teamrocket.encounter.EncounterFormat;
import net.alrinix.rustlingspots.teamrocket.encounter.TeamRocketEncounterService;
import net.alrinix.rustlingspots.teamrocket.state.TeamRocketCooldownStore.CooldownType;
import net.alrinix.rustlingspots.teamrocket.state.TeamRocketStatsStore;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TeamRocketJobsTest {
    private MinecraftServer server;

    @BeforeEach
    void startServer() {
        // The empty change still matters: configure resets every setting to the defaults plus the
        // test baseline and saves it, undoing any edit an earlier test left.
        configure(config -> {
        });
        // Worlds for this class live under the "jobs" folder of the game directory.
        this.server = TestHost.server("jobs");
    }

    @AfterEach
    void stopServer() {
        this.server.stop();
    }

    /**
     * One level-20 Pikachu, then a spot interaction; with encounter_chance at 1.0, HANDLED means
     * the add-on took the interaction and started an ambush.
     */
    private class_3222 ambushed(String name) {
        class_3222 player = join(this.server, name, "pikachu", 20);
        assertEquals(RustlingSpotInteractionResult.HANDLED, spot(player));
        return player;
    }

    @Test
    void startWritesBothModsConfigFilesAndRegistersTheCommand() throws Exception {
        // Four files of the base mod under config/rustlingspots and the add-on's server file must
        // all exist after start.
        Path config = TestHost.GAME_DIR.resolve("config");
        for (String file : List.of("rustlingspots/rustlingspots-server.json", "rustlingspots/rustlingspots-pokemon.json",
                "rustlingspots/rustlingspots-sounds.json", "rustlingspots/rustlingspots-client.json",
                "rustlingspots-teamrocket/rustlingspots-teamrocket-server.json")) {
            assertTrue(Files.exists(config.resolve(file)), file);
        }
        // The match relies on the pretty-printed "key": value layout and on 2400 being the default
        // spot lifetime.
        assertTrue(Files.readString(config.resolve("rustlingspots/rustlingspots-server.json")).contains("\"spot_lifetime_ticks\": 2400"));
        JsonObject trainers = JsonParser.parseString(Files.readString(config.resolve("rustlingspots-teamrocket/trainers.json"))).getAsJsonObject();
        assertEquals(3, trainers.getAsJsonArray("trainers").size());
        // This feedback also proves the rsteamrocket command was registered at start.
        assertEquals(List.of("Reloaded the Team Rocket config."), run(this.server, "rsteamrocket reload"));
    }

    @Test
    void spotInteractionStartsAnAmbush() {
        class_3222 player = ambushed("Ash");

        assertEquals(1, trainers(this.server).size());
        assertNotNull(battle(player));
        assertNotNull(TeamRocketEncounterService.getActiveEncounter(player.method_5667()));
        // No chat line may start with "rustlingspots.", which would be a translation key shown
        // untranslated.
        assertEquals(3, messages(player).size());
        assertTrue(messages(player).stream().noneMatch(line -> line.startsWith("rustlingspots.")), messages(player).toString());
    }

    @Test
    void victoryGivesTheRewardAndAVictoryCooldown() {
        class_3222 player = ambushed("Brock");
        // side(..., true) is the player's own actor, so the player wins.
        battle(player).win(side(battle(player), player, true));

        // The baseline reward entry from TestHost.configure yields exactly two diamonds, in slot 0
        // of the player's empty inventory.
        assertEquals("2 Diamond", player.method_31548().getStack(0).toString());
        assertTrue(messages(player).stream().anyMatch(line -> line.startsWith("You received 2 Diamond from ")));
        assertEquals(1L, TeamRocketStatsStore.snapshot(this.server, player.method_5667()).victories());
        assertEquals(CooldownType.VICTORY, cooldown(this.server, player));
        assertTrue(trainers(this.server).isEmpty());
        assertNull(TeamRocketEncounterService.getActiveEncounter(player.method_5667()));
    }

    @Test
    void defeatAndForfeitGiveTheLossCooldown() {
        class_3222 player = ambushed("Misty");
        // Passing false gives the win to the other actor, the trainer, so the player is defeated.
        battle(player).win(side(battle(player), player, false));
        assertEquals(CooldownType.FAILURE, cooldown(this.server, player));
        // While the failure cooldown runs, the spot interaction is passed over.
        assertEquals(RustlingSpotInteractionResult.PASS, spot(player));

        TeamRocketEncounterService.clearCooldown(this.server, player.method_5667());
        assertEquals(RustlingSpotInteractionResult.HANDLED, spot(player));
        // Forfeiting gives the same FAILURE cooldown as a defeat and no reward, while the stats
        // count the two apart.
        battle(player).forfeit(side(battle(player), player, true));

        assertEquals(CooldownType.FAILURE, cooldown(this.server, player));
        TeamRocketStatsStore.Snapshot stats = TeamRocketStatsStore.snapshot(this.server, player.method_5667());
        assertEquals(1L, stats.defeats());
        assertEquals(1L, stats.forfeits());
        assertTrue(player.method_31548().getStack(0).method_7960());
    }

    @Test
    void tickWatchEndsEncountersThatCannotGoOn() {
        class_3222 tooFar = ambushed("Gary");
        class_3222 otherDimension = ambushed("Tracey");
        class_3222 trainerGone = ambushed("Dawn");
        class_3222 leaving = ambushed("May");
        // Each player breaks the encounter in a different way before one tick: moved 200 blocks
        // away, sent to the Nether, trainer entity removed (looked up by the encounter's
        // trainerEntityId), or disconnected.
        tooFar.setPosition(200.0D, 64.0D, 0.0D);
        otherDimension.changeWorld(this.server.method_3847(MinecraftServer.THE_NETHER));
        this.server.method_3847(MinecraftServer.OVERWORLD)
                .method_8469(TeamRocketEncounterService.getActiveEncounter(trainerGone.method_5667()).trainerEntityId()).method_31472();
        this.server.method_3760().disconnect(leaving);
        this.server.tick();

        // Distance and dimension give ABANDONMENT and a disconnect gives INTERRUPTION, but a
        // vanished trainer gives no cooldown; all four still count one interruption.
        assertEquals(CooldownType.ABANDONMENT, cooldown(this.server, tooFar));
        assertEquals(CooldownType.ABANDONMENT, cooldown(this.server, otherDimension));
        assertNull(cooldown(this.server, trainerGone));
        assertEquals(CooldownType.INTERRUPTION, cooldown(this.server, leaving));
        assertTrue(trainers(this.server).isEmpty());
        for (class_3222 player : List.of(tooFar, otherDimension, trainerGone, leaving)) {
            assertNull(battle(player));
            assertEquals(1L, TeamRocketStatsStore.snapshot(this.server, player.method_5667()).interruptions());
        }
    }

    @Test
    void commandsTestStatusClearCooldownAndReload() throws Exception {
        class_3222 player = join(this.server, "Cilan", "eevee", 15);
        assertEquals(List.of("Team Rocket ambushed Cilan."), run(this.server, "rsteamrocket test Cilan"));
        // The trainer is picked from several profiles, so its name is read back to build the
        // expected status line.
        String trainer = TeamRocketEncounterService.getActiveEncounter(player.method_5667()).trainerName();
        assertEquals(List.of("Team Rocket status for Cilan:", "Active encounter: single battle against " + trainer + " in minecraft:overworld",
                "Cooldown: none"), run(this.server, "rsteamrocket status Cilan"));

        battle(player).win(side(battle(player), player, true));
        // The 10-minute victory cooldown may already have lost a second when status runs, so both
        // "10m 0s" and "9m 59s" are accepted.
        assertTrue(run(this.server, "rsteamrocket status Cilan").get(2).matches("Cooldown: after a victory, (10m 0s|9m 59s) left"));
        assertEquals(List.of("Cleared the Team Rocket cooldown of Cilan."), run(this.server, "rsteamrocket clearcooldown Cilan"));
        assertEquals("Cooldown: none", run(this.server, "rsteamrocket status Cilan").get(2));

        Path file = TestHost.CONFIG_DIR.resolve("rustlingspots-teamrocket-server.json");
        // The exact text exists because startServer saved a chance of 1.0; the edit is made on
        // disk, so reload has to read the file.
        Files.writeString(file, Files.readString(file).replace("\"encounter_chance\": 1.0", "\"encounter_chance\": 0.3"));
        run(this.server, "rsteamrocket reload");
        assertEquals(0.3D, TeamRocketAddonServerConfig.server().encounter_chance);
    }

    @Test
    void configScreenSavesAnEditToTheFile() throws Exception {
        ClothConfigScreen screen = TestHost.screen(TeamRocketAddonCommon.MOD_ID);
        TestHost.entry(screen, "field.encounter_chance").type("0.75");

        assertTrue(screen.save());
        assertTrue(Files.readString(TestHost.CONFIG_DIR.resolve("rustlingspots-teamrocket-server.json")).contains("\"encounter_chance\": 0.75"));
        assertEquals(0.75D, TeamRocketAddonServerConfig.server().encounter_chance);
    }

    @Test
    void serverStopEndsTheEncounterAndRestoresTheParty() {
        // A single-battle weight of 0 forces doubles whenever the party allows them.
        configure(config -> config.single_battle_weight = 0.0D);
        class_3222 player = join(this.server, "Iris", "rattata", 3, "pikachu", 30, "eevee", 29);
        assertEquals(RustlingSpotInteractionResult.HANDLED, spot(player));
        assertEquals(EncounterFormat.DOUBLES, TeamRocketEncounterService.getActiveEncounter(player.method_5667()).format());
        // Rattata at level 3 leads the party, but Pikachu is moved to the front for the doubles
        // battle.
        assertEquals("Pikachu", TestHost.party(player).get(0).getSpecies().getName());

        // Stopping the server mid-battle must end the encounter, put Rattata back in front and
        // leave no trainer for which method_5805 reports true.
        this.server.stop();

        assertEquals("Rattata", TestHost.party(player).get(0).getSpecies().getName());
        assertNull(TeamRocketEncounterService.getActiveEncounter(player.method_5667()));
        assertFalse(trainers(this.server).stream().anyMatch(trainer -> trainer.method_5805()));
    }
}
