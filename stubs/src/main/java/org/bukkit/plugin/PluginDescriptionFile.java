/*
 * Stand-in for Paper's org.bukkit.plugin.PluginDescriptionFile: what a plugin.yml says.
 */
package org.bukkit.plugin;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {

    private final String name;
    private final String main;
    private final String version;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();

    /**
     * A description built in code, for plugins the server provides itself.
     */
    public PluginDescriptionFile(@NotNull String name, @NotNull String version, @NotNull String main) {
        this.name = name;
        this.version = version;
        this.main = main;
    }

    /**
     * Reads plugin.yml text; name and main are required.
     */
    public PluginDescriptionFile(@NotNull Reader reader) throws IOException {
        Object parsed;
        try (reader) {
            parsed = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
        } catch (RuntimeException e) {
            throw new IOException("plugin.yml is not valid YAML: " + e.getMessage(), e);
        }
        // Only the presence of name and main is checked here. Bukkit also rejects a name with
        // characters other than letters, digits, spaces, underscores, dots and hyphens, and it
        // throws InvalidDescriptionException rather than IOException.
        if (!(parsed instanceof Map<?, ?> map) || map.get("name") == null || map.get("main") == null) {
            throw new IOException("plugin.yml needs a name and a main class");
        }
        this.name = String.valueOf(map.get("name"));
        this.main = String.valueOf(map.get("main"));
        // A missing version becomes the text "null" here, whereas Bukkit rejects a plugin.yml that
        // defines no version.
        this.version = String.valueOf(map.get("version"));
        if (map.get("commands") instanceof Map<?, ?> cmds) {
            for (Map.Entry<?, ?> entry : cmds.entrySet()) {
                Map<String, Object> props = new LinkedHashMap<>();
                if (entry.getValue() instanceof Map<?, ?> values) {
                    values.forEach((key, value) -> props.put(String.valueOf(key), value));
                }
                commands.put(String.valueOf(entry.getKey()), props);
            }
        }
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getMain() {
        return main;
    }

    @NotNull
    public String getVersion() {
        return version;
    }

    /**
     * Command name to its plugin.yml properties (description, usage, aliases, permission).
     */
    @NotNull
    public Map<String, Map<String, Object>> getCommands() {
        return Collections.unmodifiableMap(commands);
    }

    /**
     * A command's aliases, whether plugin.yml gives one string or a list.
     */
    @NotNull
    public static List<String> aliasesOf(@NotNull Map<String, Object> command) {
        List<String> aliases = new ArrayList<>();
        Object raw = command.get("aliases");
        if (raw instanceof List<?> list) {
            list.forEach(alias -> aliases.add(String.valueOf(alias)));
        } else if (raw != null) {
            aliases.add(String.valueOf(raw));
        }
        return aliases;
    }
}
