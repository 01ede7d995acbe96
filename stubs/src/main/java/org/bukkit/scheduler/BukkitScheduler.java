// Stand-in (stubs/) for the Paper server API, written from DirtGuilds' own calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    /**
     * Nothing to cancel: DirtGuilds schedules no tasks, so the stand-in runs none.
     */
    public void cancelTasks(JavaPlugin plugin) {
    }
}
