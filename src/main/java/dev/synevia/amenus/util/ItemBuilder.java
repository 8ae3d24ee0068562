package dev.synevia.amenus.util;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fluent builder for the stacks the GUIs and menu items show. It edits one meta copy and writes it
 * back in build(). Text goes through MessageUtil, and italics are switched off unless the text
 * asks for them, since item names and lore are otherwise shown in italics.
 */
public final class ItemBuilder {

    private final ItemStack item;
    /**
     * Null for AIR, which carries no meta; every meta setter then does nothing.
     */
    private final ItemMeta meta;

    private ItemBuilder(@NotNull ItemStack item) {
        this.item = item;
        this.meta = item.getItemMeta();
    }

    @NotNull
    public static ItemBuilder of(@NotNull Material material) {
        return of(material, 1);
    }

    @NotNull
    public static ItemBuilder of(@NotNull Material material, int amount) {
        return new ItemBuilder(new ItemStack(material, Math.max(1, amount)));
    }

    /**
     * Builds on the given stack itself; callers that must keep theirs pass a clone.
     */
    @NotNull
    public static ItemBuilder of(@NotNull ItemStack stack) {
        return new ItemBuilder(stack);
    }

    @NotNull
    public ItemBuilder amount(int amount) {
        item.setAmount(Math.max(1, amount));
        return this;
    }

    @NotNull
    public ItemBuilder name(@NotNull String name) {
        return name(null, name);
    }

    @NotNull
    public ItemBuilder name(@Nullable Player viewer, @NotNull String name) {
        if (meta != null) {
            meta.displayName(plainStyle(MessageUtil.parse(viewer, name)));
        }
        return this;
    }

    @NotNull
    public ItemBuilder lore(@NotNull String... lines) {
        return lore(null, Arrays.asList(lines));
    }

    @NotNull
    public ItemBuilder lore(@NotNull List<String> lines) {
        return lore(null, lines);
    }

    /**
     * Replaces the whole lore with these lines.
     */
    @NotNull
    public ItemBuilder lore(@Nullable Player viewer, @NotNull List<String> lines) {
        if (meta != null) {
            List<Component> lore = new ArrayList<>();
            for (String line : lines) {
                lore.add(plainStyle(MessageUtil.parse(viewer, line)));
            }
            meta.lore(lore);
        }
        return this;
    }

    /**
     * Gives the enchantment glint; false leaves the material's own look.
     */
    @NotNull
    public ItemBuilder glowing(boolean glowing) {
        if (meta != null) {
            meta.setEnchantmentGlintOverride(glowing ? Boolean.TRUE : null);
        }
        return this;
    }

    /**
     * 0 or less means no custom model data.
     */
    @NotNull
    public ItemBuilder customModelData(int data) {
        if (meta != null) {
            meta.setCustomModelData(data > 0 ? data : null);
        }
        return this;
    }

    @NotNull
    public ItemBuilder flags(@NotNull ItemFlag... flags) {
        if (meta != null) {
            meta.addItemFlags(flags);
        }
        return this;
    }

    /**
     * Sets a player head's owner by name; other materials are left as they are.
     */
    @NotNull
    public ItemBuilder skullOwner(@NotNull String owner) {
        if (meta instanceof SkullMeta skull) {
            skull.setOwningPlayer(Bukkit.getOfflinePlayer(owner));
        }
        return this;
    }

    /**
     * Sets a player head's texture from its base64 "textures" value. The profile id comes from the
     * texture, so heads with the same texture stack.
     */
    @NotNull
    public ItemBuilder skullBase64(@NotNull String base64) {
        if (meta instanceof SkullMeta skull) {
            PlayerProfile profile = Bukkit.createProfile(UUID.nameUUIDFromBytes(base64.getBytes(StandardCharsets.UTF_8)));
            profile.setProperty(new ProfileProperty("textures", base64));
            skull.setPlayerProfile(profile);
        }
        return this;
    }

    /**
     * Marks the stack as a menu display item in its persistent data, under this plugin's key.
     */
    @NotNull
    public ItemBuilder tagDisplayItem(@NotNull Plugin plugin) {
        if (meta != null) {
            meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "display_item"), PersistentDataType.BYTE, (byte) 1);
        }
        return this;
    }

    @NotNull
    public ItemStack build() {
        if (meta != null) {
            item.setItemMeta(meta);
        }
        return item;
    }

    @NotNull
    private static Component plainStyle(@NotNull Component text) {
        return text.decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE);
    }
}
