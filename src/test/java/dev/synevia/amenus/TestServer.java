package dev.synevia.amenus;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

import standin.Console;
import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Starts the stand-in server in a folder and enables aMenus from the test class path, as the
 * server enables a plugin jar. Tests drive it with console lines, each followed by one tick as on
 * the console.
 */
final class TestServer implements AutoCloseable {

    final StandInServer server;
    final aMenusPlugin plugin;
    final File dataFolder;

    TestServer(@NotNull Path folder) throws Exception {
        server = StandInServer.start(folder.toFile());
        JavaPlugin loaded = server.loadPlugin(TestServer.class.getClassLoader());
        server.enablePlugin(loaded);
        plugin = (aMenusPlugin) loaded;
        dataFolder = loaded.getDataFolder();
    }

    /**
     * Runs console lines in order; a "wait" line keeps ticking as the console does.
     */
    void run(@NotNull String... lines) {
        for (String line : lines) {
            int result = Console.run(server, line);
            server.tick(Math.max(1, result));
        }
    }

    @NotNull
    StandInPlayer player(@NotNull String name) {
        return server.getStandInPlayer(name);
    }

    /**
     * A player who joined with the given permission nodes, or every one for "op".
     */
    @NotNull
    StandInPlayer join(@NotNull String name, @NotNull String... nodes) {
        run("join " + name);
        for (String node : nodes) {
            run(node.equals("op") ? "op " + name : "perm " + name + " " + node);
        }
        return player(name);
    }

    @NotNull
    static String last(@NotNull List<String> lines) {
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
    }

    @NotNull
    File menuFile(@NotNull String id) {
        return new File(dataFolder, "menus/" + id + ".yml");
    }

    @NotNull
    YamlConfiguration savedMenu(@NotNull String id) {
        return YamlConfiguration.loadConfiguration(menuFile(id));
    }

    /**
     * Writes a menu file by hand and reloads, as an admin would.
     */
    void writeMenu(@NotNull String id, @NotNull String yaml) throws IOException {
        Files.writeString(menuFile(id).toPath(), yaml, StandardCharsets.UTF_8);
        run("/amenus reload");
    }

    @Override
    public void close() {
        server.stop();
    }
}
