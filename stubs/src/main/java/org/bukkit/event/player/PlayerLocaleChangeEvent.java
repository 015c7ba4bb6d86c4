// Stand-in for the Paper API: only what DirtSpy calls.
package org.bukkit.event.player;

import java.util.Locale;

import org.bukkit.entity.Player;

public class PlayerLocaleChangeEvent extends PlayerEvent {
    private final Locale locale;

    public PlayerLocaleChangeEvent(Player player, Locale locale) {
        super(player);
        this.locale = locale;
    }

    public Locale locale() {
        return locale;
    }
}
