/*
 * Plain mutable holder for everything tracked about one player, reached through its fixed UUID.
 * Every other field has an unchecked getter and setter, so the callers choose each value and its
 * unit. The tests show join, quit, locale, world and brand events updating these fields,
 * `/dirtspy` printing them, and players.yml keeping them between enables.
 */
package com.elnotor.dirtspy;

import java.util.UUID;

/**
 * What is known about one player. Text fields start as "unknown" and the view distance as -1, the
 * same defaults PlayerDataManager.load uses; the name stays null until a join, a brand message or
 * the server's cache names the player.
 */
public class PlayerRecord {
    private final UUID uuid;
    private String name;
    /**
     * Epoch milliseconds. On the first join it equals lastJoinTime, and later joins leave it
     * unchanged.
     */
    private long firstSeen;
    private long lastSeen;
    /**
     * Stays 0 for a record that a lookup builds from the server's player cache without any join.
     */
    private int joinCount;
    /**
     * Set to "offline" on quit, while lastIp keeps the address; alts are matched on lastIp, not on
     * this field.
     */
    private String currentIp = "unknown";
    private String lastIp = "unknown";
    private String locale = "unknown";
    private String clientBrand = "unknown";
    /**
     * -1 means no value was ever recorded, for example when view-distance tracking is turned off.
     */
    private int clientViewDistance = -1;
    private String lastWorld = "unknown";
    private String lastGamemode = "unknown";
    /**
     * Epoch milliseconds. On quit, the time since this value is added to the total in whole
     * seconds: 125 500 ms on top of 5 gives 130.
     */
    private long lastJoinTime;
    private long lastQuitTime;
    /**
     * Grows only at quit, so a session still in progress is not yet counted.
     */
    private long totalTrackedPlaytimeSeconds;
    private boolean online;

    public PlayerRecord(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getFirstSeen() {
        return firstSeen;
    }

    public void setFirstSeen(long firstSeen) {
        this.firstSeen = firstSeen;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public int getJoinCount() {
        return joinCount;
    }

    public void setJoinCount(int joinCount) {
        this.joinCount = joinCount;
    }

    public String getCurrentIp() {
        return currentIp;
    }

    public void setCurrentIp(String currentIp) {
        this.currentIp = currentIp;
    }

    public String getLastIp() {
        return lastIp;
    }

    public void setLastIp(String lastIp) {
        this.lastIp = lastIp;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getClientBrand() {
        return clientBrand;
    }

    public void setClientBrand(String clientBrand) {
        this.clientBrand = clientBrand;
    }

    public int getClientViewDistance() {
        return clientViewDistance;
    }

    public void setClientViewDistance(int clientViewDistance) {
        this.clientViewDistance = clientViewDistance;
    }

    public String getLastWorld() {
        return lastWorld;
    }

    public void setLastWorld(String lastWorld) {
        this.lastWorld = lastWorld;
    }

    public String getLastGamemode() {
        return lastGamemode;
    }

    public void setLastGamemode(String lastGamemode) {
        this.lastGamemode = lastGamemode;
    }

    public long getLastJoinTime() {
        return lastJoinTime;
    }

    public void setLastJoinTime(long lastJoinTime) {
        this.lastJoinTime = lastJoinTime;
    }

    public long getLastQuitTime() {
        return lastQuitTime;
    }

    public void setLastQuitTime(long lastQuitTime) {
        this.lastQuitTime = lastQuitTime;
    }

    public long getTotalTrackedPlaytimeSeconds() {
        return totalTrackedPlaytimeSeconds;
    }

    public void setTotalTrackedPlaytimeSeconds(long totalTrackedPlaytimeSeconds) {
        this.totalTrackedPlaytimeSeconds = totalTrackedPlaytimeSeconds;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
