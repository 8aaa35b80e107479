/*
 * Lists the spot families. displayName capitalises only the first letter, so NETHERFLAMME gives
 * "Netherflamme Rustling Spot".
 */
package net.alrinix.rustlingspots.spot;

import java.util.Locale;

public enum RustlingSpotFamily {
    GRASS,
    SAND,
    WATER,
    SNOW,
    LEAVES,
    CAVE,
    NETHERFLAMME,
    SOULFLAME,
    FLYING;

    public String displayName() {
        return name().charAt(0) + name().substring(1).toLowerCase(Locale.ROOT) + " Rustling Spot";
    }
}
