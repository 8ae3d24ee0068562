/*
 * Stand-in for Paper's org.bukkit.ChatColor, holding only stripColor.
 */
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {

    /**
     * A section sign followed by a colour, format or hex-part character.
     */
    private static final Pattern CODE = Pattern.compile("(?i)\u00A7[0-9A-FK-ORX]");

    private ChatColor() {
    }

    public static String stripColor(String input) {
        return input == null ? null : CODE.matcher(input).replaceAll("");
    }
}
