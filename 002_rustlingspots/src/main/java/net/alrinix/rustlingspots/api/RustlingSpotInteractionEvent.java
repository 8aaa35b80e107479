/*
 * Carries the player, level, position, random and spot family that fireInteraction passes
 * unchanged to every callback.
 */
package net.alrinix.rustlingspots.api;

import net.alrinix.rustlingspots.spot.RustlingSpotFamily;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5819;

public record RustlingSpotInteractionEvent(
        class_3222 player,
        class_3218 level,
        class_2338 position,
        class_5819 random,
        RustlingSpotFamily spot
) {
}
