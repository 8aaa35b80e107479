/*
 * Lists the two battle formats an encounter can use, singles or doubles.
 */
package net.alrinix.rustlingspots.teamrocket.encounter;

public enum EncounterFormat {
    SINGLES,
    DOUBLES
}
