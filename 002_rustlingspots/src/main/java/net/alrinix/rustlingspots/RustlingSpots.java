/*
 * Holds the mod identifier string; the private constructor blocks instances.
 */
package net.alrinix.rustlingspots;

public final class RustlingSpots {
    public static final String MOD_ID = "rustlingspots";

    private RustlingSpots() {
    }
}
