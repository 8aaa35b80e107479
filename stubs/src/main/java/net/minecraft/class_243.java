// Stand-in for Minecraft's Vec3d (intermediary class_243): an immutable vector.
package net.minecraft;

public final class class_243 {
    public final double field_1352;
    public final double field_1351;
    public final double field_1350;

    public class_243(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }

    public static class_243 method_24953(class_2338 pos) {
        return new class_243(pos.method_10263() + 0.5D, pos.method_10264() + 0.5D, pos.method_10260() + 0.5D);
    }

    public double method_1025(class_243 other) {
        return other.method_1020(this).method_1027();
    }

    public class_243 method_1020(class_243 other) {
        return method_1031(-other.field_1352, -other.field_1351, -other.field_1350);
    }

    public class_243 method_1019(class_243 other) {
        return method_1031(other.field_1352, other.field_1351, other.field_1350);
    }

    public class_243 method_1031(double x, double y, double z) {
        return new class_243(this.field_1352 + x, this.field_1351 + y, this.field_1350 + z);
    }

    public class_243 method_1021(double factor) {
        return new class_243(this.field_1352 * factor, this.field_1351 * factor, this.field_1350 * factor);
    }

    public double method_1027() {
        return this.field_1352 * this.field_1352 + this.field_1351 * this.field_1351 + this.field_1350 * this.field_1350;
    }

    public class_243 method_1029() {
        double length = Math.sqrt(method_1027());
        // Multiplies by the reciprocal, whereas Minecraft divides each part by the length, so
        // results can differ in the last bit.
        return length < 1.0E-4D ? new class_243(0.0D, 0.0D, 0.0D) : method_1021(1.0D / length);
    }
}
