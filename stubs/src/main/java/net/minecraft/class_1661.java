// Stand-in for Minecraft's PlayerInventory (intermediary class_1661): 36 slots that fill as the game fills them.
package net.minecraft;

import java.util.Arrays;

public final class class_1661 {
    public static final int SIZE = 36;

    private final class_1799[] slots = new class_1799[SIZE];

    class_1661() {
        Arrays.fill(this.slots, class_1799.field_8037);
    }

    /** Inserts what fits: first onto stacks of the same item, then into empty slots; the stack keeps the rest. */
    public boolean method_7394(class_1799 stack) {
        int before = stack.method_7947();
        for (class_1799 slot : this.slots) {
            if (!slot.method_7960() && slot.getItem() == stack.getItem()) {
                int moved = Math.min(stack.method_7947(), class_1799.MAX_COUNT - slot.method_7947());
                slot.method_7939(slot.method_7947() + moved);
                stack.method_7939(stack.method_7947() - moved);
            }
        }
        for (int i = 0; i < SIZE && !stack.method_7960(); i++) {
            if (this.slots[i].method_7960()) {
                int moved = Math.min(stack.method_7947(), class_1799.MAX_COUNT);
                this.slots[i] = new class_1799(stack.getItem(), moved);
                stack.method_7939(stack.method_7947() - moved);
            }
        }
        return stack.method_7947() < before;
    }

    public class_1799 getStack(int slot) {
        return this.slots[slot];
    }
}
