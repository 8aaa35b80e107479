// Stand-in for Cobblemon's BattleFledEvent: the player ran from a battle.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

public final class BattleFledEvent {
    private final PokemonBattle battle;

    public BattleFledEvent(PokemonBattle battle) {
        this.battle = battle;
    }

    public PokemonBattle getBattle() {
        return this.battle;
    }
}
