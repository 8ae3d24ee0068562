/*
 * Decides whether a player meets a set of viewing conditions: a permission, a minimum experience
 * level, a minimum economy balance and a PlaceholderAPI condition. The setters store unset
 * conditions as null or zero. passes skips those and checks the set ones in order, failing on the
 * first unmet one. The balance is only compared, never withdrawn.
 */
package dev.synevia.amenus.data;

import dev.synevia.amenus.aMenusPlugin;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ItemViewRequirement implements Cloneable {

    private String permission;
    private double minPrice;
    private int minLevel;
    private String papiCondition;

    public ItemViewRequirement() {
        this.permission = null;
        this.minPrice = 0.0;
        this.minLevel = 0;
        this.papiCondition = null;
    }

    public boolean hasRequirements() {
        return (permission != null && !permission.isEmpty()) ||
               minPrice > 0 ||
               minLevel > 0 ||
               (papiCondition != null && !papiCondition.isEmpty());
    }

    public boolean passes(@NotNull aMenusPlugin plugin, @Nullable Player player) {
        // A null player, or a requirement with nothing configured, always passes.
        if (player == null || !hasRequirements()) return true;

        // Check Permission
        if (permission != null && !permission.isEmpty()) {
            if (!player.hasPermission(permission)) return false;
        }

        // Check Level
        if (minLevel > 0) {
            if (player.getLevel() < minLevel) return false;
        }

        // Check Price (using Vault if economy exists)
        if (minPrice > 0) {
            // Without an available economy the balance check is skipped and the player passes it.
            if (plugin.getVaultHook().isAvailable()) {
                double balance = plugin.getVaultHook().getBalance(player);
                if (balance < minPrice) return false;
            }
        }

        // Check PlaceholderAPI Condition
        if (papiCondition != null && !papiCondition.isEmpty()) {
            // If PlaceholderAPI is not enabled, or config "placeholder-api-enabled" is false, the
            // condition is ignored and counts as passed.
            if (org.bukkit.Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI") && plugin.getConfig().getBoolean("placeholder-api-enabled", true)) {
                // Any exception from placeholder parsing is swallowed, and the condition then
                // counts as passed.
                try {
                    String parsed = me.clip.placeholderapi.PlaceholderAPI.setPlaceholders(player, papiCondition);
                    // Only these three results, in any case, fail. Example: "No" fails, while
                    // "yes", "1" or text left unparsed passes.
                    if (parsed.equalsIgnoreCase("false") || parsed.equalsIgnoreCase("0") || parsed.equalsIgnoreCase("no")) {
                        return false;
                    }
                } catch (Throwable ignored) {
                }
            }
        }

        return true;
    }

    @Nullable
    public String getPermission() {
        return permission;
    }

    public void setPermission(@Nullable String permission) {
        this.permission = permission != null && !permission.trim().isEmpty() ? permission.trim() : null;
    }

    public double getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(double minPrice) {
        this.minPrice = Math.max(0.0, minPrice);
    }

    public int getMinLevel() {
        return minLevel;
    }

    public void setMinLevel(int minLevel) {
        this.minLevel = Math.max(0, minLevel);
    }

    @Nullable
    public String getPapiCondition() {
        return papiCondition;
    }

    public void setPapiCondition(@Nullable String papiCondition) {
        this.papiCondition = papiCondition != null && !papiCondition.trim().isEmpty() ? papiCondition.trim() : null;
    }

    @Override
    public ItemViewRequirement clone() {
        try {
            // A shallow copy is enough since all fields are Strings or primitives.
            return (ItemViewRequirement) super.clone();
        } catch (CloneNotSupportedException e) {
            ItemViewRequirement copy = new ItemViewRequirement();
            copy.setPermission(this.permission);
            copy.setMinPrice(this.minPrice);
            copy.setMinLevel(this.minLevel);
            copy.setPapiCondition(this.papiCondition);
            return copy;
        }
    }
}
