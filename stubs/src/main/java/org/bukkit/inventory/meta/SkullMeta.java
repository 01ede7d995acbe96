// Stand-in (stubs/) for the Paper server API, written from DirtGuilds' own calls.
package org.bukkit.inventory.meta;

import java.util.UUID;

import org.bukkit.OfflinePlayer;

/**
 * A player head's meta: whose head it is.
 */
public class SkullMeta extends ItemMeta {

    private static final long serialVersionUID = 1L;

    private UUID owningPlayer;

    /**
     * Null throws here, unlike Paper, which clears the owner.
     */
    public boolean setOwningPlayer(OfflinePlayer owner) {
        owningPlayer = owner.getUniqueId();
        return true;
    }
}
