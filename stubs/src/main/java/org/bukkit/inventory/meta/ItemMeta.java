/*
 * Stand-in for Paper's org.bukkit.inventory.meta.ItemMeta: name, lore, model data, flags, glint
 * and stored data of a stack.
 */
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ItemMeta extends Cloneable {

    boolean hasDisplayName();

    @Nullable
    Component displayName();

    void displayName(@Nullable Component displayName);

    boolean hasLore();

    @Nullable
    List<Component> lore();

    void lore(@Nullable List<Component> lore);

    /**
     * The lore as legacy text with section-sign colour codes.
     */
    @Nullable
    List<String> getLore();

    boolean hasCustomModelData();

    int getCustomModelData();

    void setCustomModelData(@Nullable Integer data);

    void addItemFlags(@NotNull ItemFlag... flags);

    @NotNull
    Set<ItemFlag> getItemFlags();

    boolean hasEnchantmentGlintOverride();

    @NotNull
    Boolean getEnchantmentGlintOverride();

    void setEnchantmentGlintOverride(@Nullable Boolean override);

    @NotNull
    PersistentDataContainer getPersistentDataContainer();

    @NotNull
    ItemMeta clone();
}
