/*
 * Empty client-to-server payload that asks for a settings snapshot. Its codec writes nothing and
 * reads back a new instance, so only the config_request identifier tells it apart from other
 * payloads.
 */
package net.alrinix.rustlingspots.network.packet;

import net.alrinix.rustlingspots.RustlingSpots;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record RustlingConfigRequestC2SPacket() implements class_8710 {
    public static final class_8710.class_9154<RustlingConfigRequestC2SPacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655(RustlingSpots.MOD_ID, "config_request"));
    public static final class_9139<class_2540, RustlingConfigRequestC2SPacket> CODEC = class_9139.method_56438(
            (packet, buf) -> {
            },
            buf -> new RustlingConfigRequestC2SPacket()
    );

    @Override
    public class_8710.class_9154<RustlingConfigRequestC2SPacket> method_56479() {
        return ID;
    }
}
