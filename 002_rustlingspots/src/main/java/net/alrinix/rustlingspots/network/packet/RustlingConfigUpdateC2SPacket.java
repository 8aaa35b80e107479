/*
 * Client-to-server payload that carries an edited settings snapshot as a single JSON string,
 * encoded with the Gson instance from RustlingConfigSnapshotS2CPacket.
 */
package net.alrinix.rustlingspots.network.packet;

import net.alrinix.rustlingspots.RustlingSpots;
import net.alrinix.rustlingspots.config.RustlingServerConfigSnapshot;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record RustlingConfigUpdateC2SPacket(RustlingServerConfigSnapshot config) implements class_8710 {
    public static final class_8710.class_9154<RustlingConfigUpdateC2SPacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655(RustlingSpots.MOD_ID, "config_update"));
    public static final class_9139<class_2540, RustlingConfigUpdateC2SPacket> CODEC = class_9139.method_56438(
            (packet, buf) -> buf.method_10814(RustlingConfigSnapshotS2CPacket.GSON.toJson(packet.config())),
            buf -> new RustlingConfigUpdateC2SPacket(RustlingConfigSnapshotS2CPacket.GSON.fromJson(buf.method_19772(), RustlingServerConfigSnapshot.class))
    );

    @Override
    public class_8710.class_9154<RustlingConfigUpdateC2SPacket> method_56479() {
        return ID;
    }
}
