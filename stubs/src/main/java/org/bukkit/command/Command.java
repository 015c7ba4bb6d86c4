// Stand-in for the Paper API: DirtSpy calls none of its members.
package org.bukkit.command;

public abstract class Command {
}
