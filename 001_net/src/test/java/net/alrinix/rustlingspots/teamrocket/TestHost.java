/*
 * Drives the game for the add-on's tests. It starts the mods, starts servers in named folders,
 * writes a baseline server config, joins players with parties, fires spot interactions and runs
 * commands. It also reads back messages, battles, trainers, cooldowns and config screen entries. A
 * test usually calls configure, then server, then join and spot or run. Both configure and server
 * call startMods first, so whichever runs first wipes the game directory and initialises the mods.
 * The started flag and the path constants are static and shared by every test in the JVM.
 */
package net.alrinix.rustlingspots.teamrocket;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.alrinix.rustlingspots.api.RustlingSpotAddonApi;
import net.alrinix.rustlingspots.api.RustlingSpotInteractionEvent;
import net.alrinix.rustlingspots.api.RustlingSpotInteractionResult;
import net.alrinix.rustlingspots.spot.RustlingSpotFamily;
import net.alrinix.rustlingspots.teamrocket.config.TeamRocketAddonServerConfig;
import net.alrinix.rustlingspots.teamrocket.state.TeamRocketCooldownStore;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Plays the host in tests, as the game would: the mods start once, through their fabric.mod.json. */
final class TestHost {
    static final Path GAME_DIR = FabricLoader.getInstance().getGameDir();
    /**
     * The add-on's own config folder, holding its server and trainers files.
     */
    static final Path CONFIG_DIR = GAME_DIR.resolve("config").resolve("rustlingspots-teamrocket");

    /**
     * Read and set only inside the synchronized startMods, so the wipe and initialisation happen
     * at most once per JVM.
     */
    private static boolean started;

    private TestHost() {
    }

    static synchronized void startMods() {
        if (!started) {
            started = true;
            // Wiping before any mod starts means each run begins with freshly written default
            // configs and no saved worlds.
            deleteTree(GAME_DIR);
            FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        }
    }

    static MinecraftServer server(String folder) {
        startMods();
        // The same folder name reopens the same world directory, which the restart test relies on;
        // every server gets seed 7.
        MinecraftServer server = new MinecraftServer(GAME_DIR.resolve(folder), 7L);
        server.start();
        return server;
    }

    /** Sets the Team Rocket server config to its defaults with the given changes, and saves it. */
    static void configure(Consumer<TeamRocketAddonServerConfig.Server> changes) {
        startMods();
        TeamRocketAddonServerConfig.Server config = TeamRocketAddonServerConfig.Server.defaults();
        // The baseline adds a certain encounter roll and a single diamond reward entry; changes
        // run after it and may override both.
        config.encounter_chance = 1.0D;
        config.victory_reward_pool = List.of(new TeamRocketAddonServerConfig.RewardEntry("minecraft:diamond", 2, 2, 1));
        changes.accept(config);
        // Replacing the live config and then saving it keeps memory and the file in step for tests
        // that reload or read the file.
        TeamRocketAddonServerConfig.replace(config);
        TeamRocketAddonServerConfig.save();
    }

    /** Joins a player whose party is given as species and level pairs. */
    static class_3222 join(MinecraftServer server, String name, Object... team) {
        // team alternates species and level and must have even length, e.g. ("pikachu", 20,
        // "eevee", 15) parses "pikachu level=20" and "eevee level=15".
        class_3222 player = server.method_3760().join(name);
        PlayerPartyStore party = party(player);
        // Clearing first leaves exactly the given team in the party, whatever the join put there.
        party.clearParty();
        for (int i = 0; i < team.length; i += 2) {
            party.add(PokemonProperties.Companion.parse(team[i] + " level=" + team[i + 1]).create());
        }
        return player;
    }

    static PlayerPartyStore party(class_3222 player) {
        return Cobblemon.INSTANCE.getStorage().getParty(player);
    }

    static RustlingSpotInteractionResult spot(class_3222 player) {
        class_3218 world = player.method_51469();
        // Fires the event a spot would raise, for the grass family at the player's block position,
        // and returns the answer the callbacks give.
        return RustlingSpotAddonApi.fireInteraction(
                new RustlingSpotInteractionEvent(player, world, player.method_24515(), world.field_9229, RustlingSpotFamily.GRASS));
    }

    static List<String> run(MinecraftServer server, String command) throws CommandSyntaxException {
        List<String> feedback = new ArrayList<>();
        // Each feedback line the command sends is collected as plain text, in order.
        server.runCommand(command, text -> feedback.add(text.getString()));
        return feedback;
    }

    static List<String> messages(class_3222 player) {
        return player.getMessages().stream().map(class_2561::getString).toList();
    }

    static PokemonBattle battle(class_3222 player) {
        // Null when the player is in no battle, which tests assert after an encounter ends.
        return BattleRegistry.getBattleByParticipatingPlayer(player);
    }

    static BattleActor side(PokemonBattle battle, class_3222 player, boolean playerSide) {
        // With playerSide true this picks the player's actor; with false, the first actor with a
        // different UUID, the opponent in a one-player battle.
        return battle.getActors().stream().filter(actor -> actor.getUuid().equals(player.method_5667()) == playerSide).findFirst().orElseThrow();
    }

    static List<NPCEntity> trainers(MinecraftServer server) {
        // Counts every NPCEntity in every world, not only the add-on's trainers.
        return server.getWorlds().stream().flatMap(world -> world.getEntities().stream())
                .filter(NPCEntity.class::isInstance).map(NPCEntity.class::cast).toList();
    }

    static TeamRocketCooldownStore.CooldownType cooldown(MinecraftServer server, class_3222 player) {
        TeamRocketCooldownStore.CooldownInfo cooldown = TeamRocketCooldownStore.getCooldown(server, player.method_5667());
        // Null means no cooldown is stored for the player.
        return cooldown == null ? null : cooldown.type();
    }

    /** Opens the mod's config screen through its "modmenu" entrypoint, as Mod Menu does. */
    static ClothConfigScreen screen(String modId) {
        // Picks the entrypoint of the given mod and builds its screen with no parent; the cast
        // expects a Cloth Config screen.
        return FabricLoader.getInstance().getEntrypointContainers("modmenu", ModMenuApi.class).stream()
                .filter(container -> container.getModId().equals(modId))
                .map(container -> (ClothConfigScreen) container.getEntrypoint().getModConfigScreenFactory().create(null))
                .findFirst().orElseThrow();
    }

    static AbstractConfigListEntry<?> entry(ClothConfigScreen screen, String keySuffix) {
        // The first entry across all categories whose translation key ends with the suffix, e.g.
        // "field.encounter_chance".
        return screen.getCategories().stream().flatMap(category -> category.getEntries().stream())
                .filter(entry -> entry.getFieldName().getKey().endsWith(keySuffix)).findFirst().orElseThrow();
    }

    static void deleteTree(Path root) {
        if (!Files.exists(root)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(root)) {
            // Reverse order puts each child before its parent directory, so every directory is
            // already empty when it is deleted.
            for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(path);
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
