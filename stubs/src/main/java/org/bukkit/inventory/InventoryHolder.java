// Stand-in (stubs/) for the Paper server API, written from DirtGuilds' own calls.
package org.bukkit.inventory;

/**
 * What an inventory may belong to.
 */
public interface InventoryHolder {
}
