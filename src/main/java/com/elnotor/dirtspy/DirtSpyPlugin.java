/*
 * Plugin entry point that wires the pieces together and owns their lifecycle. Enabling loads
 * stored player data, registers the command, the event listener and the brand channel listener,
 * and starts a periodic save. The command and both listeners reach the data manager through this
 * class. Disabling stops the timer, unregisters the channel, saves if configured to, and empties
 * the data manager. Config messages are read here, with ampersands turned into section-sign color
 * codes.
 */
package com.elnotor.dirtspy;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public class DirtSpyPlugin extends JavaPlugin {
    private PlayerDataManager playerDataManager;
    private SaveTask saveTask;
    private ClientBrandListener clientBrandListener;

    @Override
    public void onEnable() {
        saveDefaultConfig();

        playerDataManager = new PlayerDataManager(this);
        // Loaded before any listener is registered, so event handlers find existing records rather
        // than creating empty ones.
        playerDataManager.load();

        DirtSpyCommand commandExecutor = new DirtSpyCommand(this);
        PluginCommand command = getCommand("dirtspy");
        if (command != null) {
            command.setExecutor(commandExecutor);
            command.setTabCompleter(commandExecutor);
        } else {
            getLogger().severe("Command 'dirtspy' is missing from plugin.yml");
        }

        Bukkit.getPluginManager().registerEvents(new PlayerListener(this), this);

        clientBrandListener = new ClientBrandListener(this);
        getServer().getMessenger().registerIncomingPluginChannel(this, "minecraft:brand", clientBrandListener);

        long saveIntervalSeconds = getConfig().getLong("settings.save-interval-seconds", 300L);
        if (saveIntervalSeconds > 0) {
            saveTask = new SaveTask(this);
            // Seconds are turned into server ticks at 20 per second. The default of 300 seconds
            // gives a first save after 6000 ticks and one every 6000 after that. A value of zero
            // or less disables autosave.
            saveTask.runTaskTimer(this, saveIntervalSeconds * 20L, saveIntervalSeconds * 20L);
        }

        getLogger().info("DirtSpy enabled.");
    }

    @Override
    public void onDisable() {
        if (saveTask != null) {
            saveTask.cancel();
            saveTask = null;
        }

        if (clientBrandListener != null) {
            getServer().getMessenger().unregisterIncomingPluginChannel(this, "minecraft:brand", clientBrandListener);
            clientBrandListener = null;
        }

        // Save has to run before clear, because clear empties the map that save writes out.
        if (getConfig().getBoolean("settings.save-on-disable", true) && playerDataManager != null) {
            playerDataManager.save();
        }

        if (playerDataManager != null) {
            playerDataManager.clear();
            playerDataManager = null;
        }

        getLogger().info("DirtSpy disabled.");
    }

    public PlayerDataManager getPlayerDataManager() {
        return playerDataManager;
    }

    public String color(String text) {
        // Replaces every ampersand, so a literal & in a message also becomes a color code marker.
        return text == null ? "" : text.replace("&", "§");
    }

    public String message(String path) {
        return color(getConfig().getString(path, ""));
    }

    /**
     * Only the config and the save timer are refreshed; listeners, the command and loaded records
     * stay as they are. Flags read per event, such as track-ip-address, take effect at once
     * because they are looked up each time.
     */
    public void reloadPlugin() {
        reloadConfig();

        if (saveTask != null) {
            saveTask.cancel();
            saveTask = null;
        }

        long saveIntervalSeconds = getConfig().getLong("settings.save-interval-seconds", 300L);
        if (saveIntervalSeconds > 0) {
            saveTask = new SaveTask(this);
            saveTask.runTaskTimer(this, saveIntervalSeconds * 20L, saveIntervalSeconds * 20L);
        }
    }
}
