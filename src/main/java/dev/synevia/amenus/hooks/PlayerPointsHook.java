/*
 * Reaches the PlayerPoints economy only through reflection, so that plugin need not be present at
 * build time. The constructor runs init once, which looks up the static getAPI entry point and
 * caches the returned object in pointsAPI; the available flag records whether that worked.
 * getPoints and withdraw each look up the API's look or take method by name on every call and
 * invoke it with the player's UUID. Every failure falls back to a fixed value instead of throwing:
 * 0 points for reads, false for a withdrawal that throws.
 */
package dev.synevia.amenus.hooks;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Hooks into PlayerPoints through reflection, so the plugin is not a
 * compile-time dependency.
 */
public class PlayerPointsHook {

    private final Logger logger;
    /**
     * Stays false unless init obtained a non-null API object; getPoints and withdraw check it
     * before any reflective call.
     */
    private boolean available = false;
    private Object pointsAPI = null;

    public PlayerPointsHook(@NotNull Logger logger) {
        this.logger = logger;
        init();
    }

    public void init() {
        Plugin plugin = Bukkit.getPluginManager().getPlugin("PlayerPoints");
        if (plugin == null || !plugin.isEnabled()) {
            return;
        }

        try {
            Class<?> ppClass = Class.forName("org.black_ixx.playerpoints.PlayerPoints");

            Method getApiMethod = ppClass.getMethod("getAPI");
            // The null target works because getAPI is invoked as a static method.
            pointsAPI = getApiMethod.invoke(null);
            available = pointsAPI != null;
            
            if (available) {
                logger.info("[aMenus] Successfully hooked into PlayerPoints for points economy.");
            }
        } catch (Throwable t) {
            available = false;
        }
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Returns 0 when the hook is unavailable, when look returns something that is not a Number, or
     * when the call throws; a non-int Number is narrowed with intValue.
     */
    public int getPoints(@NotNull Player player) {
        if (!available || pointsAPI == null) return 0;
        try {
            Method lookMethod = pointsAPI.getClass().getMethod("look", UUID.class);
            Object res = lookMethod.invoke(pointsAPI, player.getUniqueId());
            if (res instanceof Number number) {
                return number.intValue();
            }
            return 0;
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * Because an unavailable hook reports 0 points, a cost of 0 or less passes and any positive
     * cost fails; for example, a cost of 5 gives 0 >= 5, which is false.
     */
    public boolean hasEnough(@NotNull Player player, int points) {
        return getPoints(player) >= points;
    }

    /**
     * Returns true without calling anything when the hook is unavailable or points is 0 or
     * negative, and also when take returns a non-Boolean value; returns false only if take reports
     * false or the call throws.
     */
    public boolean withdraw(@NotNull Player player, int points) {
        if (!available || points <= 0 || pointsAPI == null) return true;
        try {
            Method takeMethod = pointsAPI.getClass().getMethod("take", UUID.class, int.class);
            Object res = takeMethod.invoke(pointsAPI, player.getUniqueId(), points);
            if (res instanceof Boolean bool) {
                return bool;
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
