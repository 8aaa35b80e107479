// Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634): the client's connection to a world,
// in which it plays as one of the server's players.
package net.minecraft;

public final class class_634 {
    private final class_3222 player;

    class_634(class_3222 player) {
        this.player = player;
    }

    /** The server player that this client plays as. */
    public class_3222 getPlayer() {
        return this.player;
    }
}
