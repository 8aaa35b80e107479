// Stand-in for Minecraft's BlockPos (intermediary class_2338): an immutable block position.
package net.minecraft;

public final class class_2338 {
    public static final class_2338 field_10980 = new class_2338(0, 0, 0);

    private final int x;
    private final int y;
    private final int z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_10263() {
        return this.x;
    }

    public int method_10264() {
        return this.y;
    }

    public int method_10260() {
        return this.z;
    }

    public class_2338 method_10062() {
        return this;
    }

    /**
     * Prints x y z separated by spaces; Minecraft's BlockPos prints as BlockPos{x=…, y=…, z=…}.
     */
    @Override
    public String toString() {
        return this.x + " " + this.y + " " + this.z;
    }
}
