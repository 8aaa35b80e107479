// Stand-in for Cobblemon's PokemonSpecies: a fixed list of species (those of the bundled trainers.json, and some
// for players' parties); an unknown id gives null.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Species;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

public final class PokemonSpecies {
    private static final Map<class_2960, Species> SPECIES = new LinkedHashMap<>();

    static {
        for (String name : List.of(
                "bulbasaur", "charmander", "squirtle", "pikachu", "eevee", "growlithe", "geodude", "machop", "abra",
                "lucario", "garchomp", "gengar", "snorlax", "dragonite",
                "ekans", "arbok", "koffing", "weezing", "meowth", "wobbuffet", "lickitung", "seviper",
                "cacnea", "cacturne", "bellsprout", "weepinbell", "victreebel", "carnivine", "mimejr", "mrmime",
                "zubat", "golbat", "crobat", "rattata", "raticate", "grimer", "muk", "houndour", "houndoom",
                "drowzee", "hypno")) {
            class_2960 id = class_2960.method_60654("cobblemon:" + name);
            SPECIES.put(id, new Species(id));
        }
    }

    private PokemonSpecies() {
    }

    public static Species getByIdentifier(class_2960 id) {
        return SPECIES.get(id);
    }
}
