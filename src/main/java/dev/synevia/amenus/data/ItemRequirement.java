/*
 * Holds a set of optional costs and conditions: a price, a CoinsEngine currency and cost,
 * PlayerPoints, a permission, a level, an item stack and a papi condition. It also holds how a
 * denial is reported. Setters clamp numbers to zero or more, and trim strings, turning blank ones
 * into null. Zero and null therefore mean "not required" throughout. hasRequirements reads those
 * values to tell whether any check is configured. The deny fields and deductOnSuccess never count
 * toward it.
 */
package dev.synevia.amenus.data;

import org.bukkit.Material;
import org.jetbrains.annotations.Nullable;

public class ItemRequirement implements Cloneable {

    private double price;
    private String coinsEngineCurrency;
    private double coinsEngineCost;
    private int playerPointsCost;
    private String permission;
    private int level;
    private Material requiredItemMaterial;
    private int requiredItemAmount;
    private String papiCondition;
    /**
     * Defaults to true in the constructor; hasRequirements does not read it.
     */
    private boolean deductOnSuccess;

    private String denyMessage;
    private String denySound;
    private boolean closeOnDeny;

    public ItemRequirement() {
        this.price = 0.0;
        this.coinsEngineCurrency = null;
        this.coinsEngineCost = 0.0;
        this.playerPointsCost = 0;
        this.permission = null;
        this.level = 0;
        this.requiredItemMaterial = null;
        this.requiredItemAmount = 0;
        this.papiCondition = null;
        // Starts true, so a fresh requirement uses the deducting behaviour unless it is turned
        // off.
        this.deductOnSuccess = true;

        this.denyMessage = null;
        // This default exists only for new instances; passing a blank value to setDenySound stores
        // null rather than restoring it.
        this.denySound = "ENTITY_VILLAGER_NO";
        this.closeOnDeny = false;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        // Negative values become 0.0; for example, -5 is stored as 0.0, which hasRequirements
        // treats as no price.
        this.price = Math.max(0.0, price);
    }

    @Nullable
    public String getCoinsEngineCurrency() {
        return coinsEngineCurrency;
    }

    public void setCoinsEngineCurrency(@Nullable String coinsEngineCurrency) {
        // Example: "  gems " is stored as "gems", while "   " or null is stored as null.
        this.coinsEngineCurrency = coinsEngineCurrency != null && !coinsEngineCurrency.trim().isEmpty() ? coinsEngineCurrency.trim() : null;
    }

    public double getCoinsEngineCost() {
        return coinsEngineCost;
    }

    public void setCoinsEngineCost(double coinsEngineCost) {
        this.coinsEngineCost = Math.max(0.0, coinsEngineCost);
    }

    public int getPlayerPointsCost() {
        return playerPointsCost;
    }

    public void setPlayerPointsCost(int playerPointsCost) {
        this.playerPointsCost = Math.max(0, playerPointsCost);
    }

    @Nullable
    public String getPermission() {
        return permission;
    }

    public void setPermission(@Nullable String permission) {
        // Same trim-or-null rule, so an all-space permission counts as none.
        this.permission = permission != null && !permission.trim().isEmpty() ? permission.trim() : null;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = Math.max(0, level);
    }

    @Nullable
    public Material getRequiredItemMaterial() {
        return requiredItemMaterial;
    }

    public void setRequiredItemMaterial(@Nullable Material requiredItemMaterial) {
        this.requiredItemMaterial = requiredItemMaterial;
    }

    public int getRequiredItemAmount() {
        return requiredItemAmount;
    }

    public void setRequiredItemAmount(int requiredItemAmount) {
        // An amount of zero disables the item check even when a material is set.
        this.requiredItemAmount = Math.max(0, requiredItemAmount);
    }

    @Nullable
    public String getPapiCondition() {
        return papiCondition;
    }

    public void setPapiCondition(@Nullable String papiCondition) {
        this.papiCondition = papiCondition != null && !papiCondition.trim().isEmpty() ? papiCondition.trim() : null;
    }

    public boolean isDeductOnSuccess() {
        return deductOnSuccess;
    }

    public void setDeductOnSuccess(boolean deductOnSuccess) {
        this.deductOnSuccess = deductOnSuccess;
    }

    @Nullable
    public String getDenyMessage() {
        return denyMessage;
    }

    public void setDenyMessage(@Nullable String denyMessage) {
        this.denyMessage = denyMessage != null && !denyMessage.trim().isEmpty() ? denyMessage.trim() : null;
    }

    @Nullable
    public String getDenySound() {
        return denySound;
    }

    public void setDenySound(@Nullable String denySound) {
        this.denySound = denySound != null && !denySound.trim().isEmpty() ? denySound.trim() : null;
    }

    public boolean isCloseOnDeny() {
        return closeOnDeny;
    }

    public void setCloseOnDeny(boolean closeOnDeny) {
        this.closeOnDeny = closeOnDeny;
    }

    public boolean hasRequirements() {
        // Paired settings count only when both halves are set. Example: currency "gems" with cost
        // 0 does not count, and neither does cost 10 with no currency. Material and amount work
        // the same way.
        return price > 0 ||
               (coinsEngineCurrency != null && coinsEngineCost > 0) ||
               playerPointsCost > 0 ||
               permission != null ||
               level > 0 ||
               (requiredItemMaterial != null && requiredItemAmount > 0) ||
               papiCondition != null;
    }

    @Override
    public ItemRequirement clone() {
        try {
            // A shallow copy is enough because every field is a primitive, a String or an enum
            // constant.
            return (ItemRequirement) super.clone();
        } catch (CloneNotSupportedException e) {
            // Copies through the setters; the values are already normalized, so they pass through
            // unchanged.
            ItemRequirement copy = new ItemRequirement();
            copy.setPrice(this.price);
            copy.setCoinsEngineCurrency(this.coinsEngineCurrency);
            copy.setCoinsEngineCost(this.coinsEngineCost);
            copy.setPlayerPointsCost(this.playerPointsCost);
            copy.setPermission(this.permission);
            copy.setLevel(this.level);
            copy.setRequiredItemMaterial(this.requiredItemMaterial);
            copy.setRequiredItemAmount(this.requiredItemAmount);
            copy.setPapiCondition(this.papiCondition);
            copy.setDeductOnSuccess(this.deductOnSuccess);
            copy.setDenyMessage(this.denyMessage);
            copy.setDenySound(this.denySound);
            copy.setCloseOnDeny(this.closeOnDeny);
            return copy;
        }
    }
}
