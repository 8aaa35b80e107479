package net.alrinix.rustlingspots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.terraformersmc.modmenu.api.ModMenuApi;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.alrinix.rustlingspots.api.RustlingSpotAddonApi;
import net.alrinix.rustlingspots.api.RustlingSpotInteractionResult;
import net.alrinix.rustlingspots.client.RustlingConfigClientState;
import net.alrinix.rustlingspots.config.RustlingServerConfigSnapshot;
import net.alrinix.rustlingspots.network.packet.RustlingConfigSnapshotS2CPacket;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RustlingSpotsTest {
    private static final Path CONFIG_DIR = FabricLoader.getInstance().getGameDir().resolve("config").resolve(RustlingSpots.MOD_ID);

    private final List<RustlingServerConfigSnapshot> updates = new ArrayList<>();
    private final AtomicInteger requests = new AtomicInteger();
    private final AtomicInteger preferenceSyncs = new AtomicInteger();

    @BeforeAll
    static void startMod() throws Exception {
        if (Files.isDirectory(CONFIG_DIR)) {
            try (Stream<Path> files = Files.list(CONFIG_DIR)) {
                for (Path file : files.toList()) {
                    Files.delete(file);
                }
            }
        }
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
    }

    @AfterEach
    void leaveWorld() {
        class_310.method_1551().disconnect();
    }

    // Opens the screen through the mod's "modmenu" entrypoint, as Mod Menu does.
    private ClothConfigScreen openScreen() {
        RustlingConfigClientState.configure(this.requests::incrementAndGet, this.updates::add, this.preferenceSyncs::incrementAndGet);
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
        assertFalse(screen.save());

        type(screen, "option.max_spots_total", "80");
        assertTrue(screen.save());
        assertTrue(file("rustlingspots-client.json").contains("\"shadow_opacity\": 0.8"));
        assertTrue(file("rustlingspots-pokemon.json").contains("\"encounter_chance\": 0.9"));
        assertTrue(file("rustlingspots-server.json").contains("\"grass\": 0.5"));
        assertTrue(file("rustlingspots-server.json").contains("\"max_spots_total\": 80"));
        assertEquals(0, this.requests.get());
        assertEquals(1, this.preferenceSyncs.get());
    }

    @Test
    void connectedScreenIsLockedUntilAReceivedSnapshotMakesItEditable() throws Exception {
        class_310.method_1551().connect();
        ClothConfigScreen locked = openScreen();
        assertEquals(List.of("Client", "Server"), categories(locked));
        assertEquals(1, this.requests.get());

        RustlingConfigClientState.receive(new RustlingConfigSnapshotS2CPacket(RustlingServerConfigSnapshot.current(), true, ""));
        ClothConfigScreen editable = openScreen();
        assertEquals(List.of("Client", "General", "Pokémon", "Rewards", "Spot Families"), categories(editable));
        String serverFile = file("rustlingspots-server.json");
        type(editable, "option.spot_lifetime_ticks", "600");
        assertTrue(editable.save());

        assertEquals(1, this.updates.size());
        assertEquals(600, this.updates.get(0).spotLifetimeTicks());
        assertEquals(serverFile, file("rustlingspots-server.json"));
    }

    @Test
    void receivedStatusIsShownToTheClientPlayer() {
        class_310.method_1551().connect();
        RustlingConfigClientState.receive(new RustlingConfigSnapshotS2CPacket(RustlingServerConfigSnapshot.current(), false, "config.rustlingspots.server.locked"));
        assertEquals("Only an operator of this server can change its settings.", class_310.method_1551().field_1724.getMessages().get(0).getString());
    }

    @Test
    void firstCallbackAnswerOtherThanPassDecidesAnInteraction() {
        List<String> called = new ArrayList<>();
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
