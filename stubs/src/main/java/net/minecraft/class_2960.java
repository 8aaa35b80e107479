// Stand-in for Minecraft's Identifier (intermediary class_2960): namespace:path, validated like the game.
package net.minecraft;

public final class class_2960 {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static class_2960 method_60654(String id) {
        int colon = id.indexOf(':');
        String namespace = colon <= 0 ? "minecraft" : id.substring(0, colon);
        String path = colon < 0 ? id : id.substring(colon + 1);
        if (!namespace.chars().allMatch(c -> allowed(c) && c != '/')) {
            // Throws IllegalArgumentException here, where the game throws its own identifier
            // exception, a RuntimeException that is not an IllegalArgumentException.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + id);
        }
        if (!path.chars().allMatch(class_2960::allowed)) {
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + id);
        }
        return new class_2960(namespace, path);
    }

    public static class_2960 method_60655(String namespace, String path) {
        return method_60654(namespace + ":" + path);
    }

    private static boolean allowed(int c) {
        return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-' || c == '/';
    }

    public String getPath() {
        return this.path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2960 id && id.namespace.equals(this.namespace) && id.path.equals(this.path);
    }

    @Override
    public int hashCode() {
        return 31 * this.namespace.hashCode() + this.path.hashCode();
    }

    @Override
    public String toString() {
        return this.namespace + ":" + this.path;
    }
}
