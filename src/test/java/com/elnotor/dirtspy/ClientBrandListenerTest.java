/*
 * Tests that brand payloads on minecraft:brand end up in the player's record. The console's brand
 * line supplies well-formed payloads, and raw bytes sent straight to the messenger supply bad
 * length prefixes and control characters. Payloads on another channel, and brands sent while
 * track-client-brand is off, must leave the stored brand unchanged.
 */
package com.elnotor.dirtspy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ClientBrandListenerTest extends ServerTestBase {
    private Player player;

    @BeforeEach
    void join() {
        server.console("join Miner01 127.0.0.5");
        player = server.getPlayer("Miner01");
    }

    /**
     * Skips the console's encoder, so malformed length prefixes reach the listener exactly as
     * written.
     */
    private String brandAfter(String channel, byte[] message) {
        server.getMessenger().dispatchIncomingMessage(player, channel, message);
        return record("Miner01").getClientBrand();
    }

    @Test
    void brandIsRecorded() {
        server.console("brand Miner01 vanilla");
        assertEquals("vanilla", record("Miner01").getClientBrand());
    }

    @Test
    void brandIsDecodedCleanedAndCapped() {
        // 100 is the printable byte 'd', so a prefix left in would show.
        byte[] longBrand = ("d" + "a".repeat(100)).getBytes(StandardCharsets.US_ASCII);
        // Read as a length, 'd' covers exactly the 100 'a's, so only the 64-character cap can
        // shorten the result.
        assertEquals("a".repeat(64), brandAfter("minecraft:brand", longBrand));

        // A length past the end falls back to the whole buffer, control characters removed.
        byte[] shortBrand = {0x10, 'f', 'o', 0x01, 'r', 'g', 'e'};
        assertEquals("forge", brandAfter("minecraft:brand", shortBrand));
    }

    @Test
    void otherChannelsAndTrackingTurnedOffAreIgnored() throws Exception {
        server.console("brand Miner01 vanilla");
        // Binding the listener to a second channel checks that it tests the channel name itself
        // rather than relying on registration.
        server.getMessenger().registerIncomingPluginChannel(plugin, "other:brand",
                new ClientBrandListener(plugin));
        assertEquals("vanilla", brandAfter("other:brand", new byte[] {5, 'f', 'o', 'r', 'g', 'e'}));

        configure("settings.track-client-brand", false);
        server.console("brand Miner01 forge");
        assertEquals("vanilla", record("Miner01").getClientBrand());
    }
}
