package dev.synevia.amenus.util;

import dev.synevia.amenus.aMenusPlugin;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns the plugin's text into components and sends it. Text is MiniMessage, but names and lore
 * copied from real items arrive as '&amp;' legacy codes (see MenuItemData.fromItemStack), so those
 * codes are read too, by rewriting them as MiniMessage tags before parsing.
 */
public final class MessageUtil {

    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();

    /**
     * "&amp;a" style codes and "&amp;#RRGGBB" hex colours.
     */
    private static final Pattern LEGACY_CODE = Pattern.compile("(?i)&(#[0-9a-f]{6}|[0-9a-fk-or])");

    /**
     * A legacy colour also ends every format before it, which the reset in front reproduces.
     */
    private static final Map<Character, String> LEGACY_TAGS = Map.ofEntries(
            Map.entry('0', "<reset><black>"), Map.entry('1', "<reset><dark_blue>"),
            Map.entry('2', "<reset><dark_green>"), Map.entry('3', "<reset><dark_aqua>"),
            Map.entry('4', "<reset><dark_red>"), Map.entry('5', "<reset><dark_purple>"),
            Map.entry('6', "<reset><gold>"), Map.entry('7', "<reset><gray>"),
            Map.entry('8', "<reset><dark_gray>"), Map.entry('9', "<reset><blue>"),
            Map.entry('a', "<reset><green>"), Map.entry('b', "<reset><aqua>"),
            Map.entry('c', "<reset><red>"), Map.entry('d', "<reset><light_purple>"),
            Map.entry('e', "<reset><yellow>"), Map.entry('f', "<reset><white>"),
            Map.entry('k', "<obfuscated>"), Map.entry('l', "<bold>"), Map.entry('m', "<strikethrough>"),
            Map.entry('n', "<underlined>"), Map.entry('o', "<italic>"), Map.entry('r', "<reset>"));

    private MessageUtil() {
    }

    @NotNull
    public static Component parse(@Nullable String text) {
        if (text == null || text.isEmpty()) {
            return Component.empty();
        }
        return MINI_MESSAGE.deserialize(legacyToTags(text));
    }

    /**
     * Like parse, with the viewer's PlaceholderAPI placeholders filled in first when PlaceholderAPI
     * is enabled and placeholder-api-enabled is true. A null player gets the text as it is.
     */
    @NotNull
    public static Component parse(@Nullable Player player, @Nullable String text) {
        if (player != null && text != null && placeholdersEnabled()) {
            try {
                text = PlaceholderAPI.setPlaceholders(player, text);
            } catch (Throwable ignored) {
                // A failing expansion leaves the text unchanged.
            }
        }
        return parse(text);
    }

    public static void send(@NotNull CommandSender sender, @Nullable String text) {
        sender.sendMessage(parse(text));
    }

    public static void sendPrefixed(@NotNull CommandSender sender, @Nullable String prefix, @Nullable String text) {
        send(sender, (prefix != null ? prefix : "") + (text != null ? text : ""));
    }

    /**
     * Plays a sound by its enum name at the player; a blank or unknown name plays nothing.
     */
    public static void playSound(@NotNull Player player, @Nullable String soundName) {
        if (soundName == null || soundName.isBlank()) {
            return;
        }
        Sound sound;
        try {
            sound = Sound.valueOf(soundName.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return;
        }
        player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
    }

    private static boolean placeholdersEnabled() {
        aMenusPlugin plugin = aMenusPlugin.getInstance();
        return plugin != null && Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")
                && plugin.getConfig().getBoolean("placeholder-api-enabled", true);
    }

    @NotNull
    private static String legacyToTags(@NotNull String text) {
        if (text.indexOf('&') < 0) {
            return text;
        }
        Matcher matcher = LEGACY_CODE.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            String code = matcher.group(1).toLowerCase(Locale.ROOT);
            String tag = code.startsWith("#") ? "<reset><" + code + ">" : LEGACY_TAGS.get(code.charAt(0));
            matcher.appendReplacement(out, Matcher.quoteReplacement(tag));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
