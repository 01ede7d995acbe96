// Stand-in (stubs/) for the Paper server API, written from DirtGuilds' own calls.
package org.bukkit.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * Reads items written by BukkitObjectOutputStream.
 */
public class BukkitObjectInputStream extends ObjectInputStream {

    /**
     * Plain Java deserialization, unlike Bukkit, which also rebuilds ConfigurationSerializable
     * objects.
     */
    public BukkitObjectInputStream(InputStream input) throws IOException {
        super(input);
    }
}
