package com.elnotor.dirtguilds.hook;

import com.elnotor.dirtguilds.DirtGuildsPlugin;

import net.milkbowl.vault.economy.Economy;

/**
 * Holds the Vault economy registered with the server, if there is one.
 */
public class EconomyHook {

    private final DirtGuildsPlugin plugin;
    private Economy economy;

    public EconomyHook(DirtGuildsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns whether an economy is registered with the server's services manager.
     */
    public boolean setup() {
        // load gives null when no economy is registered. The answer is fixed until setup runs
        // again, so a provider registered later goes unseen.
        economy = plugin.getServer().getServicesManager().load(Economy.class);
        return economy != null;
    }

    public boolean isAvailable() {
        return economy != null;
    }

    public Economy getEconomy() {
        return economy;
    }
}
