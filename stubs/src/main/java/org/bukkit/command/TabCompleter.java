// Stand-in (stubs/) for the Paper server API, written from DirtGuilds' own calls.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
