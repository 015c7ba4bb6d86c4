/*
 * Timer body that writes all player records to disk on each run. It skips the save once disable
 * has cleared the data manager.
 */
package com.elnotor.dirtspy;

import org.bukkit.scheduler.BukkitRunnable;

public class SaveTask extends BukkitRunnable {
    private final DirtSpyPlugin plugin;

    public SaveTask(DirtSpyPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        if (plugin.getPlayerDataManager() != null) {
            plugin.getPlayerDataManager().save();
        }
    }
}
