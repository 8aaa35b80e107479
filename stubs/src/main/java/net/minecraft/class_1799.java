// Stand-in for Minecraft's ItemStack (intermediary class_1799): an item and a count, at most 64 to a stack.
package net.minecraft;

public final class class_1799 {
    /**
     * Empty stack here holds a null item, where the game's empty stack holds air.
     */
    public static final class_1799 field_8037 = new class_1799(null, 0);
    public static final int MAX_COUNT = 64;

    private final class_1792 item;
    private int count;

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public int method_7947() {
        return this.count;
    }

    public void method_7939(int count) {
        this.count = count;
    }

    public boolean method_7960() {
        return this.item == null || this.count <= 0;
    }

    public class_1799 method_7972() {
        return new class_1799(this.item, this.count);
    }

    public class_2561 method_7964() {
        return this.item == null ? class_2561.method_43470("Air") : this.item.getName();
    }

    public class_1792 getItem() {
        return this.item;
    }

    @Override
    public String toString() {
        return this.count + " " + method_7964().getString();
    }
}
