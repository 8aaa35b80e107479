// Stand-in for Minecraft's DynamicRegistryManager (intermediary class_5455): passed through, nothing reads it.
package net.minecraft;

public final class class_5455 {
}
