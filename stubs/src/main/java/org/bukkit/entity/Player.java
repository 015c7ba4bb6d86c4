// Stand-in for the Paper API: only what DirtSpy calls, and the
// setters through which the stand-in server changes a player.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;

/**
 * Unlike Paper, where Player is an interface that the server implements, this is a class built
 * directly, with address, view distance and game mode fixed at construction.
 */
public class Player extends OfflinePlayer {
    private final InetSocketAddress address;
    private final int clientViewDistance;
    private final GameMode gameMode;
    private Locale locale;
    private World world;

    public Player(UUID uniqueId, String name, InetSocketAddress address, Locale locale, int clientViewDistance,
                  World world, GameMode gameMode) {
        super(uniqueId, name);
        this.address = address;
        this.locale = locale;
        this.clientViewDistance = clientViewDistance;
        this.world = world;
        this.gameMode = gameMode;
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    public Locale locale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public int getClientViewDistance() {
        return clientViewDistance;
    }

    public World getWorld() {
        return world;
    }

    public void setWorld(World world) {
        this.world = world;
    }

    public GameMode getGameMode() {
        return gameMode;
    }
}
