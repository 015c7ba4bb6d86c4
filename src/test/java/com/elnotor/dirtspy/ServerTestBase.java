/*
 * Gives each test a new stub Server and a plug-in loaded into a JUnit temporary folder, so
 * config.yml and players.yml start empty every time. Helpers drive the plug-in as an admin would:
 * configure edits config.yml and reloads, command dispatches with all three permissions and
 * returns the replies, and record reads the live data manager.
 */
package com.elnotor.dirtspy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loads the plug-in through plugin.yml on the stand-in server, in a temporary plugins folder, as
 * the console start does.
 */
abstract class ServerTestBase {
    @TempDir
    File plugins;
    Server server;
    DirtSpyPlugin plugin;

    @BeforeEach
    void start() throws Exception {
        server = new Server();
        plugin = (DirtSpyPlugin) server.loadPlugin(plugins);
    }

    /**
     * Disabling runs the plug-in's save-on-disable, and then a new instance is loaded on the same
     * server. Online players and the player cache survive, while the plug-in reads its files anew.
     */
    void restart() throws Exception {
        server.disablePlugin(plugin);
        plugin = (DirtSpyPlugin) server.loadPlugin(plugins);
    }

    File dataFile(String name) {
        // DirtSpy is the data folder that loadPlugin builds from the name in plugin.yml.
        return new File(plugins, "DirtSpy/" + name);
    }

    /** Changes config.yml as an admin would, then runs /dirtspy reload. */
    void configure(String path, Object value) throws IOException {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(dataFile("config.yml"));
        config.set(path, value);
        config.save(dataFile("config.yml"));
        command("dirtspy reload");
    }

    PlayerRecord record(String name) {
        // Null for an unknown name. After a disable, getPlayerDataManager is null, so this call
        // throws.
        return plugin.getPlayerDataManager().getByName(name);
    }

    /** What a sender holding every DirtSpy permission is sent, colour codes dropped. */
    List<String> command(String line) {
        Sender sender = new Sender(Set.of("dirtspy.use", "dirtspy.view", "dirtspy.reload"));
        server.dispatchCommand(sender, line);
        return sender.messages;
    }

    /**
     * Holds a fixed permission set and keeps each message it receives, in order.
     */
    static class Sender implements CommandSender {
        final Set<String> permissions;
        final List<String> messages = new ArrayList<>();

        Sender(Set<String> permissions) {
            this.permissions = permissions;
        }

        @Override
        public boolean hasPermission(String permission) {
            return permissions.contains(permission);
        }

        @Override
        public void sendMessage(String message) {
            // Drops each section sign together with the character after it.
            messages.add(message.replaceAll("§.", ""));
        }
    }
}
