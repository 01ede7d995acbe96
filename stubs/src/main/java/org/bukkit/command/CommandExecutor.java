// Stand-in (stubs/) for the Paper server API, written from DirtGuilds' own calls.
package org.bukkit.command;

public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
