// Stand-in for Cobblemon's PartyStore: six slots of Pokémon; add fills the first empty one.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Arrays;
import java.util.Objects;

public class PartyStore {
    private final Pokemon[] slots = new Pokemon[6];

    public Pokemon get(int slot) {
        return this.slots[slot];
    }

    public int size() {
        return this.slots.length;
    }

    public boolean add(Pokemon pokemon) {
        for (int slot = 0; slot < this.slots.length; slot++) {
            if (this.slots[slot] == null) {
                this.slots[slot] = pokemon;
                return true;
            }
        }
        return false;
    }

    public void swap(int first, int second) {
        Pokemon moved = this.slots[first];
        this.slots[first] = this.slots[second];
        this.slots[second] = moved;
    }

    public void clearParty() {
        Arrays.fill(this.slots, null);
    }

    /** The Pokémon that can still battle. */
    public long usableCount() {
        return Arrays.stream(this.slots).filter(Objects::nonNull).filter(pokemon -> pokemon.getCurrentHealth() > 0).count();
    }
}
