/*
 * Stand-in for Paper's org.bukkit.configuration.file.YamlConfiguration, reading and writing YAML
 * with SnakeYAML.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;
import org.jetbrains.annotations.NotNull;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {

    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    @NotNull
    public YamlConfigurationOptions options() {
        return options;
    }

    @Override
    @NotNull
    public String saveToString() {
        if (options.copyDefaults() && getRootDefaults() != null) {
            for (String path : getRootDefaults().getKeys(true)) {
                Object value = getRootDefaults().get(path, null);
                if (!(value instanceof ConfigurationSection) && !isSet(path)) {
                    set(path, value);
                }
            }
        }
        Map<String, Object> data = toMap();
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumper.setIndent(2);
        dumper.setSplitLines(false);
        dumper.setAllowUnicode(true);
        Yaml yaml = new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(dumper), dumper);
        String body = data.isEmpty() ? "" : yaml.dump(data);
        StringBuilder out = new StringBuilder();
        if (options.header() != null) {
            for (String line : options.header().split("\n", -1)) {
                out.append(line.isEmpty() ? "#" : "# " + line).append('\n');
            }
        }
        return out.append(body).toString();
    }

    /**
     * Reads a document whose top level is a map; an empty document is an empty configuration.
     */
    @Override
    public void loadFromString(@NotNull String contents) throws InvalidConfigurationException {
        Object parsed;
        try {
            // Comments in the text, the header among them, are dropped on load here, while Paper
            // keeps them and reads the header back into options().
            parsed = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException("Invalid YAML: " + e.getMessage(), e);
        }
        // An empty document returns here and leaves any values already in this configuration in
        // place, whereas Paper's loadFromString clears the configuration before reading.
        if (parsed == null) {
            return;
        }
        if (!(parsed instanceof Map<?, ?> map)) {
            throw new InvalidConfigurationException("Top level is not a Map.", null);
        }
        fill(this, map);
    }

    public void load(@NotNull File file) throws IOException, InvalidConfigurationException {
        loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }

    /**
     * As on a server, a missing file gives an empty configuration, and an unreadable one is
     * logged and gives an empty configuration too.
     */
    @NotNull
    public static YamlConfiguration loadConfiguration(@NotNull File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.isFile()) {
            return config;
        }
        try {
            config.load(file);
        } catch (IOException | InvalidConfigurationException e) {
            Logger.getLogger("Server").log(Level.SEVERE, "Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    @NotNull
    public static YamlConfiguration loadConfiguration(@NotNull Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        StringWriter text = new StringWriter();
        try (reader) {
            reader.transferTo(text);
            config.loadFromString(text.toString());
        } catch (IOException | InvalidConfigurationException e) {
            Logger.getLogger("Server").log(Level.SEVERE, "Cannot load configuration from stream: " + e.getMessage());
        }
        return config;
    }
}
