// Stand-in for Minecraft's ClientPlayerEntity (intermediary class_746): the client's player and what it is shown.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_746 {
    private final List<class_2561> messages = new ArrayList<>();

    class_746() {
    }

    public void method_7353(class_2561 message, boolean overlay) {
        this.messages.add(message);
    }

    public List<class_2561> getMessages() {
        return this.messages;
    }
}
