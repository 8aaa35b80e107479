// Stand-in for Minecraft's SoundEvents (intermediary class_3417): the sound event that the project plays.
package net.minecraft;

public enum class_3417 {
    field_14702
}
