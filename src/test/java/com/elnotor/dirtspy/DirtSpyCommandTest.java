/*
 * Drives `/dirtspy` through the stub server's command dispatch and checks the message lines it
 * sends. The checks cover the full lookup report, alt matching on the last IP, records built from
 * the player cache, usage and permission replies, reload, and tab completion. Output passes
 * through ServerTestBase.command, so colour codes are already stripped.
 */
package com.elnotor.dirtspy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;

class DirtSpyCommandTest extends ServerTestBase {
    @Test
    void lookupShowsEveryLine() {
        server.console("join Miner01 127.0.0.5 en_GB 12 world_nether CREATIVE");
        server.console("join builder02 127.0.0.5");
        server.console("brand Miner01 vanilla");
        // The lower-case name still finds Miner01, so name lookup ignores case.
        List<String> lines = command("dirtspy miner01");

        assertEquals(19, lines.size());
        assertEquals("[DirtSpy] Data for Miner01:", lines.get(0));
        assertEquals("[DirtSpy] Name: Miner01", lines.get(1));
        assertEquals("[DirtSpy] UUID: " + server.getPlayer("Miner01").getUniqueId(), lines.get(2));
        assertTrue(lines.get(3).matches("\\[DirtSpy] First seen: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(List.of("[DirtSpy] Joins: 1", "[DirtSpy] Current IP: 127.0.0.5", "[DirtSpy] Last IP: 127.0.0.5",
                "[DirtSpy] Locale: en_GB", "[DirtSpy] Client brand: vanilla", "[DirtSpy] View distance: 12",
                "[DirtSpy] Last world: world_nether", "[DirtSpy] Last game mode: CREATIVE"), lines.subList(5, 13));
        // The alt count leaves out the player being looked up; only builder02 shares the address.
        assertEquals(List.of("[DirtSpy] Last quit: never", "[DirtSpy] Total playtime (seconds): 0",
                "[DirtSpy] Alts on last IP: 1", "[DirtSpy] Alts: builder02", "[DirtSpy] Online: true"), lines.subList(14, 19));
    }

    @Test
    void altsShareTheLastIpSortedByName() {
        server.console("join zed 127.0.0.5");
        server.console("join builder 127.0.0.5");
        server.console("join Alpha 127.0.0.5");
        server.console("join loner 127.0.0.6");

        // The looked-up player zed is left out, as is loner on another address, and the two
        // remaining names come out sorted.
        assertEquals("[DirtSpy] Alts: Alpha, builder", command("dirtspy zed").get(17));
        assertEquals(List.of("[DirtSpy] Alts on last IP: 0", "[DirtSpy] Alts: none"), command("dirtspy loner").subList(16, 18));
    }

    @Test
    void cachedPlayersGetARecordAndUnknownNamesAreNotFound() throws Exception {
        configure("settings.save-on-disable", false);
        server.console("join Ghost 127.0.0.5");
        server.console("join Shade 127.0.0.5");
        restart();

        assertNull(record("Ghost"));
        // Looking up Shade first creates a second record from the cache. Ghost still shows 0 alts,
        // so cache-made records do not count each other as alts.
        command("dirtspy shade");
        List<String> lines = command("dirtspy ghost");
        assertEquals("[DirtSpy] Name: Ghost", lines.get(1));
        assertEquals("[DirtSpy] Joins: 0", lines.get(5));
        assertEquals("[DirtSpy] Alts on last IP: 0", lines.get(16));
        // The lookup leaves a stored record behind, with its name taken from the cache.
        assertEquals("Ghost", record("Ghost").getName());
        assertEquals(List.of("[DirtSpy] No data found for that player."), command("dirtspy nobody"));
    }

    @Test
    void wrongArgumentCountGivesUsage() {
        List<String> usage = List.of("[DirtSpy] Usage: /dirtspy <player|reload>");
        assertEquals(usage, command("dirtspy"));
        assertEquals(usage, command("dirtspy Miner01 extra"));
    }

    @Test
    void eachPermissionIsChecked() {
        server.console("join Miner01 127.0.0.5");
        // Each sender lacks exactly one of the three permissions.
        Sender noUse = new Sender(Set.of("dirtspy.view", "dirtspy.reload"));
        Sender noView = new Sender(Set.of("dirtspy.use", "dirtspy.reload"));
        Sender noReload = new Sender(Set.of("dirtspy.use", "dirtspy.view"));
        server.dispatchCommand(noUse, "dirtspy Miner01");
        server.dispatchCommand(noView, "dirtspy Miner01");
        server.dispatchCommand(noReload, "dirtspy reload");

        // Only the reply for a missing dirtspy.use has no [DirtSpy] prefix, unlike the other two.
        assertEquals(List.of("You do not have permission to do that."), noUse.messages);
        assertEquals(List.of("[DirtSpy] You do not have permission to do that."), noView.messages);
        assertEquals(List.of("[DirtSpy] You do not have permission to do that."), noReload.messages);
    }

    @Test
    void reloadRereadsConfigAndRestartsTheTimer() throws Exception {
        configure("messages.header", "Report on %player%");
        configure("settings.save-interval-seconds", 1);
        assertEquals(List.of("[DirtSpy] Config reloaded."), command("dirtspy reload"));

        server.console("join Miner01 127.0.0.5");
        assertEquals("[DirtSpy] Report on Miner01", command("dirtspy Miner01").get(0));
        // Twenty ticks are one second, which is the interval just configured, so the restarted
        // timer must have saved once.
        for (int tick = 0; tick < 20; tick++) {
            server.tick();
        }
        assertTrue(dataFile("players.yml").length() > 0);
    }

    @Test
    void completesReloadAndOnlineNames() {
        server.console("join Miner01 127.0.0.5");
        server.console("join builder02 127.0.0.5");

        // An empty argument offers "reload" first, then online names in join order. Matching on a
        // prefix ignores case.
        assertEquals(List.of("reload", "Miner01", "builder02"), server.tabComplete(Server.CONSOLE, "dirtspy "));
        assertEquals(List.of("Miner01"), server.tabComplete(Server.CONSOLE, "dirtspy mI"));
        assertEquals(List.of("reload"), server.tabComplete(Server.CONSOLE, "dirtspy RE"));
    }
}
