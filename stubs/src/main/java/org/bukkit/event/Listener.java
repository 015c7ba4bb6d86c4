// Stand-in for the Paper API: only what DirtSpy calls.
package org.bukkit.event;

public interface Listener {
}
