// Stand-in (stubs/) for the Paper server API, written from DirtGuilds' own calls.
package org.bukkit.event;

public interface Listener {
}
