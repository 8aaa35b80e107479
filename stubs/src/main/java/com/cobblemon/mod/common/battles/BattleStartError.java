// Stand-in for Cobblemon's BattleStartError: a reason a battle could not start, as a message for an entity.
package com.cobblemon.mod.common.battles;

import net.minecraft.class_1297;
import net.minecraft.class_2561;

@FunctionalInterface
public interface BattleStartError {
    class_2561 getMessageFor(class_1297 entity);
}
