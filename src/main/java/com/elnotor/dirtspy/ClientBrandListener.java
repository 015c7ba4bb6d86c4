/*
 * Records the client brand that a player's client announces on the brand plugin channel. Each
 * incoming message is filtered by channel and by a config flag. It is then decoded as a
 * length-prefixed UTF-8 string, falling back to decoding the whole buffer, and cleaned. The result
 * is stored on the player's record from the shared data manager, together with the player's
 * current name and a fresh last-seen time.
 */
package com.elnotor.dirtspy;

import java.nio.charset.StandardCharsets;

import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class ClientBrandListener implements PluginMessageListener {
    private final DirtSpyPlugin plugin;

    public ClientBrandListener(DirtSpyPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onPluginMessageReceived(String channel, Player player, byte[] message) {
        if (player == null || message == null) return;

        if (!"minecraft:brand".equals(channel)) return;
        // The flag defaults to true, so a config without the key still tracks brands.
        if (!plugin.getConfig().getBoolean("settings.track-client-brand", true)) return;

        String brand = decodeBrand(message);
        PlayerRecord record = plugin.getPlayerDataManager().getOrCreate(player.getUniqueId());
        record.setName(player.getName());
        record.setClientBrand(brand);
        record.setLastSeen(System.currentTimeMillis());
    }

    // The brand payload is a VarInt length-prefixed UTF-8 string; fall back to decoding the whole buffer.
    private String decodeBrand(byte[] data) {
        // Any failure, whether a null from readVarInt, a bad range or an exception, falls through
        // to the whole-buffer fallback, so the method always returns a sanitized string.
        try {
            VarIntResult lengthResult = readVarInt(data, 0);
            if (lengthResult == null) {
                return sanitize(fallbackDecode(data));
            }

            int length = lengthResult.value;
            int start = lengthResult.nextIndex;

            // Guards the String constructor against reading past the buffer. For a 5-byte buffer
            // whose leading VarInt reads 10, start is 1 and 1 + 10 > 5, so the whole buffer is
            // decoded instead.
            if (length < 0 || start < 0 || start + length > data.length) {
                return sanitize(fallbackDecode(data));
            }

            String raw = new String(data, start, length, StandardCharsets.UTF_8);
            return sanitize(raw);
        } catch (Throwable ignored) {
            return sanitize(fallbackDecode(data));
        }
    }

    private String fallbackDecode(byte[] data) {
        try {
            return new String(data, StandardCharsets.UTF_8);
        } catch (Throwable ignored) {
            return "unknown";
        }
    }

    private String sanitize(String value) {
        if (value == null) return "unknown";
        // Strips NUL and other control characters and trims the ends. An empty result becomes
        // "unknown", and anything longer is cut to its first 64 characters, so a stored brand
        // never exceeds 64.
        String cleaned = value.replace("\0", "")
                .replaceAll("\\p{Cntrl}", "")
                .trim();

        if (cleaned.isEmpty()) return "unknown";

        if (cleaned.length() > 64) {
            cleaned = cleaned.substring(0, 64);
        }

        return cleaned;
    }

    /**
     * Reads a base-128 integer, low group first. Each byte adds its low 7 bits at bit position
     * 7*size, and a byte with the high bit clear ends the value. For bytes 0x8F 0x01 the value is
     * 15 | (1 << 7) = 143 and nextIndex is offset + 2. It returns null when the buffer ends first
     * or the value runs past five bytes.
     */
    private VarIntResult readVarInt(byte[] data, int offset) {
        int value = 0;
        int size = 0;

        while (true) {
            if (offset + size >= data.length) {
                return null;
            }

            byte current = data[offset + size];
            int segment = (current & 0x7F);
            value |= (segment << (7 * size));

            size++;
            if (size > 5) {
                return null;
            }

            if ((current & 0x80) == 0) {
                break;
            }
        }

        return new VarIntResult(value, offset + size);
    }

    private static class VarIntResult {
        private final int value;
        private final int nextIndex;

        private VarIntResult(int value, int nextIndex) {
            this.value = value;
            this.nextIndex = nextIndex;
        }
    }
}
