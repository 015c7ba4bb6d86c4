/*
 * Updates the shared player records from server events. Join opens a session and captures address,
 * locale, view distance, world and game mode. Quit closes the session and adds its length to total
 * playtime, while locale and world changes refresh those fields. Each handler fetches or creates
 * the record by UUID and edits it in place, and the data reaches disk only on the data manager's
 * next save. Optional fields each have their own config flag, read at event time.
 */
package com.elnotor.dirtspy;

import java.net.InetSocketAddress;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLocaleChangeEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {
    private final DirtSpyPlugin plugin;

    public PlayerListener(DirtSpyPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        PlayerRecord record = plugin.getPlayerDataManager().getOrCreate(player.getUniqueId());

        long now = System.currentTimeMillis();
        record.setName(player.getName());

        // First-seen is set only while it is unset (0 for a fresh or defaulted record), so it
        // keeps the earliest join.
        if (record.getFirstSeen() <= 0) {
            record.setFirstSeen(now);
        }

        record.setLastSeen(now);
        record.setJoinCount(record.getJoinCount() + 1);
        // onQuit subtracts this join time to get the session length.
        record.setLastJoinTime(now);
        record.setOnline(true);

        if (plugin.getConfig().getBoolean("settings.track-ip-address", true)) {
            InetSocketAddress address = player.getAddress();
            // Both IP fields get the host address text, or "unknown" when the socket address is
            // missing; an unknown last IP makes getAltNamesOnIp return no alts. With tracking off,
            // both fields keep whatever was stored before.
            String ip = address != null && address.getAddress() != null ? address.getAddress().getHostAddress() : "unknown";
            record.setCurrentIp(ip);
            record.setLastIp(ip);
        }

        if (plugin.getConfig().getBoolean("settings.track-locale", true)) {
            // A failing read here falls back to a placeholder value instead of aborting the rest
            // of the join handling.
            try {
                record.setLocale(player.locale().toString());
            } catch (Throwable ignored) {
                record.setLocale("unknown");
            }
        }

        if (plugin.getConfig().getBoolean("settings.track-client-view-distance", true)) {
            try {
                record.setClientViewDistance(player.getClientViewDistance());
            } catch (Throwable ignored) {
                record.setClientViewDistance(-1);
            }
        }

        try {
            record.setLastWorld(player.getWorld().getName());
        } catch (Throwable ignored) {
            record.setLastWorld("unknown");
        }

        GameMode gameMode = player.getGameMode();
        record.setLastGamemode(gameMode == null ? "unknown" : gameMode.name());

        if (plugin.getConfig().getBoolean("settings.log-joins-to-console", true)) {
            plugin.getLogger().info("Tracked join for " + player.getName()
                    + " | IP=" + record.getLastIp()
                    + " | locale=" + record.getLocale()
                    + " | vd=" + record.getClientViewDistance());
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        PlayerRecord record = plugin.getPlayerDataManager().getOrCreate(player.getUniqueId());

        long now = System.currentTimeMillis();
        record.setName(player.getName());
        record.setLastSeen(now);
        record.setLastQuitTime(now);
        record.setOnline(false);

        // Counts only when a join time exists and the clock has not gone backwards. A join at 1000
        // ms and a quit at 91900 ms add 90 seconds, since integer division drops the fraction.
        if (record.getLastJoinTime() > 0 && now >= record.getLastJoinTime()) {
            long sessionSeconds = (now - record.getLastJoinTime()) / 1000L;
            record.setTotalTrackedPlaytimeSeconds(record.getTotalTrackedPlaytimeSeconds() + sessionSeconds);
        }

        // "offline" replaces the live address, but the last IP is kept so alt lookups still work
        // after the player leaves.
        record.setCurrentIp("offline");

        try {
            record.setLastWorld(player.getWorld().getName());
        } catch (Throwable ignored) {
            record.setLastWorld("unknown");
        }

        GameMode gameMode = player.getGameMode();
        record.setLastGamemode(gameMode == null ? "unknown" : gameMode.name());
    }

    @EventHandler
    public void onLocaleChange(PlayerLocaleChangeEvent event) {
        if (!plugin.getConfig().getBoolean("settings.track-locale", true)) return;

        PlayerRecord record = plugin.getPlayerDataManager().getOrCreate(event.getPlayer().getUniqueId());
        // String.valueOf turns a null locale into the text "null" instead of throwing.
        record.setLocale(String.valueOf(event.locale()));
        record.setLastSeen(System.currentTimeMillis());
    }

    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent event) {
        Player player = event.getPlayer();
        PlayerRecord record = plugin.getPlayerDataManager().getOrCreate(player.getUniqueId());
        record.setLastWorld(player.getWorld().getName());
        record.setLastSeen(System.currentTimeMillis());

        GameMode gameMode = player.getGameMode();
        record.setLastGamemode(gameMode == null ? "unknown" : gameMode.name());
    }
}
