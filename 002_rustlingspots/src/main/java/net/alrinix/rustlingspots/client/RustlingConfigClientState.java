/*
 * Keeps client-side state for the server settings: three callbacks set by configure, the last
 * received snapshot and whether it may be edited. receive stores a snapshot, its editable flag and
 * the current method_1562 value, and shows a non-blank status as a translated message when
 * field_1724 is non-null. createScreen picks remote or local mode from whether method_1562 is null
 * and builds the screen from the stored snapshot. The screen's save action calls back into the two
 * save methods here. The callbacks start as no-ops, so configure must run first or requests and
 * updates do nothing.
 */
package net.alrinix.rustlingspots.client;

import java.util.function.Consumer;

import net.alrinix.rustlingspots.config.RustlingServerConfigSnapshot;
import net.alrinix.rustlingspots.config.RustlingSpotsClientConfig;
import net.alrinix.rustlingspots.network.packet.RustlingConfigSnapshotS2CPacket;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_634;

public final class RustlingConfigClientState {
    private static Runnable requestSender = () -> {
    };
    private static Consumer<RustlingServerConfigSnapshot> updateSender = config -> {
    };
    private static Runnable preferenceSync = () -> {
    };
    private static RustlingServerConfigSnapshot serverConfig = RustlingServerConfigSnapshot.current();
    private static boolean serverConfigEditable;
    // The connection that the last snapshot came over; until one comes over the current one,
    // the server settings stay locked.
    private static class_634 serverConfigConnection;

    private RustlingConfigClientState() {
    }

    public static void configure(Runnable requestSender, Consumer<RustlingServerConfigSnapshot> updateSender, Runnable preferenceSync) {
        RustlingConfigClientState.requestSender = requestSender;
        RustlingConfigClientState.updateSender = updateSender;
        RustlingConfigClientState.preferenceSync = preferenceSync;
    }

    public static void requestServerConfig() {
        requestSender.run();
    }

    public static void receive(RustlingConfigSnapshotS2CPacket packet) {
        serverConfig = packet.config();
        serverConfigEditable = packet.editable();
        serverConfigConnection = class_310.method_1551().method_1562();
        if (!packet.status().isBlank()) {
            class_310 client = class_310.method_1551();
            if (client.field_1724 != null) {
                client.field_1724.method_7353(class_2561.method_43471(packet.status()), false);
            }
        }
    }

    public static class_437 createScreen(class_437 parent) {
        boolean connected = class_310.method_1551().method_1562() != null;
        if (connected) {
            // A snapshot from an earlier method_1562 value must not unlock this one, so editing
            // stays off until receive runs again.
            if (serverConfigConnection != class_310.method_1551().method_1562()) {
                serverConfigEditable = false;
            }
            // The screen is built from the snapshot stored now, so a reply to this request only
            // shows up the next time a screen is created.
            requestServerConfig();
        } else {
            serverConfig = RustlingServerConfigSnapshot.current();
            serverConfigEditable = true;
        }
        // Offline the server part is always editable; connected, it follows the flag, so connected
        // and locked gives false.
        return RustlingSpotsClothConfigScreen.create(parent, serverConfig, !connected || serverConfigEditable, connected);
    }

    static void saveClientConfig() {
        RustlingSpotsClientConfig.save();
        preferenceSync.run();
    }

    static void saveServerConfig(RustlingServerConfigSnapshot config, boolean connected) {
        serverConfig = config;
        if (connected) {
            updateSender.accept(config);
        } else {
            config.applyAndSave();
        }
    }
}
