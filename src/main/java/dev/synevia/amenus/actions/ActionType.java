/*
 * Maps the action keywords written in menu files to the ten action kinds that ActionExecutor
 * switches on. fromString trims and upper-cases its input, strips one pair of surrounding
 * brackets, and removes underscores, hyphens and spaces. It then matches the result against alias
 * groups before falling back to the constant names and 'NAME:' prefixes. Blank or unknown input
 * yields null.
 */
package dev.synevia.amenus.actions;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * Enum representing supported action triggers executed when a player clicks an item.
 *
 * Accepted forms:
 * - Type names such as RUN_COMMAND, RUN_COMMAND_CONSOLE, OPEN_MENU, CLOSE_MENU, SERVER_CONNECT.
 * - Bracket types like [PLAYER], [COMMAND], [OPEN], [CLOSE], [MESSAGE], [SOUND], [VAULT], [COINSENGINE], [PLAYERPOINTS].
 */
public enum ActionType {
    RUN_COMMAND("RUN_COMMAND", "Runs a command as player"),
    RUN_COMMAND_CONSOLE("RUN_COMMAND_CONSOLE", "Runs a command as server console"),
    OPEN_MENU("OPEN_MENU", "Opens another aMenus GUI"),
    CLOSE_MENU("CLOSE_MENU", "Closes the current GUI"),
    MESSAGE("MESSAGE", "Sends a chat message to player"),
    SOUND("SOUND", "Plays a sound effect to player"),
    VAULT_PURCHASE("VAULT_PURCHASE", "Deducts Vault money and runs command or gives item"),
    COINS_ENGINE_PURCHASE("COINS_ENGINE_PURCHASE", "Deducts CoinsEngine currency and runs command"),
    PLAYER_POINTS_PURCHASE("PLAYER_POINTS_PURCHASE", "Deducts PlayerPoints and runs command"),
    SERVER_CONNECT("SERVER_CONNECT", "Sends player to a Bungee/Velocity server");

    /**
     * Equal to the constant's name for every value; fromString uses it to recognise 'NAME:' forms.
     */
    private final String prefix;
    private final String description;

    ActionType(String prefix, String description) {
        this.prefix = prefix;
        this.description = description;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Normalizes supported aliases/spellings into a valid ActionType.
     */
    @Nullable
    public static ActionType fromString(String raw) {
        if (raw == null || raw.trim().isEmpty()) {
            return null;
        }

        // Locale.ROOT keeps upper-casing independent of the server locale, so 'open_menu' becomes
        // 'OPEN_MENU' on any system.
        String normalized = raw.trim().toUpperCase(Locale.ROOT);

        // Strip optional surrounding [ ]
        if (normalized.startsWith("[") && normalized.endsWith("]")) {
            // Brackets are removed only when both are present, so '[OPEN]' becomes 'OPEN' while
            // '[OPEN' is kept as is and matches nothing.
            normalized = normalized.substring(1, normalized.length() - 1).trim();
        }

        // Separators are dropped so 'open-menu', 'Open Menu' and 'OPEN_MENU' all simplify to
        // 'OPENMENU'.
        String simplified = normalized.replace("_", "").replace("-", "").replace(" ", "");

        if (simplified.equals("SERVER") || simplified.equals("BUNGEE") || simplified.equals("CONNECT") || simplified.equals("SERVERCONNECT")) {
            return SERVER_CONNECT;
        }

        // 'BUY' and 'PURCHASE' without a currency name resolve to the Vault purchase.
        if (simplified.equals("VAULT") || simplified.equals("BUY") || simplified.equals("PURCHASE") || simplified.equals("VAULTPURCHASE")) {
            return VAULT_PURCHASE;
        }

        if (simplified.equals("COINSENGINE") || simplified.equals("COINSENGINEPURCHASE") || simplified.equals("COINENGINE") || simplified.equals("COINENGINEPURCHASE")) {
            return COINS_ENGINE_PURCHASE;
        }

        if (simplified.equals("PLAYERPOINTS") || simplified.equals("PLAYERPOINTSPURCHASE") || simplified.equals("POINTS") || simplified.equals("POINTSPURCHASE")) {
            return PLAYER_POINTS_PURCHASE;
        }

        // 'PLAYER' maps to a player command rather than points, and 'COMMAND' without a console
        // qualifier runs as the player.
        if (simplified.equals("COMMAND") || simplified.equals("PLAYER") || simplified.equals("RUNCOMMAND")) {
            return RUN_COMMAND;
        }

        if (simplified.equals("CONSOLE") || simplified.equals("RUNCOMMANDCONSOLE") || simplified.equals("COMMANDCONSOLE")) {
            return RUN_COMMAND_CONSOLE;
        }

        if (simplified.equals("OPEN") || simplified.equals("OPENMENU")) {
            return OPEN_MENU;
        }

        if (simplified.equals("CLOSE") || simplified.equals("CLOSEMENU")) {
            return CLOSE_MENU;
        }

        if (simplified.equals("MSG") || simplified.equals("TELL") || simplified.equals("MESSAGE")) {
            return MESSAGE;
        }

        if (simplified.equals("SOUND") || simplified.equals("PLAYSOUND")) {
            return SOUND;
        }

        // Direct type names or prefixed types (e.g. RUN_COMMAND:..., OPEN_MENU:...)
        for (ActionType type : values()) {
            // The colon test uses normalized, so 'RUN_COMMAND_CONSOLE:say' does not match
            // RUN_COMMAND, whose 'RUN_COMMAND:' prefix differs at the underscore, and instead
            // matches RUN_COMMAND_CONSOLE later in the loop.
            if (normalized.equals(type.name())
                    || normalized.startsWith(type.prefix + ":")
                    || simplified.equals(type.name().replace("_", ""))) {
                return type;
            }
        }

        return null;
    }
}
