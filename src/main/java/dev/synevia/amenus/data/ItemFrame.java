/*
 * Holds optional display overrides and renders them on top of a MenuItemData as an ItemStack. Each
 * field has a value meaning "inherit from the base item": null material or name, amount 1, custom
 * model data 0, empty lore, a blank skull texture, and false glowing. renderFrame resolves each
 * attribute from either the frame or the base, then passes the results to ItemBuilder. Item flags
 * always come from the base. Constructors, setLore and clone copy the lore list they receive or
 * duplicate.
 */
package dev.synevia.amenus.data;

import dev.synevia.amenus.util.ItemBuilder;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a cosmetic configuration frame that overrides parts of a MenuItemData when rendered.
 */
public class ItemFrame implements Cloneable {

    private Material material;
    private int amount;
    private int customModelData;
    private String name;
    private List<String> lore;
    private boolean glowing;
    private String skullTexture; // base64

    public ItemFrame() {
        this.material = null; // null means use default base item's material
        // An amount of 1 tells renderFrame to use the base item's amount.
        this.amount = 1;
        this.customModelData = 0;
        this.name = null;
        this.lore = new ArrayList<>();
        this.glowing = false;
        this.skullTexture = null;
    }

    public ItemFrame(@Nullable Material material, @Nullable String name, @Nullable List<String> lore) {
        this.material = material;
        this.amount = 1;
        this.customModelData = 0;
        this.name = name;
        this.lore = lore != null ? new ArrayList<>(lore) : new ArrayList<>();
        this.glowing = false;
        this.skullTexture = null;
    }

    public ItemFrame(@Nullable Material material, int amount, @Nullable String name, @Nullable List<String> lore,
                     int customModelData, boolean glowing, @Nullable String skullTexture) {
        this.material = material;
        // Clamped so 0 or -5 becomes 1, which renderFrame reads as "inherit".
        this.amount = Math.max(1, amount);
        this.name = name;
        this.lore = lore != null ? new ArrayList<>(lore) : new ArrayList<>();
        this.customModelData = customModelData;
        this.glowing = glowing;
        this.skullTexture = skullTexture;
    }

    @NotNull
    public static ItemFrame fromMenuItemData(@NotNull MenuItemData itemData) {
        // Snapshots an item's current look as a frame, so every field overrides when rendered over
        // that same item. The exception is an amount of 1, which still defers to the base.
        return new ItemFrame(
                itemData.getMaterial(),
                itemData.getAmount(),
                itemData.getName(),
                new ArrayList<>(itemData.getLore()),
                itemData.getCustomModelData(),
                itemData.isGlowing(),
                itemData.getSkullTexture()
        );
    }

    @Nullable
    public Material getMaterial() {
        return material;
    }

    public void setMaterial(@Nullable Material material) {
        this.material = material;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        // Same clamp as the constructor; 1 is the lowest amount and means "inherit".
        this.amount = Math.max(1, amount);
    }

    public int getCustomModelData() {
        return customModelData;
    }

    public void setCustomModelData(int customModelData) {
        this.customModelData = customModelData;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    @NotNull
    public List<String> getLore() {
        // Lazily restores an empty list. The returned list is the frame's own, so callers can edit
        // it in place.
        if (lore == null) {
            lore = new ArrayList<>();
        }
        return lore;
    }

    public void setLore(@Nullable List<String> lore) {
        this.lore = lore != null ? new ArrayList<>(lore) : new ArrayList<>();
    }

    public boolean isGlowing() {
        return glowing;
    }

    public void setGlowing(boolean glowing) {
        this.glowing = glowing;
    }

    @Nullable
    public String getSkullTexture() {
        return skullTexture;
    }

    public void setSkullTexture(@Nullable String skullTexture) {
        this.skullTexture = skullTexture;
    }

    /**
     * Render this cosmetic runtime frame into a Bukkit ItemStack.
     * Merges this frame configuration over the specified base item data.
     */
    @NotNull
    public ItemStack renderFrame(@NotNull Plugin plugin, @Nullable Player player, @NotNull MenuItemData baseItem) {
        Material finalMat = (material != null) ? material : baseItem.getMaterial();
        // Example: a frame amount of 1 over a base amount of 16 gives 16, while a frame amount of
        // 3 gives 3. A frame therefore cannot force 1 over a larger base.
        int finalAmount = (amount > 1) ? amount : baseItem.getAmount();
        // Zero or a negative value defers to the base's model data.
        int finalCmd = (customModelData > 0) ? customModelData : baseItem.getCustomModelData();
        // The OR lets a frame add glow but never remove the base's glow.
        boolean finalGlow = glowing || baseItem.isGlowing();
        // A null or empty frame texture defers to the base texture.
        String finalSkull = (skullTexture != null && !skullTexture.isEmpty()) ? skullTexture : baseItem.getSkullTexture();

        ItemBuilder builder = ItemBuilder.of(finalMat, finalAmount)
                .customModelData(finalCmd)
                .glowing(finalGlow);

        // A texture takes precedence; the base's skull owner is used only when neither side has a
        // texture.
        if (finalSkull != null && !finalSkull.isEmpty()) {
            builder.skullBase64(finalSkull);
        } else if (baseItem.getSkullOwner() != null && !baseItem.getSkullOwner().isEmpty()) {
            builder.skullOwner(baseItem.getSkullOwner());
        }

        builder.tagDisplayItem(plugin);

        // A non-null frame name wins even when empty, and an empty result then sets no name at
        // all.
        String finalName = (name != null) ? name : baseItem.getName();
        if (finalName != null && !finalName.isEmpty()) {
            builder.name(player, finalName);
        }

        // Non-empty frame lore replaces the base lore entirely; the two are never merged.
        List<String> finalLore = !getLore().isEmpty() ? getLore() : baseItem.getLore();
        if (!finalLore.isEmpty()) {
            builder.lore(player, finalLore);
        }

        // Flags are taken only from the base item.
        if (!baseItem.getFlags().isEmpty()) {
            builder.flags(baseItem.getFlags().toArray(new ItemFlag[0]));
        }

        return builder.build();
    }

    @Override
    public ItemFrame clone() {
        try {
            ItemFrame copy = (ItemFrame) super.clone();
            // super.clone is shallow, so the lore list is replaced with a copy; the other fields
            // are primitives, Strings or an enum constant.
            copy.lore = new ArrayList<>(this.getLore());
            return copy;
        } catch (CloneNotSupportedException e) {
            // Rebuilds the copy through the constructor and setters, which reapply the same
            // clamping.
            ItemFrame copy = new ItemFrame(this.material, this.name, new ArrayList<>(this.getLore()));
            copy.setAmount(this.amount);
            copy.setCustomModelData(this.customModelData);
            copy.setGlowing(this.glowing);
            copy.setSkullTexture(this.skullTexture);
            return copy;
        }
    }
}
