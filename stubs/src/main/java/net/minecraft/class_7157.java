// Stand-in for Minecraft's CommandRegistryAccess (intermediary class_7157): passed through, nothing reads it.
package net.minecraft;

public final class class_7157 {
}
