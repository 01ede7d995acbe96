// Stand-in (stubs/) for the Paper server API, written from DirtGuilds' own calls.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {

    void sendMessage(Component message);

    boolean hasPermission(String permission);
}
