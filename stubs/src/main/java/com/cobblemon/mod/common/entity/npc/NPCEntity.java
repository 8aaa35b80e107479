// Stand-in for Cobblemon's NPCEntity: an entity with an NPC class, a level, a party and a navigation.
package com.cobblemon.mod.common.entity.npc;

import com.cobblemon.mod.common.api.npc.NPCClass;
import com.cobblemon.mod.common.api.storage.party.NPCPartyStore;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1408;
import net.minecraft.class_1937;

public final class NPCEntity extends class_1297 {
    private final class_1408 navigation = new class_1408();
    private NPCClass npc;
    private int level;
    private NPCPartyStore party;

    public NPCEntity(class_1937 world) {
        super(world, UUID.randomUUID(), 1.95F);
    }

    public void setNpc(NPCClass npc) {
        this.npc = npc;
    }

    public void initialize(int level) {
        this.level = level;
    }

    public int getLevel() {
        return this.level;
    }

    public void setParty(NPCPartyStore party) {
        this.party = party;
    }

    public NPCPartyStore getParty() {
        return this.party;
    }

    public class_1408 getNavigation() {
        return this.navigation;
    }
}
