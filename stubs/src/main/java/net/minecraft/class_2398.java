// Stand-in for Minecraft's ParticleTypes (intermediary class_2398): the two particle types that the project plays.
package net.minecraft;

public enum class_2398 {
    field_11237,
    field_11203
}
