/*
 * Drives both mods from a text script. run turns each input line into a player, battle, world,
 * tick or config-screen action, and after every line report prints only the output produced since
 * the previous report. Three maps let report tell new output from old: message counts per
 * receiver, entities already seen per world, and effect counts per world. The set and save lines
 * both work on the single ClothConfigScreen kept by the last successful config line.
 */
package net.alrinix.rustlingspots.example;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.alrinix.rustlingspots.api.RustlingSpotAddonApi;
import net.alrinix.rustlingspots.api.RustlingSpotInteractionEvent;
import net.alrinix.rustlingspots.spot.RustlingSpotFamily;
import net.alrinix.rustlingspots.teamrocket.encounter.ActiveEncounter;
import net.alrinix.rustlingspots.teamrocket.encounter.TeamRocketEncounterService;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_437;
import net.minecraft.server.MinecraftServer;

/**
 * Plays the host for the two mods: starts a stand-in server in the game folder, runs every "main" entrypoint, then
 * every "client" entrypoint (it plays the game's client as well), reads one line at a time from standard input and
 * prints what players are told, command feedback and what happens in the world.
 */
public final class RustlingSpotsConsole {
    /**
     * Printed at start-up, after an incomplete line and after an unknown first word.
     */
    private static final String HELP = "Lines: player <name> <species> <level> ... | /<command> | spot <player> [family]"
            + " | win|lose|forfeit|flee <player> | move <player> <x> <y> <z> [dimension] | faint <player> <slot>"
            + " | despawn <player> | tick [n] | logout <player> | inventory <player> | config <mod id>"
            + " | set <entry> <value> | save | connect <player> | disconnect | op <player> | stop";

    private final MinecraftServer server;
    /**
     * IdentityHashMap compares keys by identity, so each player and the client keep separate
     * counts. Each value is the number of that receiver's messages already printed.
     */
    private final Map<Object, Integer> messagesShown = new IdentityHashMap<>();
    /**
     * For each world, the entities seen at the last report. A newly added entity is printed as
     * appeared, and a removed one as left.
     */
    private final Map<class_3218, Set<class_1297>> entitiesShown = new HashMap<>();
    /**
     * For each world, how many getEffects entries have been printed, so that later reports print
     * only the newer entries.
     */
    private final Map<class_3218, Integer> effectsShown = new HashMap<>();
    /**
     * Stays null until a config line finds a Cloth screen, and set and save use it after that.
     */
    private ClothConfigScreen screen;

    private RustlingSpotsConsole(MinecraftServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        Path gameDir = FabricLoader.getInstance().getGameDir();
        // The entrypoints run before the server is created, so the configs are loaded and the
        // payloads registered by the time start runs.
        for (ModInitializer mod : FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class)) {
            mod.onInitialize();
        }
        for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            mod.onInitializeClient();
        }
        // The seed comes from the seed system property, for example -Dseed=42. Long.getLong
        // returns 0 when the property is unset or not a number.
        MinecraftServer server = new MinecraftServer(gameDir, Long.getLong("seed", 0L));
        server.start();
        System.out.println("Server started in " + gameDir + " with mods " + FabricLoader.getInstance().getModIds() + ". " + HELP);

        RustlingSpotsConsole console = new RustlingSpotsConsole(server);
        // This first report prints whatever start-up already produced, before any line is read.
        console.report();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped without an echo or a report, so
            // scripts can contain comments.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // A line that throws leaves running true, so only a stop line ends the loop.
            boolean running = true;
            try {
                running = console.run(line);
            } catch (IllegalArgumentException exception) {
                System.out.println(exception.getMessage());
            } catch (IndexOutOfBoundsException exception) {
                System.out.println("Incomplete line. " + HELP);
            }
            // report runs even after a failed line, so any changes made before the exception are
            // still shown.
            console.report();
            if (!running) {
                // Returning here skips the server.stop below, because the stop line already
                // stopped the server.
                return;
            }
        }
        // When standard input ends, the server is stopped without the "Server stopped." message.
        server.stop();
    }

    private boolean run(String line) {
        // Everything after the slash goes to runCommand. Feedback prints as it arrives, and a
        // syntax error prints its message without ending the loop.
        if (line.startsWith("/")) {
            try {
                this.server.runCommand(line.substring(1), feedback -> System.out.println(feedback.getString()));
            } catch (CommandSyntaxException exception) {
                System.out.println(exception.getMessage());
            }
            return true;
        }

        // Splitting on runs of whitespace makes words[0] the verb. The verb is matched without
        // regard to case, but every other word is passed on exactly as typed.
        String[] words = line.split("\\s+");
        switch (words[0].toLowerCase(Locale.ROOT)) {
            case "player" -> join(words);
            case "spot" -> {
                class_3222 player = player(words[1]);
                // Without a family word the event carries null, so callbacks receive a null spot.
                // "spot p1 sand" gives SAND.
                RustlingSpotFamily family = words.length > 2 ? RustlingSpotFamily.valueOf(words[2].toUpperCase(Locale.ROOT)) : null;
                class_3218 world = player.method_51469();
                // The printed result is PASS unless a registered callback returned HANDLED.
                System.out.println("Spot interaction: " + RustlingSpotAddonApi.fireInteraction(
                        new RustlingSpotInteractionEvent(player, world, player.method_24515(), world.field_9229, family)));
            }
            // The lower-cased verb tells endBattle how to finish the battle.
            case "win", "lose", "forfeit", "flee" -> endBattle(words[0].toLowerCase(Locale.ROOT), player(words[1]));
            case "move" -> {
                class_3222 player = player(words[1]);
                // If a sixth word is given, it names the dimension. The player changes world
                // before the coordinates are set, so they apply in the new world.
                if (words.length > 5) {
                    player.changeWorld(world(words[5]));
                }
                player.setPosition(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                System.out.println(words[1] + " is at " + player.method_24515() + " in " + player.method_51469().method_27983());
            }
            case "faint" -> {
                PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player(words[1]));
                // Slots are typed starting from 1, so "faint p1 1" reads party index 0. An empty
                // slot is reported and nothing is changed.
                Pokemon pokemon = party.get(Integer.parseInt(words[2]) - 1);
                if (pokemon == null) {
                    throw new IllegalArgumentException("No Pokémon in slot " + words[2] + ".");
                }
                pokemon.setCurrentHealth(0);
                System.out.println(words[1] + "'s party: " + partyText(party));
            }
            case "despawn" -> {
                // Goes from the player's encounter to its dimension's world and then to the
                // trainer entity. A null at any step ends in the "has no trainer" message instead
                // of a NullPointerException.
                ActiveEncounter encounter = TeamRocketEncounterService.getActiveEncounter(player(words[1]).method_5667());
                class_3218 world = encounter == null ? null : this.server.method_3847(encounter.dimension());
                class_1297 trainer = world == null ? null : world.method_8469(encounter.trainerEntityId());
                if (trainer == null) {
                    System.out.println(words[1] + " has no trainer in the world.");
                } else {
                    trainer.method_31472();
                }
            }
            case "tick" -> {
                // "tick 20" runs twenty server ticks. A count of zero or less runs none, and
                // report still follows.
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                    this.server.tick();
                }
            }
            case "logout" -> this.server.method_3760().disconnect(player(words[1]));
            case "inventory" -> inventory(player(words[1]));
            case "config" -> openConfig(words[1]);
            // The value is the trimmed rest of the line after the entry name, so it may contain
            // spaces.
            case "set" -> set(words[1], line.substring(line.indexOf(words[1]) + words[1].length()).trim());
            case "save" -> {
                if (this.screen == null) {
                    System.out.println("No config screen is open.");
                } else if (this.screen.save()) {
                    System.out.println("Saved " + this.screen.getTitle().getString() + ".");
                } else {
                    System.out.println("Cannot save: " + this.screen.getError().map(class_2561::getString).orElse(""));
                }
            }
            case "connect" -> {
                // The named player must already be online on the server, because player() throws
                // otherwise. After that, the client's messages appear under [client] in report.
                class_310.method_1551().connect(player(words[1]));
                System.out.println("The client joined the world as " + words[1] + ".");
            }
            case "disconnect" -> {
                class_310.method_1551().disconnect();
                System.out.println("The client is on the title screen.");
            }
            case "op" -> {
                // Level 4 is higher than the level 2 that RustlingSpotsNetworking requires, so
                // this player may send config updates.
                player(words[1]).setPermissionLevel(4);
                System.out.println(words[1] + " is an operator (permission level 4).");
            }
            case "stop" -> {
                this.server.stop();
                System.out.println("Server stopped.");
                // Returning false makes main return after the final report.
                return false;
            }
            default -> System.out.println("Unknown line '" + words[0] + "'. " + HELP);
        }
        return true;
    }

    private void join(String[] words) {
        // A player who is already online is left unchanged, party included.
        if (this.server.method_3760().getPlayer(words[1]) != null) {
            System.out.println(words[1] + " is already online.");
            return;
        }
        List<Pokemon> team = new ArrayList<>();
        // The words after the name pair up as species and level, so "player p1 pikachu 5 eevee 7"
        // builds two Pokémon. A last unpaired word is ignored.
        for (int i = 2; i + 1 < words.length; i += 2) {
            team.add(PokemonProperties.Companion.parse(words[i] + " level=" + Integer.parseInt(words[i + 1])).create());
        }
        // The team is built before joining, so a bad level throws before the player is added.
        class_3222 player = this.server.method_3760().join(words[1]);
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        // Clearing first means the party ends up holding exactly the parsed team and nothing that
        // storage already held.
        party.clearParty();
        team.forEach(party::add);
        System.out.println(words[1] + " joined at " + player.method_24515() + " with " + partyText(party));
    }

    private void endBattle(String how, class_3222 player) {
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(player);
        if (battle == null) {
            System.out.println(player.method_7334().getName() + " is not in a battle.");
            return;
        }
        // The player's side is the actor whose getUuid matches player.method_5667(). The other
        // side is the first different actor, so with more than two actors only one opponent is
        // used.
        BattleActor playerSide = battle.getActors().stream().filter(actor -> actor.getUuid().equals(player.method_5667())).findFirst().orElseThrow();
        BattleActor otherSide = battle.getActors().stream().filter(actor -> actor != playerSide).findFirst().orElseThrow();
        switch (how) {
            // "win" and "lose" both call win, naming either the player's side or the opponent's
            // side as winner. Only "flee" reaches default.
            case "win" -> battle.win(playerSide);
            case "lose" -> battle.win(otherSide);
            case "forfeit" -> battle.forfeit(playerSide);
            default -> battle.flee();
        }
        System.out.println("The battle ended (" + how + ").");
    }

    private void inventory(class_3222 player) {
        List<String> stacks = new ArrayList<>();
        // Checks every slot index below class_1661.SIZE and skips stacks for which method_7960 is
        // true. With no stacks left it prints "empty".
        for (int slot = 0; slot < class_1661.SIZE; slot++) {
            class_1799 stack = player.method_31548().getStack(slot);
            if (!stack.method_7960()) {
                stacks.add(stack.toString());
            }
        }
        System.out.println(player.method_7334().getName() + "'s inventory: " + (stacks.isEmpty() ? "empty" : String.join(", ", stacks)));
    }

    private void openConfig(String modId) {
        class_437 opened = null;
        // If more than one modmenu entrypoint belongs to the mod id, the last one's screen is
        // used. null is passed as the parent screen.
        for (EntrypointContainer<ModMenuApi> container : FabricLoader.getInstance().getEntrypointContainers("modmenu", ModMenuApi.class)) {
            if (container.getModId().equals(modId)) {
                opened = container.getEntrypoint().getModConfigScreenFactory().create(null);
            }
        }
        // A screen that is not a ClothConfigScreen, or no match at all, keeps the previously
        // opened screen as the target for set and save.
        if (!(opened instanceof ClothConfigScreen clothScreen)) {
            System.out.println("No config screen for " + modId + ".");
            return;
        }
        this.screen = clothScreen;
        System.out.println("== " + clothScreen.getTitle().getString() + " ==");
        for (ConfigCategory category : clothScreen.getCategories()) {
            System.out.println("[" + category.getName().getString() + "]");
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                // Editable entries print as "name = value (label)", where name is what set
                // expects. Other entries print only their label.
                System.out.println(entry.isEditable()
                        ? "  " + entryName(entry) + " = " + entry.getValue() + "  (" + entry.getFieldName().getString() + ")"
                        : "  " + entry.getFieldName().getString());
            }
        }
    }

    private void set(String name, String value) {
        if (this.screen == null) {
            System.out.println("No config screen is open.");
            return;
        }
        for (ConfigCategory category : this.screen.getCategories()) {
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                // The first editable entry with this name, searching categories in order, is the
                // one changed. An entry with the same name in a later category cannot be reached.
                if (entry.isEditable() && entryName(entry).equals(name)) {
                    // The text goes to entry.type. The printed line then shows the entry's value
                    // and, in parentheses, its error if it reports one.
                    entry.type(value);
                    System.out.println(name + " = " + entry.getValue() + entry.getError().map(error -> "  (" + error.getString() + ")").orElse(""));
                    return;
                }
            }
        }
        System.out.println("No entry '" + name + "' on this screen.");
    }

    // Entries are named by the last part of their translation key: shadow_opacity, encounter_chance, grass, ...
    private static String entryName(AbstractConfigListEntry<?> entry) {
        String key = entry.getFieldName().getKey();
        // A key "a.b.c" gives "c". A key with no dot gives -1 from lastIndexOf, so the whole key
        // is kept.
        return key.substring(key.lastIndexOf('.') + 1);
    }

    private class_3222 player(String name) {
        class_3222 player = this.server.method_3760().getPlayer(name);
        // The IllegalArgumentException reaches main's catch, which prints the message and goes on
        // to the next line.
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name + " is online.");
        }
        return player;
    }

    private class_3218 world(String name) {
        for (class_3218 world : this.server.getWorlds()) {
            String id = world.method_27983().method_29177().toString();
            // The dimension may be typed with or without the "minecraft:" prefix, so "overworld"
            // and "minecraft:overworld" both match.
            if (id.equals(name) || id.equals("minecraft:" + name)) {
                return world;
            }
        }
        throw new IllegalArgumentException("No dimension " + name + ".");
    }

    private static String partyText(PlayerPartyStore party) {
        List<String> members = new ArrayList<>();
        // Empty slots are skipped, so members are listed in slot order with no gaps.
        for (int slot = 0; slot < party.size(); slot++) {
            if (party.get(slot) != null) {
                members.add(party.get(slot).toString());
            }
        }
        return members.isEmpty() ? "no Pokémon" : String.join(", ", members);
    }

    // Prints what happened since the last line: messages to players and to the client, entities, particles and sounds.
    private void report() {
        // Output comes in a fixed order: player messages, then client messages, then each world's
        // entities and effects.
        for (class_3222 player : this.server.method_3760().getPlayers()) {
            printNew(player, player.getMessages(), "[" + player.method_7334().getName() + "] ");
        }
        // When field_1724 is null, client messages are skipped.
        if (class_310.method_1551().field_1724 != null) {
            printNew(class_310.method_1551().field_1724, class_310.method_1551().field_1724.getMessages(), "[client] ");
        }
        for (class_3218 world : this.server.getWorlds()) {
            Set<class_1297> shown = this.entitiesShown.computeIfAbsent(world, ignored -> new HashSet<>());
            for (class_1297 entity : world.getEntities()) {
                // add returns true only the first time an entity is seen, so "appeared" prints
                // once for it. Players are tracked but never announced.
                if (shown.add(entity) && !(entity instanceof class_3222)) {
                    System.out.println("* " + describe(entity) + " appeared at " + entity.method_24515() + " in " + world.method_27983());
                }
            }
            // An entity counts as gone once its world differs or method_5805 is false. Removing it
            // from the set means that if it returns to this world, "appeared" prints again.
            shown.removeIf(entity -> {
                boolean gone = entity.getWorld() != world || !entity.method_5805();
                if (gone && !(entity instanceof class_3222)) {
                    System.out.println("* " + describe(entity) + " left " + world.method_27983());
                }
                return gone;
            });
            List<String> effects = world.getEffects();
            // Printing starts at the count from last time. If the list has shrunk, nothing prints
            // and the stored count drops to the new size.
            for (int i = this.effectsShown.getOrDefault(world, 0); i < effects.size(); i++) {
                System.out.println("* " + effects.get(i));
            }
            this.effectsShown.put(world, effects.size());
        }
    }

    private void printNew(Object receiver, List<class_2561> messages, String prefix) {
        // Counts are kept per receiver object in the same way as effects are kept per world.
        for (int i = this.messagesShown.getOrDefault(receiver, 0); i < messages.size(); i++) {
            System.out.println(prefix + messages.get(i).getString());
        }
        this.messagesShown.put(receiver, messages.size());
    }

    private static String describe(class_1297 entity) {
        // Trainers show their name, level and usable party count, and dropped items show their
        // stack. Any other entity shows only the value of method_5628.
        if (entity instanceof NPCEntity npc) {
            return "Trainer " + npc.method_5477().getString() + " (level " + npc.getLevel() + ", party " + npc.getParty().usableCount() + ")";
        }
        if (entity instanceof class_1542 item) {
            return "Dropped item " + item.getStack();
        }
        return "Entity " + entity.method_5628();
    }
}
