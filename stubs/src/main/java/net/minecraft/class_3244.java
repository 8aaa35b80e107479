// Stand-in for Minecraft's ServerPlayNetworkHandler (intermediary class_3244): the connection of a player.
package net.minecraft;

public final class class_3244 {
    public final class_3222 field_14140;

    public class_3244(class_3222 player) {
        this.field_14140 = player;
    }
}
