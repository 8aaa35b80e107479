/*
 * PASS hands the event to the next callback, and HANDLED stops the chain.
 */
package net.alrinix.rustlingspots.api;

public enum RustlingSpotInteractionResult {
    PASS,
    HANDLED
}
