// Stand-in for Cobblemon's BattleBuilder: starts a player-versus-NPC battle, refusing it when the player is already
// battling, when the lead is not a usable member of the party, or when either side has fewer usable Pokémon than the
// format puts out.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class BattleBuilder {
    public static final BattleBuilder INSTANCE = new BattleBuilder();

    private BattleBuilder() {
    }

    /**
     * The cloneParties and healFirst arguments are ignored here, while Cobblemon battles with
     * copies of the parties and heals them first when asked.
     */
    public BattleStartResult pvn(
            class_3222 player,
            NPCEntity npc,
            UUID leadingPokemon,
            BattleFormat battleFormat,
            boolean cloneParties,
            boolean healFirst,
            PlayerPartyStore party) {
        List<BattleStartError> errors = new ArrayList<>();
        if (BattleRegistry.getBattleByParticipatingPlayer(player) != null) {
            errors.add(entity -> class_2561.method_43470(entity.method_5477().getString() + " is already in a battle."));
        }
        boolean leadUsable = false;
        for (int slot = 0; slot < party.size(); slot++) {
            Pokemon pokemon = party.get(slot);
            leadUsable |= pokemon != null && pokemon.getUuid().equals(leadingPokemon) && pokemon.getCurrentHealth() > 0;
        }
        if (!leadUsable) {
            errors.add(entity -> class_2561.method_43470("The leading Pokémon is not able to battle."));
        }
        int needed = battleFormat.getPokemonPerSide();
        if (party.usableCount() < needed || npc.getParty() == null || npc.getParty().usableCount() < needed) {
            errors.add(entity -> class_2561.method_43470("Each side needs " + needed + " Pokémon able to battle for a " + battleFormat.getId() + " battle."));
        }
        if (!errors.isEmpty()) {
            return new ErroredBattleStart(errors);
        }
        PokemonBattle battle = new PokemonBattle(List.of(new BattleActor(player.method_5667(), "p1"), new BattleActor(npc.method_5667(), "p2")));
        BattleRegistry.register(battle);
        return new SuccessfulBattleStart(battle);
    }
}
