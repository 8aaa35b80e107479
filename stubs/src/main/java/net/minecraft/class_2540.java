// Stand-in for Minecraft's PacketByteBuf (intermediary class_2540): bytes written by one side of a connection and read
// in the same order by the other. Strings go as their UTF-8 length, then their bytes. Reading past what was written
// fails, and so does writing more than a custom payload may hold (1 MiB).
package net.minecraft;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class class_2540 {
    private static final int MAX_SIZE = 1 << 20;

    private final ByteBuffer written = ByteBuffer.allocate(MAX_SIZE);
    private ByteBuffer unread;

    public class_2540 method_10814(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        this.written.putInt(bytes.length).put(bytes);
        return this;
    }

    public String method_19772() {
        byte[] bytes = new byte[unread().getInt()];
        unread().get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public class_2540 method_52964(boolean value) {
        this.written.put((byte) (value ? 1 : 0));
        return this;
    }

    public boolean readBoolean() {
        return unread().get() != 0;
    }

    private ByteBuffer unread() {
        if (this.unread == null) {
            this.unread = this.written.duplicate().flip();
        }
        return this.unread;
    }
}
