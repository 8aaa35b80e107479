// Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634): the client's connection to a world;
// only its presence is read.
package net.minecraft;

public final class class_634 {
    class_634() {
    }
}
