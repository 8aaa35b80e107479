/*
 * Keeps one list, shared by the whole process, of interaction callbacks that other code registers
 * and that fireInteraction asks in order. The first answer other than PASS decides the result, and
 * PASS comes back when no callback claims the event.
 */
package net.alrinix.rustlingspots.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class RustlingSpotAddonApi {
    /**
     * CopyOnWriteArrayList lets fireInteraction loop over a fixed copy of the list while another
     * thread registers a callback.
     */
    private static final List<Function<RustlingSpotInteractionEvent, RustlingSpotInteractionResult>> INTERACTION_CALLBACKS = new CopyOnWriteArrayList<>();

    private RustlingSpotAddonApi() {
    }

    /**
     * Duplicates are not rejected, so a callback registered twice runs twice for each event.
     */
    public static void registerInteractionCallback(Function<RustlingSpotInteractionEvent, RustlingSpotInteractionResult> callback) {
        INTERACTION_CALLBACKS.add(callback);
    }

    // Callbacks run in registration order; the first one that does not pass decides the interaction.
    public static RustlingSpotInteractionResult fireInteraction(RustlingSpotInteractionEvent event) {
        for (Function<RustlingSpotInteractionEvent, RustlingSpotInteractionResult> callback : INTERACTION_CALLBACKS) {
            RustlingSpotInteractionResult result = callback.apply(event);
            if (result != RustlingSpotInteractionResult.PASS) {
                return result;
            }
        }
        return RustlingSpotInteractionResult.PASS;
    }
}
