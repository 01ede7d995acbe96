// Stand-in (stubs/) for the Paper server API, written from DirtGuilds' own calls.
package org.bukkit.entity;

/**
 * Something in the world that can deal or take damage.
 */
public interface Entity {
}
