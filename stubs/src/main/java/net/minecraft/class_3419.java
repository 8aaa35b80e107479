// Stand-in for Minecraft's SoundCategory (intermediary class_3419): the sound category that the project uses.
package net.minecraft;

public enum class_3419 {
    field_15251
}
