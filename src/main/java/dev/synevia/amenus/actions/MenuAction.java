/*
 * Holds one menu action, a type plus a trimmed payload, and converts it to and from the text form
 * "prefix:payload". deserialize splits at the first colon and matches the prefix through
 * ActionType.fromString, while serialize rebuilds the text from the type's prefix. Input with no
 * colon, or with a prefix that does not match, becomes a MESSAGE action whose payload is the whole
 * trimmed text.
 */
package dev.synevia.amenus.actions;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class MenuAction {

    private final ActionType type;
    private final String payload;

    public MenuAction(@NotNull ActionType type, @NotNull String payload) {
        this.type = Objects.requireNonNull(type, "ActionType cannot be null");
        // Trimming here means equals and hashCode compare trimmed payloads, and a null payload is
        // stored as the empty string.
        this.payload = payload != null ? payload.trim() : "";
    }

    public ActionType getType() {
        return type;
    }

    public String getPayload() {
        return payload;
    }

    /**
     * CLOSE_MENU writes only its prefix and drops any payload; deserialize returns a bare matched
     * prefix with an empty payload.
     */
    public String serialize() {
        if (type == ActionType.CLOSE_MENU) {
            return type.getPrefix();
        }
        return type.getPrefix() + ":" + payload;
    }

    @NotNull
    public static MenuAction deserialize(@NotNull String raw) {
        String trimmed = raw.trim();
        // Only the first colon splits, so the payload may itself hold colons: "x:a:b" gives prefix
        // "x" and payload "a:b".
        int colonIdx = trimmed.indexOf(':');
        
        if (colonIdx == -1) {
            // No colon found, check if whole string is a known action or close tag
            ActionType type = ActionType.fromString(trimmed);
            if (type != null) {
                return new MenuAction(type, "");
            }
            // Fallback for raw strings without a prefix
            return new MenuAction(ActionType.MESSAGE, trimmed);
        }

        String prefix = trimmed.substring(0, colonIdx).trim();
        String payload = trimmed.substring(colonIdx + 1).trim();

        ActionType type = ActionType.fromString(prefix);
        if (type != null) {
            return new MenuAction(type, payload);
        }

        // If it didn't match a known prefix, treat entire string as MESSAGE
        return new MenuAction(ActionType.MESSAGE, trimmed);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MenuAction that = (MenuAction) o;
        return type == that.type && Objects.equals(payload, that.payload);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, payload);
    }

    @Override
    public String toString() {
        // Returns the same text as serialize, so a toString result can be passed to deserialize.
        return serialize();
    }
}
