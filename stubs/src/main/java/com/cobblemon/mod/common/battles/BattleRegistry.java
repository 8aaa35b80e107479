// Stand-in for Cobblemon's BattleRegistry: the battles under way.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

public final class BattleRegistry {
    private static final Map<UUID, PokemonBattle> BATTLES = new ConcurrentHashMap<>();

    private BattleRegistry() {
    }

    public static PokemonBattle getBattle(UUID battleId) {
        return BATTLES.get(battleId);
    }

    public static PokemonBattle getBattleByParticipatingPlayer(class_3222 player) {
        return BATTLES.values().stream()
                .filter(battle -> battle.getActors().stream().anyMatch(actor -> actor.getUuid().equals(player.method_5667())))
                .findFirst()
                .orElse(null);
    }

    public static void register(PokemonBattle battle) {
        BATTLES.put(battle.getBattleId(), battle);
    }

    public static void unregister(PokemonBattle battle) {
        BATTLES.remove(battle.getBattleId());
    }
}
