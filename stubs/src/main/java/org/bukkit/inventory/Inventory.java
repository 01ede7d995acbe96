// Stand-in (stubs/) for the Paper server API, written from DirtGuilds' own calls.
package org.bukkit.inventory;

import java.util.Arrays;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;

/**
 * A fixed number of item slots under a title; an empty slot holds null.
 */
public class Inventory {

    private final ItemStack[] items;
    private final Component title;

    public Inventory(int size, Component title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    Component title() {
        return title;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    public ItemStack[] getContents() {
        return items.clone();
    }

    public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) {
            throw new IllegalArgumentException("Only " + items.length + " slots for " + contents.length + " items");
        }
        Arrays.fill(items, null);
        System.arraycopy(contents, 0, items, 0, contents.length);
    }

    /**
     * The first slot holding that material, or -1.
     */
    public int first(Material material) {
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null && items[slot].getType() == material) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * The first empty slot, or -1.
     */
    public int firstEmpty() {
        return Arrays.asList(items).indexOf(null);
    }
}
