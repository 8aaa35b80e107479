// Stand-in for Cobblemon's NPCPartyStore: the party of one NPC.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.entity.npc.NPCEntity;

public final class NPCPartyStore extends PartyStore {
    private final NPCEntity npc;

    public NPCPartyStore(NPCEntity npc) {
        this.npc = npc;
    }
}
