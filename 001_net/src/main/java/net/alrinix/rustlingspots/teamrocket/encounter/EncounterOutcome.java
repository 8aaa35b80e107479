/*
 * Lists how an encounter can end, each tagged with whether it counts as a failure. VICTORY is the
 * only outcome that is not a failure.
 */
package net.alrinix.rustlingspots.teamrocket.encounter;

public enum EncounterOutcome {
    VICTORY(false),
    DEFEAT(true),
    FORFEIT(true),
    TOO_FAR(true),
    DIMENSION_CHANGE(true),
    DISCONNECT(true),
    TRAINER_REMOVED(true),
    INTERRUPTED(true);

    private final boolean failure;

    EncounterOutcome(boolean failure) {
        this.failure = failure;
    }

    public boolean isFailure() {
        return this.failure;
    }
}
