// Stand-in for Cobblemon's Pokemon: a UUID, a species, a level, and current health (10 + 2 per level when created).
package com.cobblemon.mod.common.pokemon;

import java.util.UUID;

public final class Pokemon {
    private final UUID uuid = UUID.randomUUID();
    private final Species species;
    private final int level;
    private int currentHealth;

    public Pokemon(Species species, int level) {
        this.species = species;
        this.level = level;
        // Cobblemon derives health from the computed HP stat.
        this.currentHealth = 10 + 2 * level;
    }

    public UUID getUuid() {
        return this.uuid;
    }

    public Species getSpecies() {
        return this.species;
    }

    public int getLevel() {
        return this.level;
    }

    public int getCurrentHealth() {
        return this.currentHealth;
    }

    public void setCurrentHealth(int currentHealth) {
        this.currentHealth = Math.max(0, currentHealth);
    }

    @Override
    public String toString() {
        return this.species.getName() + " (level " + this.level + (this.currentHealth > 0 ? ")" : ", fainted)");
    }
}
