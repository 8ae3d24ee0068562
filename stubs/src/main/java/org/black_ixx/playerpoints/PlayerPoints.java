/*
 * Stand-in for PlayerPoints' org.black_ixx.playerpoints.PlayerPoints, giving its API.
 */
package org.black_ixx.playerpoints;

public final class PlayerPoints {

    private PlayerPoints() {
    }

    public static PlayerPointsAPI getAPI() {
        return new PlayerPointsAPI();
    }
}
