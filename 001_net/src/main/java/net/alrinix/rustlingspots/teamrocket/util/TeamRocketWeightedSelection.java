/*
 * Picks one list element at random, weighted by the given function; negative weights count as
 * zero, and null comes back when nothing has positive weight.
 */
package net.alrinix.rustlingspots.teamrocket.util;

import java.util.List;
import java.util.function.ToDoubleFunction;

import net.minecraft.class_5819;

public final class TeamRocketWeightedSelection {
    private TeamRocketWeightedSelection() {
    }

    public static <T> T select(class_5819 random, List<T> options, ToDoubleFunction<T> weightFunction) {
        double totalWeight = 0.0D;
        for (T option : options) {
            totalWeight += Math.max(0.0D, weightFunction.applyAsDouble(option));
        }

        if (totalWeight <= 0.0D) {
            return null;
        }

        double roll = random.method_43058() * totalWeight;
        double cursor = 0.0D;
        for (T option : options) {
            cursor += Math.max(0.0D, weightFunction.applyAsDouble(option));
            // Weights 1 and 3 give total 4; a roll of 2.5 passes cursor 1 and stops at 4, picking
            // the second.
            if (roll <= cursor) {
                return option;
            }
        }

        // Fallback if rounding leaves the roll above the final cursor.
        return options.isEmpty() ? null : options.get(options.size() - 1);
    }
}
