// Stand-in for Minecraft's PlayerManager (intermediary class_3324): the online players. Players join as on an
// offline server, with a UUID derived from their name, so that they are the same players in every run.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;

public final class class_3324 {
    private final MinecraftServer server;
    private final Map<UUID, class_3222> players = new LinkedHashMap<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    public class_3222 method_14602(UUID id) {
        return this.players.get(id);
    }

    public class_3222 getPlayer(String name) {
        return this.players.values().stream()
                .filter(player -> player.method_7334().getName().equalsIgnoreCase(name))
                .findFirst()
                .orElse(null);
    }

    public List<class_3222> getPlayers() {
        return new ArrayList<>(this.players.values());
    }

    /** Joins a player at the overworld's spawn. */
    public class_3222 join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_3218 world = this.server.method_3847(MinecraftServer.OVERWORLD);
        class_3222 player = new class_3222(world, new GameProfile(id, name));
        player.setPosition(0.5D, 64.0D, 0.5D);
        // Joining a name twice leaves the first player in its world; Minecraft kicks that login.
        this.players.put(id, player);
        world.method_8649(player);
        return player;
    }

    /** The player leaves: mods hear of it first, then the player is gone from the server and its world. */
    public void disconnect(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_3244(player), this.server);
        this.players.remove(player.method_5667());
        player.getWorld().remove(player);
    }
}
