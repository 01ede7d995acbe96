// Stand-in (stubs/) for the Paper server API, written from DirtGuilds' own calls.
package org.bukkit;

/**
 * The materials DirtGuilds names, and air.
 */
public enum Material {
    AIR,
    ARROW,
    BARREL,
    BARRIER,
    CHEST,
    EMERALD,
    ENDER_PEARL,
    EXPERIENCE_BOTTLE,
    GOLD_INGOT,
    IRON_SWORD,
    LIME_DYE,
    NAME_TAG,
    PAPER,
    PLAYER_HEAD,
    RED_DYE,
    WRITABLE_BOOK;

    public boolean isAir() {
        return this == AIR;
    }
}
