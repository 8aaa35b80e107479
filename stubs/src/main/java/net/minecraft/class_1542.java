// Stand-in for Minecraft's ItemEntity (intermediary class_1542): a stack lying in the world.
package net.minecraft;

import java.util.UUID;

/**
 * Pickup delay and thrower are only stored; nothing ticks or picks up.
 */
public final class class_1542 extends class_1297 {
    private final class_1799 stack;
    private UUID thrower;
    private int pickupDelay;

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(world, UUID.randomUUID(), 0.25F);
        this.stack = stack;
        setPosition(x, y, z);
    }

    public void method_48349(UUID thrower) {
        this.thrower = thrower;
    }

    public void method_6982(int pickupDelay) {
        this.pickupDelay = pickupDelay;
    }

    public class_1799 getStack() {
        return this.stack;
    }
}
