// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222): a connected player with a game profile,
// a 36-slot inventory, a permission level and the chat messages it has received.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

public final class class_3222 extends class_1297 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();
    private final List<class_2561> messages = new ArrayList<>();
    private int permissionLevel;

    public class_3222(class_3218 world, GameProfile profile) {
        super(world, profile.getId(), 1.8F);
        this.profile = profile;
    }

    public class_3218 method_51469() {
        return (class_3218) getWorld();
    }

    public GameProfile method_7334() {
        return this.profile;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(this.profile.getName());
    }

    public void method_43496(class_2561 message) {
        // Kept here; Minecraft sends it to the client.
        this.messages.add(message);
    }

    public class_1661 method_31548() {
        return this.inventory;
    }

    public List<class_2561> getMessages() {
        return this.messages;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public boolean method_5687(int level) {
        // Set level, not the server's operator list.
        return this.permissionLevel >= level;
    }

    /** The source of commands that this player types. */
    public class_2168 getCommandSource() {
        return new class_2168(method_5682(), this.permissionLevel, this::method_43496);
    }
}
