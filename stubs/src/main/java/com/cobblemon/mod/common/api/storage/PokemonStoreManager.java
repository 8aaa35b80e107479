// Stand-in for Cobblemon's PokemonStoreManager: one party per player UUID, kept while the program runs.
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;
import net.minecraft.class_5455;

public final class PokemonStoreManager {
    private final Map<UUID, PlayerPartyStore> parties = new ConcurrentHashMap<>();

    public PlayerPartyStore getParty(class_3222 player) {
        return getParty(player.method_5667(), null);
    }

    /**
     * The registryAccess argument is ignored here, while Cobblemon uses it to load the stored
     * party.
     */
    public PlayerPartyStore getParty(UUID playerId, class_5455 registryAccess) {
        return this.parties.computeIfAbsent(playerId, id -> new PlayerPartyStore());
    }
}
