// Stand-in for Cobblemon's PokemonBattle: two actors (the player p1, the NPC p2), winners, a log and end handlers.
// No turns are played: the host ends the battle with win, forfeit or flee; stop() ends it with no winner.
// A win emits BATTLE_VICTORY, a flight BATTLE_FLED, and every end then leaves the registry and runs the end handlers.
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.battles.BattleRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PokemonBattle {
    private final UUID battleId = UUID.randomUUID();
    private final List<BattleActor> actors;
    private final List<BattleActor> winners = new ArrayList<>();
    private final List<String> battleLog = new ArrayList<>();
    private final List<Function1<PokemonBattle, Unit>> onEndHandlers = new ArrayList<>();
    private boolean ended;

    public PokemonBattle(List<BattleActor> actors) {
        this.actors = actors;
    }

    public UUID getBattleId() {
        return this.battleId;
    }

    public List<BattleActor> getActors() {
        return this.actors;
    }

    public List<BattleActor> getWinners() {
        return this.winners;
    }

    public List<String> getBattleLog() {
        return this.battleLog;
    }

    public List<Function1<PokemonBattle, Unit>> getOnEndHandlers() {
        return this.onEndHandlers;
    }

    public void stop() {
        end();
    }

    public void win(BattleActor winner) {
        if (this.ended) {
            return;
        }
        this.winners.add(winner);
        this.battleLog.add("|win|" + winner.getShowdownId());
        CobblemonEvents.BATTLE_VICTORY.emit(new BattleVictoryEvent(this, List.copyOf(this.winners)));
        end();
    }

    public void forfeit(BattleActor loser) {
        this.battleLog.add(">forcelose " + loser.getShowdownId());
        win(this.actors.stream().filter(actor -> actor != loser).findFirst().orElseThrow());
    }

    public void flee() {
        if (this.ended) {
            return;
        }
        CobblemonEvents.BATTLE_FLED.emit(new BattleFledEvent(this));
        end();
    }

    private void end() {
        if (this.ended) {
            return;
        }
        this.ended = true;
        BattleRegistry.unregister(this);
        List.copyOf(this.onEndHandlers).forEach(handler -> handler.invoke(this));
    }
}
