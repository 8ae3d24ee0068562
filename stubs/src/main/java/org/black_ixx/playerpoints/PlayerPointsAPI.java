/*
 * Stand-in for PlayerPoints' API: whole-number balances kept by the stand-in server.
 */
package org.black_ixx.playerpoints;

import java.util.UUID;

import standin.HookedPlugins;

public final class PlayerPointsAPI {

    PlayerPointsAPI() {
    }

    public int look(UUID playerId) {
        return HookedPlugins.current().getPoints(playerId);
    }

    /**
     * False, taking nothing, when the player has fewer points.
     */
    public boolean take(UUID playerId, int amount) {
        HookedPlugins hooked = HookedPlugins.current();
        int points = hooked.getPoints(playerId);
        if (amount < 0 || points < amount) {
            return false;
        }
        hooked.setPoints(playerId, points - amount);
        return true;
    }
}
