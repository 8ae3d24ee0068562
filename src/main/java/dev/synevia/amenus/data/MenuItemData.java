/*
 * Holds the definition of one menu item and turns it into a Bukkit ItemStack. It covers look
 * (material, amount, model data, custom item id, name, lore, flags, glow, skull), action lists per
 * click type, click and view requirements, an optional fallback item and animation frames.
 * fromItemStack builds a definition from an existing stack, and renderItem goes the other way
 * after checking the view requirement, handing off to the fallback when that check fails. List and
 * requirement getters swap a null field for an empty instance, so callers always get a non-null
 * object. List setters store a copy of their argument, and clone copies nested state deeply.
 */
package dev.synevia.amenus.data;

import dev.synevia.amenus.aMenusPlugin;
import dev.synevia.amenus.actions.MenuAction;
import dev.synevia.amenus.util.ItemBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MenuItemData implements Cloneable {

    /**
     * Bukkit's material.
     */
    private Material material;

    /**
     * Bukkit's item amount.
     */
    private int amount;

    /**
     * Bukkit's item custom model data for texture packs.
     */
    private int customModelData;

    /**
     * Optional custom item id.
     */
    private String customItemId;

    /**
     * Bukkit's display name.
     */
    private String name;

    /**
     * Bukkit's item lore.
     */
    private List<String> lore;

    /**
     * Bukkit's item flags.
     */
    private List<ItemFlag> flags;

    /**
     * Bukkit's glowing item property.
     */
    private boolean glowing;

    /**
     * Bukkit's skull owner (for player heads).
     */
    private String skullOwner;

    /**
     * Bukkit's skull texture (base64 texture data for player heads).
     */
    private String skullTexture;

    /**
     * What aMenus's actions will be executed on click with left click.
     */
    private List<MenuAction> leftClickActions;

    /**
     * What aMenus's actions will be executed on click with right click.
     */
    private List<MenuAction> rightClickActions;

    /**
     * What aMenus's actions will be executed on click with shift click.
     */
    private List<MenuAction> shiftClickActions;

    /**
     * What aMenus's actions will be executed on click with middle mouse click.
     */
    private List<MenuAction> middleClickActions;

    /**
     * What requirements the player needs to interact with this item.
     */
    private ItemRequirement clickRequirement;

    /**
     * What conditions decide whether this item definition should be displayed.
     */
    private ItemViewRequirement viewRequirement;

    /**
     * Optional fallback item when view requirements fail.
     */
    private MenuItemData fallbackItem;

    /**
     * Optional animation frames for this item.
     */
    private List<ItemFrame> animationFrames;

    /**
     * Animation tick interval in Bukkit ticks.
     */
    private int animationIntervalTicks;

    /**
     * The material must be non-null here, while setMaterial accepts null. Defaults are one item,
     * no model data, no name, empty lists, fresh requirement objects, no fallback and a 10-tick
     * animation interval.
     */
    public MenuItemData(@NotNull Material material) {
        this.material = Objects.requireNonNull(material, "Material cannot be null");
        this.amount = 1;
        this.customModelData = 0;
        this.customItemId = null;
        this.name = null;
        this.lore = new ArrayList<>();
        this.flags = new ArrayList<>();
        this.glowing = false;
        this.skullOwner = null;
        this.skullTexture = null;
        this.leftClickActions = new ArrayList<>();
        this.rightClickActions = new ArrayList<>();
        this.shiftClickActions = new ArrayList<>();
        this.middleClickActions = new ArrayList<>();
        this.clickRequirement = new ItemRequirement();
        this.viewRequirement = new ItemViewRequirement();
        this.fallbackItem = null;
        this.animationFrames = new ArrayList<>();
        this.animationIntervalTicks = 10;
    }

    public Material getMaterial() {
        return material;
    }

    /**
     * A null material is replaced by STONE instead of throwing, so a bad config value still
     * renders as an item.
     */
    public void setMaterial(Material material) {
        this.material = material != null ? material : Material.STONE;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * Floors the amount at 1, so setAmount(0) or setAmount(-5) both store 1.
     */
    public void setAmount(int amount) {
        this.amount = Math.max(1, amount);
    }

    public int getCustomModelData() {
        return customModelData;
    }

    /**
     * Any value is stored, but renderItem applies it only when it is above 0, so 0 or a negative
     * value means no custom model data.
     */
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
        // The live list is returned, not a copy, so a caller adding a line through this getter
        // changes this item's lore directly.
        if (lore == null) {
            lore = new ArrayList<>();
        }
        return lore;
    }

    public void setLore(@Nullable List<String> lore) {
        // The argument is copied, so later changes to the caller's list don't reach this item;
        // null clears the lore to an empty list.
        this.lore = lore != null ? new ArrayList<>(lore) : new ArrayList<>();
    }

    @NotNull
    public List<ItemFlag> getFlags() {
        if (flags == null) {
            flags = new ArrayList<>();
        }
        return flags;
    }

    public void setFlags(@Nullable List<ItemFlag> flags) {
        // Same rule as setLore: the list is copied, and null becomes an empty list.
        this.flags = flags != null ? new ArrayList<>(flags) : new ArrayList<>();
    }

    public boolean isGlowing() {
        return glowing;
    }

    public void setGlowing(boolean glowing) {
        this.glowing = glowing;
    }

    @Nullable
    public String getSkullOwner() {
        return skullOwner;
    }

    public void setSkullOwner(@Nullable String skullOwner) {
        this.skullOwner = skullOwner;
    }

    @Nullable
    public String getSkullTexture() {
        return skullTexture;
    }

    public void setSkullTexture(@Nullable String skullTexture) {
        this.skullTexture = skullTexture;
    }

    @NotNull
    public List<MenuAction> getLeftClickActions() {
        // Returns the live list, like the other list getters, so actions added through it are kept
        // on this item.
        if (leftClickActions == null) {
            leftClickActions = new ArrayList<>();
        }
        return leftClickActions;
    }

    public void setLeftClickActions(@Nullable List<MenuAction> leftClickActions) {
        // Only the list is copied; the MenuAction objects inside are the same instances the caller
        // passed in.
        this.leftClickActions = leftClickActions != null ? new ArrayList<>(leftClickActions) : new ArrayList<>();
    }

    @NotNull
    public List<MenuAction> getRightClickActions() {
        if (rightClickActions == null) {
            rightClickActions = new ArrayList<>();
        }
        return rightClickActions;
    }

    public void setRightClickActions(@Nullable List<MenuAction> rightClickActions) {
        this.rightClickActions = rightClickActions != null ? new ArrayList<>(rightClickActions) : new ArrayList<>();
    }

    @NotNull
    public List<MenuAction> getShiftClickActions() {
        if (shiftClickActions == null) {
            shiftClickActions = new ArrayList<>();
        }
        return shiftClickActions;
    }

    public void setShiftClickActions(@Nullable List<MenuAction> shiftClickActions) {
        this.shiftClickActions = shiftClickActions != null ? new ArrayList<>(shiftClickActions) : new ArrayList<>();
    }

    @NotNull
    public List<MenuAction> getMiddleClickActions() {
        if (middleClickActions == null) {
            middleClickActions = new ArrayList<>();
        }
        return middleClickActions;
    }

    public void setMiddleClickActions(@Nullable List<MenuAction> middleClickActions) {
        this.middleClickActions = middleClickActions != null ? new ArrayList<>(middleClickActions) : new ArrayList<>();
    }

    @NotNull
    public ItemRequirement getClickRequirement() {
        // A null field is replaced by a fresh requirement on first read, so callers can chain
        // calls without null checks.
        if (clickRequirement == null) {
            clickRequirement = new ItemRequirement();
        }
        return clickRequirement;
    }

    public void setClickRequirement(@Nullable ItemRequirement clickRequirement) {
        // Unlike the list setters, this stores the given object itself rather than a copy, so
        // later changes the caller makes to it are seen here.
        this.clickRequirement = clickRequirement != null ? clickRequirement : new ItemRequirement();
    }

    @NotNull
    public ItemViewRequirement getViewRequirement() {
        if (viewRequirement == null) {
            viewRequirement = new ItemViewRequirement();
        }
        return viewRequirement;
    }

    public void setViewRequirement(@Nullable ItemViewRequirement viewRequirement) {
        this.viewRequirement = viewRequirement != null ? viewRequirement : new ItemViewRequirement();
    }

    @Nullable
    public MenuItemData getFallbackItem() {
        // A fallback may carry its own view requirement and fallback; renderItem walks such a
        // chain recursively.
        return fallbackItem;
    }

    public void setFallbackItem(@Nullable MenuItemData fallbackItem) {
        this.fallbackItem = fallbackItem;
    }

    @NotNull
    public List<ItemFrame> getAnimationFrames() {
        if (animationFrames == null) {
            animationFrames = new ArrayList<>();
        }
        return animationFrames;
    }

    public void setAnimationFrames(@Nullable List<ItemFrame> animationFrames) {
        this.animationFrames = animationFrames != null ? new ArrayList<>(animationFrames) : new ArrayList<>();
    }

    public int getAnimationIntervalTicks() {
        // The getter and the setter both floor the interval at 2 ticks, so
        // setAnimationIntervalTicks(0) stores 2 and the getter never returns less than 2.
        return Math.max(2, animationIntervalTicks);
    }

    public void setAnimationIntervalTicks(int animationIntervalTicks) {
        this.animationIntervalTicks = Math.max(2, animationIntervalTicks);
    }

    public boolean hasAnimation() {
        // At least two frames are needed; a single frame counts as no animation.
        return animationFrames != null && animationFrames.size() > 1;
    }

    @Nullable
    public MenuItemData resolveActiveItem(@NotNull aMenusPlugin plugin, @Nullable Player player) {
        // Returns the fallback only when requirements exist and fail, and that fallback may be
        // null, meaning nothing is shown. The fallback's own view requirement is not checked here,
        // unlike in renderItem.
        if (viewRequirement != null && viewRequirement.hasRequirements() && !viewRequirement.passes(plugin, player)) {
            return fallbackItem;
        }

        return this;
    }

    @Nullable
    public String getCustomItemId() {
        return customItemId;
    }

    public void setCustomItemId(@Nullable String customItemId) {
        // Trims the id and turns a blank or whitespace-only string into null, so "  ruby " is
        // stored as "ruby" and "   " as null.
        this.customItemId = customItemId != null && !customItemId.trim().isEmpty() ? customItemId.trim() : null;
    }

    /**
     * Converts a Bukkit ItemStack to MenuItemData.
     *
     * @param item The Bukkit ItemStack
     * @return The MenuItemData
     */
    @NotNull
    public static MenuItemData fromItemStack(@NotNull ItemStack item) {
        MenuItemData data = new MenuItemData(item.getType());
        // Goes through setAmount, so the 1-item floor applies to the copied amount as well.
        data.setAmount(item.getAmount());

        // The custom item lookup runs only when both the plugin instance and its hook exist; a
        // null result leaves customItemId unset.
        if (aMenusPlugin.getInstance() != null && aMenusPlugin.getInstance().getCustomItemHook() != null) {
            String detectedId = aMenusPlugin.getInstance().getCustomItemHook().detectCustomItemId(item);
            if (detectedId != null) {
                data.setCustomItemId(detectedId);
            }
        }

        if (item.hasItemMeta()) {
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                if (meta.hasDisplayName() && meta.displayName() != null) {
                    // The display component is stored as legacy text with ampersand color codes,
                    // the same string form the name field holds for renderItem.
                    data.setName(LegacyComponentSerializer.legacyAmpersand().serialize(meta.displayName()));
                }

                if (meta.hasLore() && meta.lore() != null) {
                    List<String> rawLore = new ArrayList<>();
                    for (Component component : meta.lore()) {
                        rawLore.add(LegacyComponentSerializer.legacyAmpersand().serialize(component));
                    }
                    data.setLore(rawLore);
                }

                if (meta.hasCustomModelData()) {
                    data.setCustomModelData(meta.getCustomModelData());
                }

                // Flags are always overwritten from the meta, even with an empty set. Glow,
                // actions and requirements are not read from the stack at all.
                data.setFlags(new ArrayList<>(meta.getItemFlags()));

                // Only the owning player's name is captured; skullTexture is never set here, so a
                // head with no owning player yields no skull data.
                if (meta instanceof SkullMeta skullMeta && skullMeta.getOwningPlayer() != null) {
                    data.setSkullOwner(skullMeta.getOwningPlayer().getName());
                }
            }
        }

        return data;
    }

    /**
     * Renders this MenuItemData to a Bukkit ItemStack.
     *
     * @param plugin The plugin
     * @param player The player
     * @return The rendered ItemStack
     */
    @NotNull
    public ItemStack renderItem(@NotNull Plugin plugin, @Nullable Player player) {
        // Requirement checks happen only when the plugin is an aMenusPlugin. Any other Plugin
        // skips them, and also skips the custom item lookup below.
        if (plugin instanceof aMenusPlugin amenusPlugin) {
            if (viewRequirement != null && viewRequirement.hasRequirements() && !viewRequirement.passes(amenusPlugin, player)) {
                // The fallback is rendered through this same method, so its own requirements and
                // fallback are applied in turn.
                if (fallbackItem != null) {
                    return fallbackItem.renderItem(plugin, player);
                }
                // A failed requirement with no fallback renders AIR, which leaves the slot looking
                // empty.
                return new ItemStack(Material.AIR);
            }
        }

        ItemStack baseItem = null;
        // A custom item id overrides the material when the hook returns a stack; if the hook or
        // its result is null, the plain material is used instead.
        if (customItemId != null && !customItemId.isEmpty() && plugin instanceof aMenusPlugin amenusPlugin
                && amenusPlugin.getCustomItemHook() != null) {
            baseItem = amenusPlugin.getCustomItemHook().getItemStack(customItemId);
        }

        // The hook's stack is cloned so the builder's changes don't reach the stack the hook
        // returned, and the configured amount is applied on top.
        ItemBuilder builder = baseItem != null
                ? ItemBuilder.of(baseItem.clone()).amount(amount)
                : ItemBuilder.of(material, amount);

        if (customModelData > 0) {
            builder.customModelData(customModelData);
        }

        if (glowing) {
            builder.glowing(true);
        }

        // A base64 texture wins over an owner name when both are set; with neither, no skull data
        // is applied.
        if (skullTexture != null && !skullTexture.isEmpty()) {
            builder.skullBase64(skullTexture);
        } else if (skullOwner != null && !skullOwner.isEmpty()) {
            builder.skullOwner(skullOwner);
        }

        builder.tagDisplayItem(plugin);

        // A null or empty name leaves whatever name the base item already has, for example the one
        // on a custom item's stack.
        if (name != null && !name.isEmpty()) {
            builder.name(player, name);
        }

        // Lore is applied only when the list holds at least one line, so an empty list keeps the
        // base item's existing lore.
        if (lore != null && !lore.isEmpty()) {
            builder.lore(player, lore);
        }

        if (flags != null && !flags.isEmpty()) {
            // Flags are passed as an array; an empty list skips the call altogether.
            builder.flags(flags.toArray(new ItemFlag[0]));
        }

        return builder.build();
    }

    @Override
    public MenuItemData clone() {
        try {
            MenuItemData cloned = (MenuItemData) super.clone();
            // Reading through the getters turns any null list or requirement into an empty one, so
            // the clone's fields are never null in those cases.
            cloned.lore = new ArrayList<>(this.getLore());
            cloned.flags = new ArrayList<>(this.getFlags());
            cloned.leftClickActions = new ArrayList<>(this.getLeftClickActions());
            cloned.rightClickActions = new ArrayList<>(this.getRightClickActions());
            cloned.shiftClickActions = new ArrayList<>(this.getShiftClickActions());
            cloned.middleClickActions = new ArrayList<>(this.getMiddleClickActions());
            cloned.clickRequirement = this.getClickRequirement().clone();
            cloned.viewRequirement = this.getViewRequirement().clone();
            // The fallback is cloned recursively, so a whole chain of fallbacks is copied.
            cloned.fallbackItem = this.fallbackItem != null ? this.fallbackItem.clone() : null;
            // When this item's frames are null, the clone keeps the null that super.clone copied,
            // and each present frame is cloned on its own.
            if (this.animationFrames != null) {
                List<ItemFrame> clonedFrames = new ArrayList<>();
                for (ItemFrame frame : this.animationFrames) {
                    clonedFrames.add(frame.clone());
                }
                cloned.animationFrames = clonedFrames;
            }
            return cloned;
        } catch (CloneNotSupportedException e) {
            // Rebuilds the copy through the constructor and setters, so their rules apply: amount
            // at least 1, interval at least 2, a blank custom id becomes null, and lists are
            // copied again.
            MenuItemData copy = new MenuItemData(this.material);
            copy.setAmount(this.amount);
            copy.setCustomModelData(this.customModelData);
            copy.setCustomItemId(this.customItemId);
            copy.setName(this.name);
            copy.setLore(new ArrayList<>(this.getLore()));
            copy.setFlags(new ArrayList<>(this.getFlags()));
            copy.setGlowing(this.glowing);
            copy.setSkullOwner(this.skullOwner);
            copy.setSkullTexture(this.skullTexture);
            copy.setLeftClickActions(new ArrayList<>(this.getLeftClickActions()));
            copy.setRightClickActions(new ArrayList<>(this.getRightClickActions()));
            copy.setShiftClickActions(new ArrayList<>(this.getShiftClickActions()));
            copy.setMiddleClickActions(new ArrayList<>(this.getMiddleClickActions()));
            copy.setClickRequirement(this.getClickRequirement().clone());
            copy.setViewRequirement(this.getViewRequirement().clone());
            copy.setFallbackItem(this.fallbackItem != null ? this.fallbackItem.clone() : null);
            if (this.animationFrames != null) {
                List<ItemFrame> clonedFrames = new ArrayList<>();
                for (ItemFrame frame : this.animationFrames) {
                    clonedFrames.add(frame.clone());
                }
                copy.setAnimationFrames(clonedFrames);
            }
            // The interval goes through the setter, so its floor of 2 ticks applies to the copy.
            copy.setAnimationIntervalTicks(this.animationIntervalTicks);
            return copy;
        }
    }

}
