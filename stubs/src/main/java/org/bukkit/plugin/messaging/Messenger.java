// Stand-in for the Paper API: hands a plug-in message to the
// listeners registered on its channel.
package org.bukkit.plugin.messaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Messenger {
    private final Map<String, List<PluginMessageListener>> listeners = new HashMap<>();

    /**
     * Ignores the plug-in and accepts any channel name, unlike Paper, which validates the channel
     * and rejects a duplicate registration.
     */
    public void registerIncomingPluginChannel(JavaPlugin plugin, String channel, PluginMessageListener listener) {
        listeners.computeIfAbsent(channel, key -> new ArrayList<>()).add(listener);
    }

    public void unregisterIncomingPluginChannel(JavaPlugin plugin, String channel, PluginMessageListener listener) {
        listeners.getOrDefault(channel, new ArrayList<>()).remove(listener);
    }

    public void dispatchIncomingMessage(Player source, String channel, byte[] message) {
        for (PluginMessageListener listener : List.copyOf(listeners.getOrDefault(channel, List.of()))) {
            listener.onPluginMessageReceived(channel, source, message);
        }
    }
}
