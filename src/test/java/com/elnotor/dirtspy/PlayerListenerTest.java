/*
 * Sends join, quit, locale and world lines through the stub console and checks the fields that the
 * player listener writes into PlayerRecord. Each tracking setting it turns off is changed through
 * configure, which reloads at once. Some tests edit the live record between events, such as
 * backdating the join time or clearing lastSeen, to make the listener's effect measurable.
 */
package com.elnotor.dirtspy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.junit.jupiter.api.Test;

class PlayerListenerTest extends ServerTestBase {
    @Test
    void joinRecordsThePlayer() {
        // Logger.getLogger hands back the same named logger in every test, so the handler is
        // removed again at once. StreamHandler buffers its output, so it is flushed before the log
        // is read.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
        plugin.getLogger().addHandler(handler);
        server.console("join Miner01 127.0.0.5 en_GB 12 world_nether CREATIVE");
        plugin.getLogger().removeHandler(handler);
        handler.flush();

        PlayerRecord record = record("Miner01");
        assertTrue(record.getFirstSeen() > 0);
        // A first join stamps firstSeen and lastJoinTime with the same time.
        assertEquals(record.getFirstSeen(), record.getLastJoinTime());
        assertEquals(1, record.getJoinCount());
        assertTrue(record.isOnline());
        assertEquals("127.0.0.5", record.getCurrentIp());
        assertEquals("127.0.0.5", record.getLastIp());
        assertEquals("en_GB", record.getLocale());
        assertEquals(12, record.getClientViewDistance());
        assertEquals("world_nether", record.getLastWorld());
        assertEquals("CREATIVE", record.getLastGamemode());
        assertTrue(log.toString().contains("Tracked join for Miner01 | IP=127.0.0.5 | locale=en_GB | vd=12"));
    }

    @Test
    void firstSeenIsKeptOverLaterJoins() {
        server.console("join Miner01 127.0.0.5");
        // The edit only shows up if getByName hands back the stored record itself.
        record("Miner01").setFirstSeen(1000L);
        server.console("quit Miner01");
        server.console("join Miner01 127.0.0.5");

        assertEquals(1000L, record("Miner01").getFirstSeen());
        assertEquals(2, record("Miner01").getJoinCount());
    }

    @Test
    void trackingSettingsTurnedOffLeaveTheirFields() throws Exception {
        configure("settings.track-ip-address", false);
        configure("settings.track-locale", false);
        configure("settings.track-client-view-distance", false);
        // The locale and view distance are sent anyway, so the fields' defaults prove that each
        // setting took effect.
        server.console("join Miner01 127.0.0.5 en_GB 12");

        PlayerRecord record = record("Miner01");
        assertEquals("unknown", record.getCurrentIp());
        assertEquals("unknown", record.getLastIp());
        assertEquals("unknown", record.getLocale());
        assertEquals(-1, record.getClientViewDistance());
    }

    @Test
    void quitAddsWholeSecondsAndKeepsTheLastIp() {
        server.console("join Miner01 127.0.0.5 en_US 10 world SURVIVAL");
        PlayerRecord record = record("Miner01");
        // Backdating by 125.5 s makes quit add 125 whole seconds to the 5 already there, giving
        // 130; the half second is dropped.
        record.setLastJoinTime(System.currentTimeMillis() - 125_500L);
        record.setTotalTrackedPlaytimeSeconds(5);
        // A world change before the quit is what lastWorld should show afterwards. The game mode
        // comes from the join and stays unchanged.
        server.console("world Miner01 world_the_end");
        server.console("quit Miner01");

        assertEquals(130, record.getTotalTrackedPlaytimeSeconds());
        assertFalse(record.isOnline());
        assertTrue(record.getLastQuitTime() >= record.getLastJoinTime());
        assertEquals("offline", record.getCurrentIp());
        assertEquals("127.0.0.5", record.getLastIp());
        assertEquals("world_the_end", record.getLastWorld());
        assertEquals("SURVIVAL", record.getLastGamemode());
    }

    @Test
    void localeChangeIsTrackedUnlessTurnedOff() throws Exception {
        server.console("join Miner01 127.0.0.5 en_GB");
        // Clearing lastSeen means a positive value afterwards can only come from the locale event.
        record("Miner01").setLastSeen(0);
        server.console("locale Miner01 de_DE");
        assertEquals("de_DE", record("Miner01").getLocale());
        assertTrue(record("Miner01").getLastSeen() > 0);

        configure("settings.track-locale", false);
        server.console("locale Miner01 fr_FR");
        assertEquals("de_DE", record("Miner01").getLocale());
    }

    @Test
    void worldChangeIsTracked() {
        server.console("join Miner01 127.0.0.5 en_GB 12 world CREATIVE");
        record("Miner01").setLastSeen(0);
        server.console("world Miner01 world_nether");

        assertEquals("world_nether", record("Miner01").getLastWorld());
        assertEquals("CREATIVE", record("Miner01").getLastGamemode());
        assertTrue(record("Miner01").getLastSeen() > 0);
    }
}
