// Stand-in for Cobblemon's BattleActor: one side of a battle, by UUID and showdown id (p1, p2).
package com.cobblemon.mod.common.api.battles.model.actor;

import java.util.UUID;

public final class BattleActor {
    private final UUID uuid;
    private final String showdownId;

    public BattleActor(UUID uuid, String showdownId) {
        this.uuid = uuid;
        this.showdownId = showdownId;
    }

    public UUID getUuid() {
        return this.uuid;
    }

    public String getShowdownId() {
        return this.showdownId;
    }
}
