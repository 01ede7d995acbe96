// Stand-in (stubs/) for the Paper server API, written from DirtGuilds' own calls.
package org.bukkit.inventory;

import java.io.Serializable;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * One item; its meta is made on first use, skull meta for a player head.
 */
public class ItemStack implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    public ItemMeta getItemMeta() {
        if (meta == null) {
            meta = type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
        }
        // This returns the stored meta itself, so edits stick without setItemMeta, while Bukkit
        // returns a copy.
        return meta;
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta;
        return true;
    }

    /**
     * The material, then the display name and lore lines when there are any.
     */
    @Override
    public String toString() {
        return meta == null ? type.name() : type + meta.toString();
    }
}
