// Stand-in for Cobblemon's entity extensions: places an entity where it can stand, here within its world's build height.
package com.cobblemon.mod.common.util;

import net.minecraft.class_1297;
import net.minecraft.class_243;

public final class EntityExtensionsKt {
    private EntityExtensionsKt() {
    }

    public static boolean setPositionSafely(class_1297 entity, class_243 position) {
        if (!entity.getWorld().isInBuildLimit(position.field_1351)) {
            return false;
        }
        entity.setPosition(position.field_1352, position.field_1351, position.field_1350);
        return true;
    }
}
