/*
 * Tests the base mod in one JVM with one shared server and the game client. It covers the config
 * screen saving the client, Pokémon and server files, and recovery from an unreadable server file.
 * It also covers the permission rules for editing server settings from a connected client, and the
 * order in which interaction callbacks are asked. startMod clears old config files, runs the main
 * and then the client initialisers, and starts the server. leaveWorld disconnects the client after
 * each test.
 */
package net.alrinix.rustlingspots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.terraformersmc.modmenu.api.ModMenuApi;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.alrinix.rustlingspots.api.RustlingSpotAddonApi;
import net.alrinix.rustlingspots.api.RustlingSpotInteractionResult;
import net.alrinix.rustlingspots.config.RustlingSpotsServerConfig;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RustlingSpotsTest {
    private static final Path CONFIG_DIR = FabricLoader.getInstance().getGameDir().resolve("config").resolve(RustlingSpots.MOD_ID);

    /**
     * Shared by every test, so players joined in one test stay on it afterwards.
     */
    private static MinecraftServer server;

    @BeforeAll
    static void startMod() throws Exception {
        // Only the files in the mod's config folder are deleted, so the initialisers write fresh
        // defaults.
        if (Files.isDirectory(CONFIG_DIR)) {
            try (Stream<Path> files = Files.list(CONFIG_DIR)) {
                for (Path file : files.toList()) {
                    Files.delete(file);
                }
            }
        }
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        // The server runs in the game directory itself with seed 0.
        server = new MinecraftServer(FabricLoader.getInstance().getGameDir(), 0L);
        server.start();
    }

    @AfterEach
    void leaveWorld() {
        // Disconnecting after each test lets the next one connect a new player.
        class_310.method_1551().disconnect();
    }

    // Opens the screen through the mod's "modmenu" entrypoint, as Mod Menu does.
    private ClothConfigScreen openScreen() {
        // Takes the first modmenu entrypoint, which expects this mod to be the only one
        // registering it here.
        return (ClothConfigScreen) FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0)
                .getModConfigScreenFactory().create(null);
    }

    private static void type(ClothConfigScreen screen, String keySuffix, String value) {
        screen.getCategories().stream().flatMap(category -> category.getEntries().stream())
                .filter(entry -> entry.getFieldName().getKey().endsWith(keySuffix)).findFirst().orElseThrow().type(value);
    }

    private static List<String> categories(ClothConfigScreen screen) {
        return screen.getCategories().stream().map(ConfigCategory::getName).map(class_2561::getString).toList();
    }

    private static String file(String name) throws Exception {
        return Files.readString(CONFIG_DIR.resolve(name));
    }

    @Test
    void offlineScreenSavesTheClientAndServerFiles() throws Exception {
        ClothConfigScreen screen = openScreen();
        type(screen, "option.shadow_opacity", "0.8");
        type(screen, "option.pokemon_encounter_chance", "0.9");
        type(screen, "family.grass", "0.5");
        type(screen, "option.max_spots_total", "4096");
        // A value of 4096 for max_spots_total makes the whole save fail. Once it is 80, the save
        // succeeds and each edit lands in its own file: client, Pokémon or server.
        assertFalse(screen.save());

        type(screen, "option.max_spots_total", "80");
        assertTrue(screen.save());
        assertTrue(file("rustlingspots-client.json").contains("\"shadow_opacity\": 0.8"));
        assertTrue(file("rustlingspots-pokemon.json").contains("\"encounter_chance\": 0.9"));
        assertTrue(file("rustlingspots-server.json").contains("\"grass\": 0.5"));
        assertTrue(file("rustlingspots-server.json").contains("\"max_spots_total\": 80"));
    }

    @Test
    void unreadableConfigFileIsKeptBesideTheDefaultsThatReplaceIt() throws Exception {
        // The JSON is cut off after the first key, so parsing fails. load must rewrite the file
        // with the default lifetime of 2400 and keep the broken text unchanged in the backup.
        String broken = "{ \"spot_lifetime_ticks\": 1200, ";
        Files.writeString(CONFIG_DIR.resolve("rustlingspots-server.json"), broken);
        RustlingSpotsServerConfig.load();

        assertTrue(file("rustlingspots-server.json").contains("\"spot_lifetime_ticks\": 2400"));
        try (Stream<Path> files = Files.list(CONFIG_DIR)) {
            Path backup = files.filter(path -> path.getFileName().toString().matches("rustlingspots-server\\.json\\.broken\\.\\d+\\.bak"))
                    .findFirst().orElseThrow();
            assertEquals(broken, Files.readString(backup));
        }
    }

    // A player joins the server, and the client joins the world as that player.
    private static class_3222 connect(String name, int permissionLevel) {
        // The player joins the server first and the client then connects as it, so the screen sees
        // the server-side permission level.
        class_3222 player = server.method_3760().join(name);
        player.setPermissionLevel(permissionLevel);
        class_310.method_1551().connect(player);
        return player;
    }

    private static List<String> clientMessages() {
        return class_310.method_1551().field_1724.getMessages().stream().map(class_2561::getString).toList();
    }

    @Test
    void serverSettingsAreLockedBelowLevelTwoAndSavedOnTheServerAtIt() throws Exception {
        class_3222 player = connect("Ash", 0);
        // Below level 2 the server settings appear only as one "Server" category that cannot be
        // edited.
        assertEquals(List.of("Client", "Server"), categories(openScreen()));

        player.setPermissionLevel(2);
        // After raising the level a new screen must be opened. It splits the server settings into
        // four editable categories, and saving writes the server file and reports back in the
        // client's chat.
        ClothConfigScreen editable = openScreen();
        assertEquals(List.of("Client", "General", "Pokémon", "Rewards", "Spot Families"), categories(editable));
        type(editable, "option.spot_lifetime_ticks", "600");
        assertTrue(editable.save());
        assertTrue(file("rustlingspots-server.json").contains("\"spot_lifetime_ticks\": 600"));
        assertEquals(List.of("Saved the server's settings."), clientMessages());
    }

    @Test
    void updateIsRefusedWhenThePlayersLevelWasLoweredAfterTheScreenOpened() throws Exception {
        class_3222 player = connect("Brock", 2);
        ClothConfigScreen screen = openScreen();
        // Lowering the level after opening: the screen still saves, but the server refuses the
        // update, keeps its file and tells the client why; a new screen is locked again.
        player.setPermissionLevel(0);
        String serverFile = file("rustlingspots-server.json");

        type(screen, "option.max_spots_per_player", "9");
        assertTrue(screen.save());
        assertEquals(serverFile, file("rustlingspots-server.json"));
        assertEquals(List.of("Only an operator of this server can change its settings."), clientMessages());
        assertEquals(List.of("Client", "Server"), categories(openScreen()));
    }

    @Test
    void firstCallbackAnswerOtherThanPassDecidesAnInteraction() {
        List<String> called = new ArrayList<>();
        // The first callback passes and the second handles, so fireInteraction returns HANDLED and
        // the third is never asked. A null event is fine because none of these callbacks read it.
        RustlingSpotAddonApi.registerInteractionCallback(event -> {
            called.add("first");
            return RustlingSpotInteractionResult.PASS;
        });
        RustlingSpotAddonApi.registerInteractionCallback(event -> {
            called.add("second");
            return RustlingSpotInteractionResult.HANDLED;
        });
        RustlingSpotAddonApi.registerInteractionCallback(event -> {
            called.add("third");
            return RustlingSpotInteractionResult.PASS;
        });

        assertEquals(RustlingSpotInteractionResult.HANDLED, RustlingSpotAddonApi.fireInteraction(null));
        assertEquals(List.of("first", "second"), called);
    }
}
