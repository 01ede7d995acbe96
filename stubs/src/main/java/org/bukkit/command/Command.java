// Stand-in (stubs/) for the Paper server API, written from DirtGuilds' own calls.
package org.bukkit.command;

import java.util.List;

/**
 * A command declared in plugin.yml; the plug-in sets who runs and completes it.
 */
public class Command {

    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // An unset completer gives nothing here, while Bukkit falls back to online player names.
        return tabCompleter == null ? List.of() : tabCompleter.onTabComplete(sender, this, alias, args);
    }
}
