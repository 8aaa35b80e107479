// Stand-in for Cobblemon's BattleFormat: singles or doubles, with the number of Pokémon each side puts out.
package com.cobblemon.mod.common.battles;

public final class BattleFormat {
    public static final Companion Companion = new Companion();

    private final String id;
    private final int pokemonPerSide;

    private BattleFormat(String id, int pokemonPerSide) {
        this.id = id;
        this.pokemonPerSide = pokemonPerSide;
    }

    public String getId() {
        return this.id;
    }

    public int getPokemonPerSide() {
        return this.pokemonPerSide;
    }

    public static final class Companion {
        private Companion() {
        }

        public BattleFormat fromFormatIdentifier(String id) {
            return switch (id) {
                case "single" -> new BattleFormat(id, 1);
                case "double" -> new BattleFormat(id, 2);
                default -> throw new IllegalArgumentException("Unknown battle format " + id);
            };
        }
    }
}
