/*
 * Builds custom item stacks from text ids, and turns stacks back into prefixed ids, for three item
 * plugins reached only through reflection. init, called by the constructor, records which plugins
 * are present and enabled, and every lookup first checks the matching flag. getItemStack sends a
 * prefixed id to one plugin or tries a bare id against each available plugin, while
 * detectCustomItemId yields ids in the same prefixed form, so its output can be passed back to
 * getItemStack.
 */
package dev.synevia.amenus.hooks;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Soft-depend checker for Oraxen, Nexo, and ItemsAdder.
 * Items are resolved via reflection.
 */
public class CustomItemHook {

    private final Logger logger;
    /**
     * Each flag is only ever set to true, and only by init.
     */
    private boolean oraxenAvailable = false;
    private boolean nexoAvailable = false;
    private boolean itemsAdderAvailable = false;

    public CustomItemHook(@NotNull Logger logger) {
        this.logger = logger;
        init();
    }

    /**
     * Sets a flag for each plugin found and enabled; a second call can add flags but never clears
     * one.
     */
    public void init() {
        Plugin oraxen = Bukkit.getPluginManager().getPlugin("Oraxen");
        if (oraxen != null && oraxen.isEnabled()) {
            oraxenAvailable = true;
            logger.info("[aMenus] Hooked into Oraxen for custom items.");
        }

        Plugin nexo = Bukkit.getPluginManager().getPlugin("Nexo");
        if (nexo != null && nexo.isEnabled()) {
            nexoAvailable = true;
            logger.info("[aMenus] Hooked into Nexo for custom items.");
        }

        Plugin itemsAdder = Bukkit.getPluginManager().getPlugin("ItemsAdder");
        if (itemsAdder != null && itemsAdder.isEnabled()) {
            itemsAdderAvailable = true;
            logger.info("[aMenus] Hooked into ItemsAdder for custom items.");
        }
    }

    public boolean isAnyAvailable() {
        return oraxenAvailable || nexoAvailable || itemsAdderAvailable;
    }

    /**
     * Resolve a custom item by ID.
     * Accepts "oraxen:id", "nexo:id", "itemsadder:id", "ia:id" or a bare id;
     * a bare id is tried against each available plugin in turn.
     */
    @Nullable
    public ItemStack getItemStack(@NotNull String rawId) {
        // Prefix matching is case-insensitive, but the id is cut from rawId and keeps its case, so
        // "Oraxen:Ruby" gives "Ruby". The id is trimmed first so the prefix lengths line up.
        rawId = rawId.trim();
        String lower = rawId.toLowerCase(Locale.ROOT);
        
        // An explicit prefix picks exactly one plugin; if that plugin is unavailable or yields
        // nothing, the result is null with no fallback to the others. Example: "nexo:Gem" matches,
        // and "Gem" (cut at index 5) goes to getNexoItem.
        if (lower.startsWith("oraxen:")) {
            return getOraxenItem(rawId.substring(7));
        }
        if (lower.startsWith("nexo:")) {
            return getNexoItem(rawId.substring(5));
        }
        if (lower.startsWith("itemsadder:") || lower.startsWith("ia:")) {
            // "itemsadder:" does not begin with "ia:", so testing the short prefix first picks the
            // right cut: "IA:Gem" gives "Gem" at index 3, and "ItemsAdder:Gem" gives "Gem" at
            // index 11.
            String id = lower.startsWith("ia:") ? rawId.substring(3) : rawId.substring(11);
            return getItemsAdderItem(id);
        }

        // Fallback: try each in order
        if (oraxenAvailable) {
            // Bare ids go to Oraxen, then Nexo, then ItemsAdder, and the first non-null stack
            // wins, so an id known to several plugins resolves to the earliest.
            ItemStack item = getOraxenItem(rawId);
            if (item != null) return item;
        }
        if (nexoAvailable) {
            ItemStack item = getNexoItem(rawId);
            if (item != null) return item;
        }
        if (itemsAdderAvailable) {
            ItemStack item = getItemsAdderItem(rawId);
            if (item != null) return item;
        }

        // Also reached for a blank id or when no plugin is available.
        return null;
    }

    /**
     * Returns a prefixed custom item ID (for example {@code oraxen:id}) or {@code null}
     * if the provided item is not a custom item from Oraxen/Nexo/ItemsAdder.
     */
    @Nullable
    public String detectCustomItemId(@Nullable ItemStack item) {
        if (item == null) return null;

        // Checked in the same order as getItemStack's fallback; the first plugin that reports a
        // non-empty id decides the prefix, and an error from one plugin just moves on to the next.
        if (oraxenAvailable) {
            try {
                Class<?> api = Class.forName("io.th0rgal.oraxen.api.OraxenItems");
                Method getId = api.getMethod("getIdByItem", ItemStack.class);
                Object id = getId.invoke(null, item);
                if (id instanceof String s && !s.isEmpty()) {
                    return "oraxen:" + s;
                }
            } catch (Throwable ignored) {}
        }

        if (nexoAvailable) {
            try {
                Class<?> api = Class.forName("com.nexomc.nexo.api.NexoItems");
                Method idFromItem = api.getMethod("idFromItem", ItemStack.class);
                Object id = idFromItem.invoke(null, item);
                if (id instanceof String s && !s.isEmpty()) {
                    return "nexo:" + s;
                }
            } catch (Throwable ignored) {}
        }

        if (itemsAdderAvailable) {
            try {
                Class<?> csClass = Class.forName("dev.lone.itemsadder.api.CustomStack");
                Method byItem = csClass.getMethod("byItemStack", ItemStack.class);
                Object cs = byItem.invoke(null, item);
                // A null CustomStack skips straight to the final null return.
                if (cs != null) {
                    Method getNamespacedID = cs.getClass().getMethod("getNamespacedID");
                    Object id = getNamespacedID.invoke(cs);
                    if (id instanceof String s && !s.isEmpty()) {
                        return "itemsadder:" + s;
                    }
                }
            } catch (Throwable ignored) {}
        }

        return null;
    }

    @Nullable
    private ItemStack getOraxenItem(@NotNull String id) {
        if (!oraxenAvailable) return null;
        try {
            Class<?> api = Class.forName("io.th0rgal.oraxen.api.OraxenItems");
            Method getItem = api.getMethod("getItemById", String.class);
            // The lookup returns an object rather than a stack, and its build method, found on
            // that object's runtime class, produces the ItemStack; a null lookup returns null.
            Object itemObj = getItem.invoke(null, id);
            if (itemObj == null) return null;
            Method build = itemObj.getClass().getMethod("build");
            return (ItemStack) build.invoke(itemObj);
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Nullable
    private ItemStack getNexoItem(@NotNull String id) {
        if (!nexoAvailable) return null;
        try {
            Class<?> api = Class.forName("com.nexomc.nexo.api.NexoItems");
            Method itemFromId = api.getMethod("itemFromId", String.class);
            // Same two-step pattern as the Oraxen lookup: resolve the id, then call build on the
            // returned object.
            Object itemObj = itemFromId.invoke(null, id);
            if (itemObj == null) return null;
            Method build = itemObj.getClass().getMethod("build");
            return (ItemStack) build.invoke(itemObj);
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Nullable
    private ItemStack getItemsAdderItem(@NotNull String id) {
        if (!itemsAdderAvailable) return null;
        try {
            // IA uses CustomStack
            Class<?> csClass = Class.forName("dev.lone.itemsadder.api.CustomStack");
            // getInstance receives the id left after any prefix was cut, and the returned
            // CustomStack supplies the stack through getItemStack.
            Method getInstance = csClass.getMethod("getInstance", String.class);
            Object cs = getInstance.invoke(null, id);
            if (cs == null) return null;
            Method getItemStack = cs.getClass().getMethod("getItemStack");
            return (ItemStack) getItemStack.invoke(cs);
        } catch (Throwable ignored) {
            // Failed class or method lookups and errors thrown inside the plugin all end here as
            // null.
            return null;
        }
    }
}
