// Stand-in for Minecraft's Random (intermediary class_5819): a seeded random source.
package net.minecraft;

import java.util.Random;

public final class class_5819 {
    private final Random random;

    public class_5819(long seed) {
        this.random = new Random(seed);
    }

    public int method_43048(int bound) {
        return this.random.nextInt(bound);
    }

    public double method_43058() {
        return this.random.nextDouble();
    }
}
