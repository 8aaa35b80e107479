// Stand-in for Minecraft's client (intermediary class_310): its player (null on the title screen) and its network
// handler (null when not in a world). The host joins a world as one of the server's players, or leaves it.
package net.minecraft;

public final class class_310 {
    private static final class_310 INSTANCE = new class_310();

    public class_746 field_1724;
    private class_634 networkHandler;

    private class_310() {
    }

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public class_634 method_1562() {
        return this.networkHandler;
    }

    public void connect(class_3222 player) {
        this.field_1724 = new class_746();
        this.networkHandler = new class_634(player);
    }

    public void disconnect() {
        this.field_1724 = null;
        this.networkHandler = null;
    }
}
