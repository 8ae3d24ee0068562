/*
 * Part of the stand-in server (not Paper): the single place it prints what a server admin would
 * see, one line at a time, so lines from other threads never interleave.
 */
package standin;

import java.io.PrintStream;
import java.util.List;
import java.util.StringJoiner;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.destroystokyo.paper.profile.ProfileProperty;

public final class Out {

    private static PrintStream stream = System.out;

    private Out() {
    }

    /**
     * Where the lines go; standard output unless a test points it elsewhere.
     */
    public static synchronized void setStream(@NotNull PrintStream target) {
        stream = target;
    }

    public static synchronized void line(@NotNull String text) {
        stream.println(text);
        stream.flush();
    }

    @NotNull
    public static String plain(@Nullable Component component) {
        return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component);
    }

    /**
     * One stack as "MATERIAL xN" followed by whichever of name, lore, glint, model data and head
     * owner or texture it has.
     */
    @NotNull
    public static String describe(@NotNull ItemStack item) {
        StringBuilder text = new StringBuilder(item.getType().name()).append(" x").append(item.getAmount());
        if (!item.hasItemMeta()) {
            return text.toString();
        }
        ItemMeta meta = item.getItemMeta();
        if (meta.hasDisplayName()) {
            text.append(" name=\"").append(plain(meta.displayName())).append('"');
        }
        List<Component> lore = meta.lore();
        if (lore != null && !lore.isEmpty()) {
            StringJoiner lines = new StringJoiner(" | ", " lore=[", "]");
            lore.forEach(line -> lines.add(plain(line)));
            text.append(lines);
        }
        if (meta.hasEnchantmentGlintOverride() && meta.getEnchantmentGlintOverride()) {
            text.append(" glint");
        }
        if (meta.hasCustomModelData()) {
            text.append(" model=").append(meta.getCustomModelData());
        }
        if (meta instanceof SkullMeta skull) {
            if (skull.getOwningPlayer() != null) {
                text.append(" owner=").append(skull.getOwningPlayer().getName());
            }
            if (skull.getPlayerProfile() != null) {
                for (ProfileProperty property : skull.getPlayerProfile().getProperties()) {
                    text.append(' ').append(property.getName().equals("textures") ? "texture" : property.getName())
                            .append('=').append(property.getValue());
                }
            }
        }
        return text.toString();
    }
}
