/*
 * Handles the dirtspy command and its tab completion. The single argument is either "reload",
 * which reloads the config and restarts the save timer, or a player name. For a name, the stored
 * record is found and printed line by line, with each config message template's %value% filled in.
 * Permission checks run in order: dirtspy.use for anything, then dirtspy.reload or dirtspy.view
 * depending on the argument. Every branch returns true, so the server never prints the command's
 * own usage text.
 */
package com.elnotor.dirtspy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class DirtSpyCommand implements CommandExecutor, TabCompleter {
    private final DirtSpyPlugin plugin;

    public DirtSpyCommand(DirtSpyPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // This denial, unlike the later ones, is sent without the prefix message.
        if (!sender.hasPermission("dirtspy.use")) {
            sender.sendMessage(plugin.message("messages.no-permission"));
            return true;
        }

        if (args.length != 1) {
            sender.sendMessage(plugin.message("messages.prefix") + plugin.message("messages.usage"));
            return true;
        }

        // Matching is case-insensitive, so any argument spelled reload runs the reload branch
        // rather than a player lookup.
        if (args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("dirtspy.reload")) {
                sender.sendMessage(plugin.message("messages.prefix") + plugin.message("messages.no-permission"));
                return true;
            }

            plugin.reloadPlugin();
            sender.sendMessage(plugin.message("messages.prefix") + plugin.message("messages.reloaded"));
            return true;
        }

        if (!sender.hasPermission("dirtspy.view")) {
            sender.sendMessage(plugin.message("messages.prefix") + plugin.message("messages.no-permission"));
            return true;
        }

        String targetName = args[0];
        PlayerRecord record = plugin.getPlayerDataManager().getByName(targetName);

        // Fallback for a name absent from stored records. If the server has the player cached, a
        // record is created under that UUID and named from the cache, or from the typed name when
        // the cache has none. The new record stays in the data map and is written on the next
        // save.
        if (record == null) {
            OfflinePlayer offline = Bukkit.getOfflinePlayerIfCached(targetName);
            if (offline != null && offline.getUniqueId() != null) {
                record = plugin.getPlayerDataManager().getOrCreate(offline.getUniqueId());
                if (record.getName() == null) {
                    record.setName(offline.getName() == null ? targetName : offline.getName());
                }
            }
        }

        // The record can still be null here only when neither the stored records nor the server
        // cache knew the name.
        if (record == null || record.getName() == null) {
            sender.sendMessage(plugin.message("messages.prefix") + plugin.message("messages.player-not-found"));
            return true;
        }

        // Alts are other records whose last IP equals this one's.
        List<String> alts = plugin.getPlayerDataManager().getAltNamesOnIp(record.getLastIp(), record.getUuid());

        // The header uses %player% rather than %value%, so it is built directly instead of through
        // format.
        sender.sendMessage(plugin.message("messages.prefix") + plugin.message("messages.header").replace("%player%", record.getName()));

        sender.sendMessage(format("messages.line-name", safe(record.getName())));
        sender.sendMessage(format("messages.line-uuid", String.valueOf(record.getUuid())));
        sender.sendMessage(format("messages.line-first-seen", formatTime(record.getFirstSeen())));
        sender.sendMessage(format("messages.line-last-seen", formatTime(record.getLastSeen())));
        sender.sendMessage(format("messages.line-joins", String.valueOf(record.getJoinCount())));
        sender.sendMessage(format("messages.line-current-ip", safe(record.getCurrentIp())));
        sender.sendMessage(format("messages.line-last-ip", safe(record.getLastIp())));
        sender.sendMessage(format("messages.line-locale", safe(record.getLocale())));
        sender.sendMessage(format("messages.line-brand", safe(record.getClientBrand())));
        sender.sendMessage(format("messages.line-view-distance", String.valueOf(record.getClientViewDistance())));
        sender.sendMessage(format("messages.line-last-world", safe(record.getLastWorld())));
        sender.sendMessage(format("messages.line-last-gamemode", safe(record.getLastGamemode())));
        sender.sendMessage(format("messages.line-last-join", formatTime(record.getLastJoinTime())));
        sender.sendMessage(format("messages.line-last-quit", formatTime(record.getLastQuitTime())));
        sender.sendMessage(format("messages.line-total-playtime", String.valueOf(record.getTotalTrackedPlaytimeSeconds())));
        sender.sendMessage(format("messages.line-alt-count", String.valueOf(alts.size())));
        sender.sendMessage(format("messages.line-alts", alts.isEmpty() ? "none" : String.join(", ", alts)));
        sender.sendMessage(format("messages.line-online", String.valueOf(record.isOnline())));

        return true;
    }

    /**
     * Each detail line is the prefix plus the template at path. A missing template yields an empty
     * string from message, so only the prefix is sent.
     */
    private String format(String path, String value) {
        return plugin.message("messages.prefix") + plugin.message(path).replace("%value%", value);
    }

    private String safe(String value) {
        return value == null || value.isBlank() ? "unknown" : value;
    }

    /**
     * A zero or negative timestamp, such as the default 0 loaded for a missing key, is shown as
     * "never". Otherwise the epoch milliseconds are printed in the server's default time zone. A
     * new SimpleDateFormat is made on each call because that class is not thread-safe when shared.
     */
    private String formatTime(long timestamp) {
        if (timestamp <= 0) return "never";
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timestamp));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        // Suggests reload and online player names that start with the typed text, ignoring case;
        // for "re" both reload and a player named Rex appear. Any other argument position gets an
        // empty list.
        if (args.length == 1) {
            if ("reload".startsWith(args[0].toLowerCase())) {
                completions.add("reload");
            }

            Bukkit.getOnlinePlayers().forEach(player -> {
                if (player.getName().toLowerCase().startsWith(args[0].toLowerCase())) {
                    completions.add(player.getName());
                }
            });
        }

        return completions;
    }
}
