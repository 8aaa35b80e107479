// Stand-in for Minecraft's ServerCommandSource (intermediary class_2168): who runs a command, at which permission
// level, and where its feedback goes.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public final class class_2168 {
    private final MinecraftServer server;
    private final int permissionLevel;
    private final Consumer<class_2561> output;

    public class_2168(MinecraftServer server, int permissionLevel, Consumer<class_2561> output) {
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.output = output;
    }

    public boolean method_9259(int level) {
        return this.permissionLevel >= level;
    }

    public MinecraftServer method_9211() {
        return this.server;
    }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        this.output.accept(feedback.get());
    }
}
