// Stand-in for Minecraft's EntityNavigation (intermediary class_1408): whether the entity may path through water.
package net.minecraft;

public final class class_1408 {
    private boolean canSwim;

    public void method_6354(boolean canSwim) {
        this.canSwim = canSwim;
    }
}
