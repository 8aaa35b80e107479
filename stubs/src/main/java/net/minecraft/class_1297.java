// Stand-in for Minecraft's Entity (intermediary class_1297): id, UUID, world, position, angles, name and the few
// physical states (gravity, air, velocity, water) that the project reads and sets.
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.MinecraftServer;

/**
 * Position, velocity, gravity and air are only stored here; nothing moves, falls or drowns, unlike
 * a ticking Minecraft entity.
 */
public class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final int MAX_AIR = 300;

    private final int id = NEXT_ID.incrementAndGet();
    private final UUID uuid;
    private final float height;
    private class_1937 world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private boolean removed;
    private class_2561 customName;
    private boolean customNameVisible;
    private boolean noGravity;
    private int air = MAX_AIR;
    private class_243 velocity = new class_243(0.0D, 0.0D, 0.0D);

    protected class_1297(class_1937 world, UUID uuid, float height) {
        this.world = world;
        this.uuid = uuid;
        this.height = height;
    }

    public int method_5628() {
        return this.id;
    }

    public UUID method_5667() {
        return this.uuid;
    }

    public boolean method_5805() {
        return !this.removed;
    }

    public void method_31472() {
        this.removed = true;
        this.world.remove(this);
    }

    public double method_23317() {
        return this.x;
    }

    public double method_23318() {
        return this.y;
    }

    public double method_23321() {
        return this.z;
    }

    public class_243 method_19538() {
        return new class_243(this.x, this.y, this.z);
    }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(this.x), (int) Math.floor(this.y), (int) Math.floor(this.z));
    }

    public float method_17682() {
        return this.height;
    }

    public float method_36454() {
        return this.yaw;
    }

    /**
     * The pitch is dropped, where Minecraft stores it too.
     */
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        setPosition(x, y, z);
        this.yaw = yaw;
    }

    public void method_5665(class_2561 name) {
        this.customName = name;
    }

    public void method_5880(boolean visible) {
        this.customNameVisible = visible;
    }

    /**
     * Gives null without a custom name, where Minecraft falls back to the entity type's name.
     */
    public class_2561 method_5477() {
        return this.customName;
    }

    public MinecraftServer method_5682() {
        return this.world.getServer();
    }

    public boolean method_5816() {
        return this.world.isWater(this.y);
    }

    public void method_5875(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void method_5855(int air) {
        this.air = air;
    }

    public int method_5748() {
        return MAX_AIR;
    }

    public class_243 method_18798() {
        return this.velocity;
    }

    public void method_18800(double x, double y, double z) {
        this.velocity = new class_243(x, y, z);
    }

    public class_1937 getWorld() {
        return this.world;
    }

    public void setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Moves the entity into another world of the same server. */
    public void changeWorld(class_3218 target) {
        this.world.remove(this);
        this.world = target;
        target.add(this);
    }
}
