// Stand-in (stubs/) for the Paper server API, written from DirtGuilds' own calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * A click on one slot of an open inventory.
 */
public class InventoryClickEvent extends Event {

    private final InventoryView view;
    private final int slot;

    public InventoryClickEvent(InventoryView view, int slot) {
        this.view = view;
        this.slot = slot;
    }

    public Entity getWhoClicked() {
        return view.getPlayer();
    }

    public InventoryView getView() {
        return view;
    }

    public ItemStack getCurrentItem() {
        // This always reads the top inventory, while in Bukkit the clicked slot may be in the
        // player's own inventory.
        return view.getTopInventory().getItem(slot);
    }
}
