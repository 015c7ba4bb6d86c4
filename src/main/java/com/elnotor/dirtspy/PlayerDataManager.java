/*
 * Keeps each tracked player's record in an in-memory map keyed by UUID and mirrors it to
 * players.yml in the plugin data folder. load fills the map at startup, and listeners and the
 * command get or create records through getOrCreate. save rewrites the whole file from the map,
 * both on the timer and at disable. Name lookups and same-IP alt searches scan all records
 * linearly.
 */
package com.elnotor.dirtspy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class PlayerDataManager {
    private final DirtSpyPlugin plugin;
    private final File dataFile;
    /**
     * A plain HashMap with no synchronization; the save timer is scheduled with runTaskTimer,
     * which runs on the main server thread.
     */
    private final Map<UUID, PlayerRecord> records = new HashMap<>();

    public PlayerDataManager(DirtSpyPlugin plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "players.yml");
    }

    public void load() {
        // Creates the folder and an empty file, so a first start loads nothing and later saves
        // have a target. A failed create is only logged, and loading still goes on.
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }

        if (!dataFile.exists()) {
            try {
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create players.yml: " + e.getMessage());
            }
        }

        YamlConfiguration config = YamlConfiguration.loadConfiguration(dataFile);
        ConfigurationSection section = config.getConfigurationSection("players");
        // A missing players section, as in a new empty file, leaves the map empty.
        if (section == null) return;

        for (String key : section.getKeys(false)) {
            try {
                // UUID.fromString throws IllegalArgumentException for a malformed key. The catch
                // skips just that entry and keeps loading the rest.
                UUID uuid = UUID.fromString(key);
                ConfigurationSection ps = section.getConfigurationSection(key);
                if (ps == null) continue;

                PlayerRecord record = new PlayerRecord(uuid);
                record.setName(ps.getString("name", "unknown"));
                record.setFirstSeen(ps.getLong("first-seen", 0L));
                record.setLastSeen(ps.getLong("last-seen", 0L));
                record.setJoinCount(ps.getInt("join-count", 0));
                record.setCurrentIp(ps.getString("current-ip", "unknown"));
                record.setLastIp(ps.getString("last-ip", "unknown"));
                record.setLocale(ps.getString("locale", "unknown"));
                record.setClientBrand(ps.getString("client-brand", "unknown"));
                // View distance defaults to -1, the same value PlayerListener stores when reading
                // it fails.
                record.setClientViewDistance(ps.getInt("client-view-distance", -1));
                record.setLastWorld(ps.getString("last-world", "unknown"));
                record.setLastGamemode(ps.getString("last-gamemode", "unknown"));
                record.setLastJoinTime(ps.getLong("last-join-time", 0L));
                record.setLastQuitTime(ps.getLong("last-quit-time", 0L));
                record.setTotalTrackedPlaytimeSeconds(ps.getLong("total-tracked-playtime-seconds", 0L));
                record.setOnline(ps.getBoolean("online", false));

                records.put(uuid, record);
            } catch (IllegalArgumentException ignored) {
                plugin.getLogger().warning("Skipping invalid UUID in players.yml: " + key);
            }
        }
    }

    public void save() {
        // Builds a fresh config from the map and writes it over the file, so any record not in the
        // map is dropped from disk. With an empty map, the file ends up with no players section.
        YamlConfiguration config = new YamlConfiguration();

        for (Map.Entry<UUID, PlayerRecord> entry : records.entrySet()) {
            String path = "players." + entry.getKey();
            PlayerRecord record = entry.getValue();

            config.set(path + ".name", record.getName());
            config.set(path + ".first-seen", record.getFirstSeen());
            config.set(path + ".last-seen", record.getLastSeen());
            config.set(path + ".join-count", record.getJoinCount());
            config.set(path + ".current-ip", record.getCurrentIp());
            config.set(path + ".last-ip", record.getLastIp());
            config.set(path + ".locale", record.getLocale());
            config.set(path + ".client-brand", record.getClientBrand());
            config.set(path + ".client-view-distance", record.getClientViewDistance());
            config.set(path + ".last-world", record.getLastWorld());
            config.set(path + ".last-gamemode", record.getLastGamemode());
            config.set(path + ".last-join-time", record.getLastJoinTime());
            config.set(path + ".last-quit-time", record.getLastQuitTime());
            config.set(path + ".total-tracked-playtime-seconds", record.getTotalTrackedPlaytimeSeconds());
            config.set(path + ".online", record.isOnline());
        }

        try {
            config.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save players.yml: " + e.getMessage());
        }
    }

    public PlayerRecord getOrCreate(UUID uuid) {
        // Inserts a new record on first use, so every caller for the same UUID shares one instance
        // and later saves include it.
        return records.computeIfAbsent(uuid, PlayerRecord::new);
    }

    /**
     * Linear case-insensitive scan. If two records share a name, whichever the HashMap yields
     * first is returned.
     */
    public PlayerRecord getByName(String name) {
        for (PlayerRecord record : records.values()) {
            if (record.getName() != null && record.getName().equalsIgnoreCase(name)) {
                return record;
            }
        }
        return null;
    }

    public List<String> getAltNamesOnIp(String ip, UUID excludeUuid) {
        // A record whose IP was never tracked holds "unknown", which is no address to share.
        if ("unknown".equalsIgnoreCase(ip)) return new ArrayList<>();

        List<PlayerRecord> matches = new ArrayList<>();

        for (Map.Entry<UUID, PlayerRecord> entry : records.entrySet()) {
            // The queried player's own record is skipped so it is not listed as its own alt.
            if (entry.getKey().equals(excludeUuid)) continue;

            PlayerRecord record = entry.getValue();
            // A null ip gets past the "unknown" check but matches nothing, since
            // equalsIgnoreCase(null) is false.
            if (record.getLastIp() != null && record.getLastIp().equalsIgnoreCase(ip)) {
                matches.add(record);
            }
        }

        // Sorted by name ignoring case, with a null name sorting as an empty string. For matches
        // named bob, Alice and null, the output is unknown, Alice, bob.
        matches.sort(Comparator.comparing(r -> r.getName() == null ? "" : r.getName(), String.CASE_INSENSITIVE_ORDER));

        List<String> names = new ArrayList<>();
        for (PlayerRecord match : matches) {
            names.add(match.getName() == null ? "unknown" : match.getName());
        }
        return names;
    }

    public void clear() {
        records.clear();
    }
}
