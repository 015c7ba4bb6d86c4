// Stand-in for the Paper server, which can't run here. It loads the plug-in through plugin.yml,
// keeps the online players and a cache of every player that has joined since it started, and
// hands on events, plug-in messages, commands and timer ticks. main() is the console: it reads
// lines from standard input (see the README) and runs them one at a time with the timer ticks, on
// one main thread as a real server does.
package org.bukkit;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLocaleChangeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitRunnable;

public class Server {
    /** The console holds every permission; colour codes are dropped from what it prints. */
    public static final CommandSender CONSOLE = new CommandSender() {
        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void sendMessage(String message) {
            System.out.println(message.replaceAll("§.", ""));
        }
    };

    private final PluginManager pluginManager = new PluginManager();
    private final Messenger messenger = new Messenger();
    // Both keyed by the lower-case name, since names are looked up ignoring case.
    private final Map<String, Player> onlinePlayers = new LinkedHashMap<>();
    private final Map<String, OfflinePlayer> playerCache = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<BukkitRunnable> tasks = new ArrayList<>();
    private long currentTick;

    public Server() {
        Bukkit.setServer(this);
    }

    /** Creates the class that plugin.yml names, with its data folder and commands, and enables it. */
    public JavaPlugin loadPlugin(File pluginsFolder) throws IOException, ReflectiveOperationException {
        YamlConfiguration description;
        try (Reader reader = new InputStreamReader(
                getClass().getClassLoader().getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)) {
            description = YamlConfiguration.loadConfiguration(reader);
        }
        String name = description.getString("name", null);
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getString("main", null))
                .getDeclaredConstructor().newInstance();

        Map<String, PluginCommand> pluginCommands = new HashMap<>();
        ConfigurationSection section = description.getConfigurationSection("commands");
        if (section != null) {
            section.getKeys(false).forEach(label -> pluginCommands.put(label.toLowerCase(Locale.ROOT), new PluginCommand()));
        }
        commands.putAll(pluginCommands);

        plugin.init(this, new File(pluginsFolder, name), Logger.getLogger(name), pluginCommands);
        plugin.onEnable();
        return plugin;
    }

    public void disablePlugin(JavaPlugin plugin) {
        // Unlike Bukkit's disable, this does not cancel the plug-in's scheduled tasks; a task
        // leaves the list only when its tick returns false.
        plugin.onDisable();
        pluginManager.unregisterAll(plugin);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Messenger getMessenger() {
        return messenger;
    }

    public Collection<Player> getOnlinePlayers() {
        return onlinePlayers.values();
    }

    public Player getPlayer(String name) {
        // Exact name in any case; Bukkit's getPlayer also matches a name prefix.
        return onlinePlayers.get(name.toLowerCase(Locale.ROOT));
    }

    public OfflinePlayer getOfflinePlayerIfCached(String name) {
        return playerCache.get(name.toLowerCase(Locale.ROOT));
    }

    /** False when no plug-in has the command. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) return false;
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    /** A trailing space starts a new, empty argument, as in a chat box. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public long getCurrentTick() {
        return currentTick;
    }

    public void schedule(BukkitRunnable task) {
        tasks.add(task);
    }

    /** One server tick; there are 20 a second. */
    public void tick() {
        currentTick++;
        for (BukkitRunnable task : List.copyOf(tasks)) {
            if (!task.tick(currentTick)) {
                tasks.remove(task);
            }
        }
    }

    /** Runs one console line: a player's doing, "tab <command line>" or a command. */
    public void console(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "join" -> join(words);
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(online(words)));
                onlinePlayers.remove(words[1].toLowerCase(Locale.ROOT));
            }
            case "locale" -> {
                Player player = online(words);
                player.setLocale(parseLocale(words[2]));
                pluginManager.callEvent(new PlayerLocaleChangeEvent(player, player.locale()));
            }
            case "world" -> {
                Player player = online(words);
                player.setWorld(new World(words[2]));
                pluginManager.callEvent(new PlayerChangedWorldEvent(player));
            }
            case "brand" -> messenger.dispatchIncomingMessage(online(words), "minecraft:brand",
                    brandPayload(String.join(" ", Arrays.copyOfRange(words, 2, words.length))));
            case "tab" -> System.out.println(tabComplete(CONSOLE, line.stripLeading().substring(3).stripLeading()));
            default -> {
                if (!dispatchCommand(CONSOLE, line)) {
                    throw new IllegalArgumentException("unknown command " + words[0]);
                }
            }
        }
    }

    private Player online(String[] words) {
        Player player = words.length > 1 ? getPlayer(words[1]) : null;
        if (player == null) {
            throw new IllegalArgumentException("no such player online");
        }
        return player;
    }

    // join <name> <ip> [locale] [view-distance] [world] [gamemode]
    private void join(String[] words) {
        String name = words[1];
        // The UUID an offline-mode server gives the name, so it stays the same from run to run.
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Player player = new Player(uuid, name, new InetSocketAddress(words[2], 0),
                parseLocale(word(words, 3, "en_US")), Integer.parseInt(word(words, 4, "10")),
                new World(word(words, 5, "world")), GameMode.valueOf(word(words, 6, "SURVIVAL").toUpperCase(Locale.ROOT)));
        onlinePlayers.put(name.toLowerCase(Locale.ROOT), player);
        playerCache.put(name.toLowerCase(Locale.ROOT), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private static String word(String[] words, int index, String fallback) {
        return index < words.length ? words[index] : fallback;
    }

    private static Locale parseLocale(String tag) {
        return Locale.forLanguageTag(tag.replace('_', '-'));
    }

    // A client sends its brand as a VarInt length, then the UTF-8 bytes.
    private static byte[] brandPayload(String brand) {
        byte[] text = brand.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        int length = text.length;
        while ((length & ~0x7F) != 0) {
            payload.write((length & 0x7F) | 0x80);
            length >>>= 7;
        }
        payload.write(length);
        payload.writeBytes(text);
        return payload.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%n");
        Server server = new Server();
        ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor();
        JavaPlugin plugin = mainThread.submit(() -> server.loadPlugin(new File("plugins"))).get();
        mainThread.scheduleAtFixedRate(server::tick, 50, 50, TimeUnit.MILLISECONDS);

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
            if (line.isBlank()) continue;
            String typed = line;
            try {
                mainThread.submit(() -> server.console(typed)).get();
            } catch (ExecutionException e) {
                System.out.println("Could not run '" + typed + "': " + e.getCause().getMessage());
            }
        }
        mainThread.submit(() -> server.disablePlugin(plugin)).get();
        mainThread.shutdownNow();
    }
}
