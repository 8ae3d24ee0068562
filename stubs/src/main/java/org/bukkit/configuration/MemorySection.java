/*
 * Stand-in for Paper's org.bukkit.configuration.MemorySection: a ConfigurationSection kept in an
 * insertion-ordered map, whose nested sections share one root and its defaults.
 */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MemorySection implements ConfigurationSection {

    protected final Map<String, Object> values = new LinkedHashMap<>();
    private final MemorySection root;
    private final String fullPath;
    private ConfigurationSection defaults;

    /**
     * A root section.
     */
    protected MemorySection() {
        this.root = this;
        this.fullPath = "";
    }

    private MemorySection(@NotNull MemorySection parent, @NotNull String key) {
        this.root = parent.root;
        this.fullPath = parent.fullPath.isEmpty() ? key : parent.fullPath + "." + key;
    }

    protected void setRootDefaults(@Nullable ConfigurationSection defaults) {
        root.defaults = defaults;
    }

    @Nullable
    protected ConfigurationSection getRootDefaults() {
        return root.defaults;
    }

    @Override
    @NotNull
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof ConfigurationSection section) {
                for (String sub : section.getKeys(true)) {
                    keys.add(entry.getKey() + "." + sub);
                }
            }
        }
        return keys;
    }

    @Override
    public boolean isSet(@NotNull String path) {
        return get(path, null) != null;
    }

    @Override
    @Nullable
    public Object get(@NotNull String path) {
        Object value = get(path, null);
        if (value == null && root.defaults != null) {
            value = root.defaults.get(fullPath.isEmpty() ? path : fullPath + "." + path, null);
        }
        return value;
    }

    @Override
    @Nullable
    public Object get(@NotNull String path, @Nullable Object def) {
        // An empty path is looked up as the key "" here, while Bukkit returns this section itself.
        int dot = path.indexOf('.');
        if (dot < 0) {
            Object value = values.get(path);
            return value != null ? value : def;
        }
        Object child = values.get(path.substring(0, dot));
        if (child instanceof ConfigurationSection section) {
            return section.get(path.substring(dot + 1), def);
        }
        return def;
    }

    @Override
    public void set(@NotNull String path, @Nullable Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) {
                values.remove(path);
            } else if (value instanceof Map<?, ?> map) {
                // A Map becomes a nested section here; Bukkit's set stores the map as the raw
                // value.
                fill(createSection(path), map);
            } else {
                values.put(path, value);
            }
            return;
        }
        String key = path.substring(0, dot);
        Object child = values.get(key);
        if (!(child instanceof ConfigurationSection)) {
            if (value == null) {
                return;
            }
            child = createSection(key);
        }
        ((ConfigurationSection) child).set(path.substring(dot + 1), value);
    }

    /**
     * Copies a parsed map in, turning nested maps into sections and every key into a string.
     */
    protected static void fill(@NotNull ConfigurationSection section, @NotNull Map<?, ?> map) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = String.valueOf(entry.getKey());
            if (entry.getValue() instanceof Map<?, ?> nested) {
                fill(section.createSection(key), nested);
            } else {
                section.set(key, entry.getValue());
            }
        }
    }

    @Override
    @NotNull
    public ConfigurationSection createSection(@NotNull String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            MemorySection section = new MemorySection(this, path);
            values.put(path, section);
            return section;
        }
        String key = path.substring(0, dot);
        Object child = values.get(key);
        if (!(child instanceof ConfigurationSection)) {
            child = createSection(key);
        }
        return ((ConfigurationSection) child).createSection(path.substring(dot + 1));
    }

    @Override
    @Nullable
    public ConfigurationSection getConfigurationSection(@NotNull String path) {
        // Ignores defaults, while Bukkit, finding only a default section at the path, creates an
        // empty section here and returns that.
        return get(path, null) instanceof ConfigurationSection section ? section : null;
    }

    @Override
    public void addDefault(@NotNull String path, @Nullable Object value) {
        if (root.defaults == null) {
            root.defaults = new MemorySection();
        }
        root.defaults.set(fullPath.isEmpty() ? path : fullPath + "." + path, value);
    }

    @Override
    @Nullable
    public String getString(@NotNull String path) {
        return asString(get(path), null);
    }

    @Override
    @Nullable
    public String getString(@NotNull String path, @Nullable String def) {
        return asString(get(path, null), def);
    }

    private static String asString(Object value, String def) {
        return value != null && !(value instanceof ConfigurationSection) ? value.toString() : def;
    }

    @Override
    public int getInt(@NotNull String path) {
        return get(path) instanceof Number number ? number.intValue() : 0;
    }

    @Override
    public int getInt(@NotNull String path, int def) {
        return get(path, null) instanceof Number number ? number.intValue() : def;
    }

    @Override
    public long getLong(@NotNull String path, long def) {
        return get(path, null) instanceof Number number ? number.longValue() : def;
    }

    @Override
    public double getDouble(@NotNull String path, double def) {
        return get(path, null) instanceof Number number ? number.doubleValue() : def;
    }

    @Override
    public boolean getBoolean(@NotNull String path) {
        return get(path) instanceof Boolean bool && bool;
    }

    @Override
    public boolean getBoolean(@NotNull String path, boolean def) {
        return get(path, null) instanceof Boolean bool ? bool : def;
    }

    @Override
    @NotNull
    public List<String> getStringList(@NotNull String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object element : list) {
                if (element instanceof String || element instanceof Number || element instanceof Boolean || element instanceof Character) {
                    result.add(String.valueOf(element));
                }
            }
        }
        return result;
    }

    @Override
    @NotNull
    public List<Map<?, ?>> getMapList(@NotNull String path) {
        List<Map<?, ?>> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object element : list) {
                if (element instanceof Map<?, ?> map) {
                    result.add(map);
                }
            }
        }
        return result;
    }

    /**
     * Plain nested maps of this section, for writing out.
     */
    @NotNull
    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            map.put(entry.getKey(), value instanceof MemorySection section ? section.toMap() : value);
        }
        return map;
    }
}
