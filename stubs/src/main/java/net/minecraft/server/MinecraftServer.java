// Stand-in for Minecraft's server: a game folder with its world folder, the overworld and the nether, the online
// players, and a command dispatcher. start() fills the dispatcher through CommandRegistrationCallback.EVENT, tick()
// fires ServerTickEvents.END_SERVER_TICK and stop() fires ServerLifecycleEvents.SERVER_STOPPING.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_7157;

public class MinecraftServer {
    public static final class_5321<class_1937> OVERWORLD = new class_5321<>(class_2960.method_60654("minecraft:overworld"));
    public static final class_5321<class_1937> THE_NETHER = new class_5321<>(class_2960.method_60654("minecraft:the_nether"));

    private final Path gameFolder;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324(this);
    private final class_5455 registryManager = new class_5455();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public MinecraftServer(Path gameFolder, long seed) {
        this.gameFolder = gameFolder;
        this.worlds.put(OVERWORLD, new class_3218(this, OVERWORLD, seed, 63, -64, 320));
        this.worlds.put(THE_NETHER, new class_3218(this, THE_NETHER, seed + 1L, Integer.MIN_VALUE, 0, 256));
    }

    public class_3324 method_3760() {
        return this.playerManager;
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return this.worlds.get(key);
    }

    public Path method_27050(class_5218 path) {
        return this.gameFolder.resolve("world").resolve(path.getRelativePath()).normalize();
    }

    public class_5455 method_30611() {
        return this.registryManager;
    }

    public List<class_3218> getWorlds() {
        return List.copyOf(this.worlds.values());
    }

    public void start() {
        CommandRegistrationCallback.EVENT.invoker().register(this.dispatcher, new class_7157(), class_2170.class_5364.field_25420);
    }

    public void tick() {
        // Only the end-of-tick event fires here, where the game also fires the start-of-tick event
        // and ticks each world in between.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
    }

    /** Runs a command typed at the server console (permission level 4); its feedback goes to the output. */
    public int runCommand(String command, Consumer<class_2561> output) throws CommandSyntaxException {
        // A syntax error is thrown to the caller here, and a leading slash is not stripped, where
        // the game's command manager strips it and reports errors to the source.
        return this.dispatcher.execute(command, new class_2168(this, 4, output));
    }

    public CommandDispatcher<class_2168> getCommandDispatcher() {
        return this.dispatcher;
    }
}
