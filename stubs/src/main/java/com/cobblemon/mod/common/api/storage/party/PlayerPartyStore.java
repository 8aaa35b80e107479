// Stand-in for Cobblemon's PlayerPartyStore: the party of one player.
package com.cobblemon.mod.common.api.storage.party;

public final class PlayerPartyStore extends PartyStore {
}
