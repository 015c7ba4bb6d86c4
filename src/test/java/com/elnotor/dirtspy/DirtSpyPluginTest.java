/*
 * Tests the plug-in's lifecycle through the stub server. Enable creates config.yml and players.yml
 * and wires in the command, the event listener and the brand channel. Disable saves the data,
 * drops the manager, and leaves no channel or timer running. The tests also cover reading the
 * saved data on the next enable, the save-on-disable switch, the autosave timer, and skipping keys
 * that are not UUIDs.
 */
package com.elnotor.dirtspy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class DirtSpyPluginTest extends ServerTestBase {
    /**
     * Reads players.yml fresh from disk on each call, so it sees only what has actually been
     * written.
     */
    private YamlConfiguration savedPlayers() {
        return YamlConfiguration.loadConfiguration(dataFile("players.yml"));
    }

    private String uuid(String name) {
        // The server's cache still holds the name after a quit or disable, so the UUID key can be
        // rebuilt.
        return server.getOfflinePlayerIfCached(name).getUniqueId().toString();
    }

    @Test
    void enableWiresEverythingAndDisableSaves() {
        assertTrue(dataFile("config.yml").isFile());
        assertTrue(dataFile("players.yml").isFile());
        assertEquals(List.of("[DirtSpy] No data found for that player."), command("dirtspy Miner01"));
        server.console("join Miner01 127.0.0.5");
        server.console("brand Miner01 lunar");
        assertEquals(1, record("Miner01").getJoinCount());
        assertEquals("lunar", record("Miner01").getClientBrand());

        Player player = server.getPlayer("Miner01");
        DirtSpyPlugin disabled = plugin;
        server.disablePlugin(plugin);
        assertNull(disabled.getPlayerDataManager());
        assertEquals("lunar", savedPlayers().getString("players." + uuid("Miner01") + ".client-brand", null));

        // Nothing of the disabled plug-in may still answer: no channel, no timer.
        server.getMessenger().dispatchIncomingMessage(player, "minecraft:brand", new byte[] {5, 'f', 'o', 'r', 'g', 'e'});
        // Once the file is deleted, any surviving autosave timer would write it again within the
        // 6000 ticks below.
        dataFile("players.yml").delete();
        for (int tick = 0; tick < 6000; tick++) {
            server.tick();
        }
        assertFalse(dataFile("players.yml").exists());
    }

    @Test
    void dataIsReadBackOnTheNextEnable() throws Exception {
        server.console("join Miner01 127.0.0.5 en_GB 12 world_nether CREATIVE");
        server.console("quit Miner01");
        restart();

        PlayerRecord record = record("Miner01");
        assertEquals(1, record.getJoinCount());
        assertEquals("127.0.0.5", record.getLastIp());
        assertEquals("en_GB", record.getLocale());
        assertEquals(12, record.getClientViewDistance());
        assertTrue(record.getLastQuitTime() > 0);
    }

    @Test
    void nothingIsSavedOnDisableWhenTurnedOff() throws Exception {
        configure("settings.save-on-disable", false);
        server.console("join Miner01 127.0.0.5");
        restart();
        assertNull(record("Miner01"));
    }

    @Test
    void autosaveWritesWithoutADisable() {
        server.console("join Miner01 127.0.0.5");
        // 5999 ticks write nothing, and the 6000th tick writes (300 seconds at 20 ticks a second),
        // so the default interval is exactly that.
        for (int tick = 0; tick < 5999; tick++) {
            server.tick();
        }
        assertNull(savedPlayers().getConfigurationSection("players"));
        server.tick();
        assertEquals("Miner01", savedPlayers().getString("players." + uuid("Miner01") + ".name", null));
    }

    @Test
    void keysThatAreNotUuidsAreSkipped() throws Exception {
        // Disabling first means the save-on-disable write happens before the hand-written file
        // replaces it, not after.
        server.disablePlugin(plugin);
        File players = dataFile("players.yml");
        Files.writeString(players.toPath(), "players:\n  not-a-uuid:\n    name: Broken\n"
                + "  7b3e169c-ba12-3ff4-a5ca-55cc5140cedd:\n    name: Miner01\n    join-count: 3\n");
        plugin = (DirtSpyPlugin) server.loadPlugin(plugins);

        // The bad key is skipped without stopping the load of the entry after it.
        assertNull(record("Broken"));
        assertEquals(3, record("Miner01").getJoinCount());
    }
}
