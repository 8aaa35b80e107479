/*
 * Holds the state of one running encounter between a player and a trainer. The identifying data
 * (server, player, dimension, origin, battle, trainer, format, party order, trigger source and
 * distance limit) is fixed at construction. Four mutable flags record what has happened since: a
 * forced outcome, a stop request, conclusion and trainer removal. No method resets these flags.
 * markConcluded also reports whether the caller was the first to conclude.
 */
package net.alrinix.rustlingspots.teamrocket.encounter;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

public final class ActiveEncounter {
    private final MinecraftServer server;
    private final UUID playerId;
    private final class_5321<class_1937> dimension;
    private final class_2338 encounterOrigin;
    private final UUID battleId;
    private final int trainerEntityId;
    private final String trainerId;
    private final String trainerName;
    private final EncounterFormat format;
    /**
     * Kept as the reference passed in rather than a copy, so later changes the caller makes to
     * that list show through originalPartyOrder().
     */
    private final List<UUID> originalPartyOrder;
    private final boolean commandTriggered;
    /**
     * Held as a squared value: a limit of 16 blocks would be passed as 256.
     */
    private final double maxDistanceSquared;

    /**
     * Stays null until forceOutcome is given a value.
     */
    private EncounterOutcome forcedOutcome;
    private boolean stopRequested;
    private boolean concluded;
    private boolean trainerRemoved;

    public ActiveEncounter(
        MinecraftServer server,
        UUID playerId,
        class_5321<class_1937> dimension,
        class_2338 encounterOrigin,
        UUID battleId,
        int trainerEntityId,
        String trainerId,
        String trainerName,
        EncounterFormat format,
        List<UUID> originalPartyOrder,
        boolean commandTriggered,
        double maxDistanceSquared
    ) {
        this.server = server;
        this.playerId = playerId;
        this.dimension = dimension;
        this.encounterOrigin = encounterOrigin;
        this.battleId = battleId;
        this.trainerEntityId = trainerEntityId;
        this.trainerId = trainerId;
        this.trainerName = trainerName;
        this.format = format;
        this.originalPartyOrder = originalPartyOrder;
        this.commandTriggered = commandTriggered;
        this.maxDistanceSquared = maxDistanceSquared;
    }

    public MinecraftServer server() {
        return this.server;
    }

    public UUID playerId() {
        return this.playerId;
    }

    public class_5321<class_1937> dimension() {
        return this.dimension;
    }

    public class_2338 encounterOrigin() {
        return this.encounterOrigin;
    }

    public UUID battleId() {
        return this.battleId;
    }

    public int trainerEntityId() {
        return this.trainerEntityId;
    }

    public String trainerId() {
        return this.trainerId;
    }

    public String trainerName() {
        return this.trainerName;
    }

    public EncounterFormat format() {
        return this.format;
    }

    public List<UUID> originalPartyOrder() {
        return this.originalPartyOrder;
    }

    public boolean commandTriggered() {
        return this.commandTriggered;
    }

    public double maxDistanceSquared() {
        return this.maxDistanceSquared;
    }

    public EncounterOutcome forcedOutcome() {
        return this.forcedOutcome;
    }

    /**
     * Only the first non-null outcome sticks: forceOutcome(TOO_FAR) followed by
     * forceOutcome(DISCONNECT) leaves TOO_FAR. A null argument leaves the slot open for a later
     * call.
     */
    public void forceOutcome(EncounterOutcome outcome) {
        if (this.forcedOutcome == null) {
            this.forcedOutcome = outcome;
        }
    }

    public boolean stopRequested() {
        return this.stopRequested;
    }

    public void markStopRequested() {
        this.stopRequested = true;
    }

    public boolean concluded() {
        return this.concluded;
    }

    /**
     * Returns true only on the first call and false on every call after it. A caller can use the
     * result to run conclusion work once even if several paths try to conclude.
     */
    public boolean markConcluded() {
        if (this.concluded) {
            return false;
        }
        this.concluded = true;
        return true;
    }

    public boolean trainerRemoved() {
        return this.trainerRemoved;
    }

    public void markTrainerRemoved() {
        this.trainerRemoved = true;
    }
}
