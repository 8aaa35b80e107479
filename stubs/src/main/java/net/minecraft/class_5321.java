// Stand-in for Minecraft's RegistryKey (intermediary class_5321), used for dimensions: equal keys for equal ids.
package net.minecraft;

public final class class_5321<T> {
    private final class_2960 id;

    public class_5321(class_2960 id) {
        this.id = id;
    }

    public class_2960 method_29177() {
        return this.id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_5321<?> key && key.id.equals(this.id);
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    @Override
    public String toString() {
        return this.id.toString();
    }
}
