/*
 * Bukkit plugin entry point that builds its shared services in dependency order on enable, then
 * wires one command and three event listeners to them, and tears the services down on disable. The
 * getters return these services; each is null until onEnable assigns it.
 */
package com.elnotor.dirtguilds;

import com.elnotor.dirtguilds.command.DirtGuildsCommand;
import com.elnotor.dirtguilds.data.DatabaseManager;
import com.elnotor.dirtguilds.guild.GuildManager;
import com.elnotor.dirtguilds.hook.EconomyHook;
import com.elnotor.dirtguilds.listener.ChatListener;
import com.elnotor.dirtguilds.listener.GuiListener;
import com.elnotor.dirtguilds.listener.GuildFriendlyFireListener;
import com.elnotor.dirtguilds.util.MessageUtil;

import org.bukkit.plugin.java.JavaPlugin;

public class DirtGuildsPlugin extends JavaPlugin {

    private DatabaseManager databaseManager;
    private GuildManager guildManager;
    private MessageUtil messageUtil;
    private EconomyHook economyHook;

    @Override
    public void onEnable() {
        // Copies the bundled config.yml into the data folder only if no file exists there yet.
        saveDefaultConfig();

        this.messageUtil = new MessageUtil(this);
        this.economyHook = new EconomyHook(this);

        // The setup result only picks which log line is written; enabling continues either way.
        boolean economyEnabled = economyHook.setup();
        if (economyEnabled) {
            getLogger().info("Vault economy hooked successfully.");
        } else {
            getLogger().warning("Vault economy not found. Guild bank will run in internal-only mode.");
        }

        this.databaseManager = new DatabaseManager(this);
        this.databaseManager.initialize();

        // Built after initialize so the manager gets a ready DatabaseManager before loadAll runs.
        this.guildManager = new GuildManager(this, databaseManager);
        this.guildManager.loadAll();

        DirtGuildsCommand command = new DirtGuildsCommand(this);
        // getCommand returns null if plugin.yml does not declare the command, so this guard skips
        // the wiring instead of throwing.
        if (getCommand("dirtguilds") != null) {
            getCommand("dirtguilds").setExecutor(command);
            getCommand("dirtguilds").setTabCompleter(command);
        }

        getServer().getPluginManager().registerEvents(new GuiListener(this), this);
        getServer().getPluginManager().registerEvents(new ChatListener(this), this);
        getServer().getPluginManager().registerEvents(new GuildFriendlyFireListener(this), this);

        getLogger().info("DirtGuilds enabled.");
    }

    @Override
    public void onDisable() {
        // Tasks are cancelled first so none of this plugin's tasks run after the guild manager
        // shuts down and the database closes.
        getServer().getScheduler().cancelTasks(this);
        // These null checks cover a disable that follows an enable which failed before these
        // fields were set.
        if (guildManager != null) {
            guildManager.shutdown();
        }
        if (databaseManager != null) {
            databaseManager.close();
        }
        getLogger().info("DirtGuilds disabled.");
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public GuildManager getGuildManager() {
        return guildManager;
    }

    public MessageUtil getMessageUtil() {
        return messageUtil;
    }

    public EconomyHook getEconomyHook() {
        return economyHook;
    }
}
