// Stand-in (stubs/) for the Paper server API, written from DirtGuilds' own calls.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A player known by id and maybe by name, online or not.
 */
public class OfflinePlayer {

    private final UUID uuid;
    private final String name;

    /**
     * The id comes from the name, as on an offline-mode server, so it stays the same across
     * restarts.
     */
    public OfflinePlayer(String name) {
        this(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    public OfflinePlayer(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public boolean isOnline() {
        return Bukkit.getPlayer(uuid) != null;
    }
}
