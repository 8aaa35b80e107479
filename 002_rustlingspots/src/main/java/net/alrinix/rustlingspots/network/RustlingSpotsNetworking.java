/*
 * Connects the client and server for reading and changing the settings. On the server it registers
 * the three payload types and answers a request with the current settings and whether the sender
 * may edit them. For an update, it either refuses with a locked status or applies and saves the
 * settings, and in both cases it replies with a fresh snapshot. On the client it sends incoming
 * snapshots to RustlingConfigClientState and gives that state the actions that send requests and
 * updates.
 */
package net.alrinix.rustlingspots.network;

import net.alrinix.rustlingspots.client.RustlingConfigClientState;
import net.alrinix.rustlingspots.config.RustlingServerConfigSnapshot;
import net.alrinix.rustlingspots.network.packet.RustlingConfigRequestC2SPacket;
import net.alrinix.rustlingspots.network.packet.RustlingConfigSnapshotS2CPacket;
import net.alrinix.rustlingspots.network.packet.RustlingConfigUpdateC2SPacket;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

public final class RustlingSpotsNetworking {
    // The level of an operator who may change the server's settings, as for the mods' commands.
    private static final int EDIT_PERMISSION_LEVEL = 2;

    private RustlingSpotsNetworking() {
    }

    public static void registerServer() {
        // registerClient registers no payload types of its own, so it relies on registerServer
        // having run first. The main entrypoint does this before any client entrypoint runs.
        PayloadTypeRegistry.playC2S().register(RustlingConfigRequestC2SPacket.ID, RustlingConfigRequestC2SPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(RustlingConfigUpdateC2SPacket.ID, RustlingConfigUpdateC2SPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(RustlingConfigSnapshotS2CPacket.ID, RustlingConfigSnapshotS2CPacket.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(RustlingConfigRequestC2SPacket.ID, (packet, context) ->
                sendSnapshot(context.player(), mayEdit(context.player()), ""));
        ServerPlayNetworking.registerGlobalReceiver(RustlingConfigUpdateC2SPacket.ID, (packet, context) -> {
            class_3222 player = context.player();
            // The server checks permission for every update, whatever editable flag the client
            // last received. A refused sender gets back the unchanged settings with editable set
            // to false.
            if (!mayEdit(player)) {
                sendSnapshot(player, false, "config.rustlingspots.server.locked");
                return;
            }
            // Saving happens before the reply is built, so the snapshot sent back shows what was
            // just written.
            packet.config().applyAndSave();
            sendSnapshot(player, true, "config.rustlingspots.server.saved");
        });
    }

    public static void registerClient() {
        ClientPlayNetworking.registerGlobalReceiver(RustlingConfigSnapshotS2CPacket.ID, (packet, context) -> RustlingConfigClientState.receive(packet));
        RustlingConfigClientState.configure(
                () -> ClientPlayNetworking.send(new RustlingConfigRequestC2SPacket()),
                config -> ClientPlayNetworking.send(new RustlingConfigUpdateC2SPacket(config)),
                // Nothing in these files reads a client's message preferences on the server, so there is nothing to send.
                () -> {
                }
        );
    }

    private static boolean mayEdit(class_3222 player) {
        return player.method_5687(EDIT_PERMISSION_LEVEL);
    }

    private static void sendSnapshot(class_3222 player, boolean editable, String status) {
        ServerPlayNetworking.send(player, new RustlingConfigSnapshotS2CPacket(RustlingServerConfigSnapshot.current(), editable, status));
    }
}
