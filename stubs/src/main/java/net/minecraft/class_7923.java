// Stand-in for Minecraft's Registries (intermediary class_7923): an item registry that knows the items the configs
// name, and a few more, and nothing else.
package net.minecraft;

import java.util.List;

public final class class_7923 {
    public static final class_2378<class_1792> field_41178 = new class_2378<>();

    static {
        for (String id : List.of("minecraft:gold_nugget", "minecraft:gold_ingot", "minecraft:iron_ingot", "minecraft:emerald",
                "minecraft:diamond", "minecraft:stone", "minecraft:apple", "cobblemon:relic_coin", "cobblemon:poke_ball")) {
            class_2960 itemId = class_2960.method_60654(id);
            field_41178.register(itemId, new class_1792(itemId));
        }
    }

    private class_7923() {
    }
}
