// Stand-in for Cobblemon's ErroredBattleStart: why a battle could not start.
package com.cobblemon.mod.common.battles;

import java.util.List;

public final class ErroredBattleStart implements BattleStartResult {
    private final List<BattleStartError> errors;

    public ErroredBattleStart(List<BattleStartError> errors) {
        this.errors = errors;
    }

    public List<BattleStartError> getErrors() {
        return this.errors;
    }
}
