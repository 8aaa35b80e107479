/*
 * Server-to-client payload that carries a settings snapshot, whether the receiver may edit it, and
 * a status string. The codec writes the snapshot as Gson JSON text, then the flag, then the
 * status, and reads them back in the same order.
 */
package net.alrinix.rustlingspots.network.packet;

import com.google.gson.Gson;

import net.alrinix.rustlingspots.RustlingSpots;
import net.alrinix.rustlingspots.config.RustlingServerConfigSnapshot;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record RustlingConfigSnapshotS2CPacket(RustlingServerConfigSnapshot config, boolean editable, String status) implements class_8710 {
    /**
     * This field is package-visible so that RustlingConfigUpdateC2SPacket encodes and decodes
     * snapshots with the same Gson instance.
     */
    static final Gson GSON = new Gson();

    public static final class_8710.class_9154<RustlingConfigSnapshotS2CPacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655(RustlingSpots.MOD_ID, "config_snapshot"));
    public static final class_9139<class_2540, RustlingConfigSnapshotS2CPacket> CODEC = class_9139.method_56438(
            (packet, buf) -> {
                buf.method_10814(GSON.toJson(packet.config()));
                buf.method_52964(packet.editable());
                buf.method_10814(packet.status());
            },
            buf -> new RustlingConfigSnapshotS2CPacket(GSON.fromJson(buf.method_19772(), RustlingServerConfigSnapshot.class), buf.readBoolean(), buf.method_19772())
    );

    @Override
    public class_8710.class_9154<RustlingConfigSnapshotS2CPacket> method_56479() {
        return ID;
    }
}
