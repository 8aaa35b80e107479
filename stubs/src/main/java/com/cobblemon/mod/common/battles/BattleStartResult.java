// Stand-in for Cobblemon's BattleStartResult: a battle started, or the reasons it could not start.
package com.cobblemon.mod.common.battles;

public interface BattleStartResult {
}
