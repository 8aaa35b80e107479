package net.alrinix.rustlingspots.network.packet;

import net.alrinix.rustlingspots.config.RustlingServerConfigSnapshot;

public record RustlingConfigSnapshotS2CPacket(RustlingServerConfigSnapshot config, boolean editable, String status) {
}
