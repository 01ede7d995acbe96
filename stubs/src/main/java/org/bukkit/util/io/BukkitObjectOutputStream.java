// Stand-in (stubs/) for the Paper server API, written from DirtGuilds' own calls.
package org.bukkit.util.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Writes items with Java serialization.
 */
public class BukkitObjectOutputStream extends ObjectOutputStream {

    /**
     * Plain Java serialization, unlike Bukkit, which writes ConfigurationSerializable objects as
     * maps.
     */
    public BukkitObjectOutputStream(OutputStream output) throws IOException {
        super(output);
    }
}
