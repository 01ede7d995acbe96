// Stand-in (stubs/) for the Paper server API, written from DirtGuilds' own calls.
package org.bukkit;

/**
 * A point in the one world of the stand-in server.
 */
public record Location(double x, double y, double z) {
}
