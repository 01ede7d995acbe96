/*
 * Opens the guild vault as a chest inventory held by the player, sized to the guild's stored vault
 * contents and filled slot by slot from that array.
 */
package com.elnotor.dirtguilds.gui;

import com.elnotor.dirtguilds.DirtGuildsPlugin;
import com.elnotor.dirtguilds.guild.Guild;
import com.elnotor.dirtguilds.util.MessageUtil;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class GuildVaultMenu {
    private final DirtGuildsPlugin plugin;

    public GuildVaultMenu(DirtGuildsPlugin plugin) {
        this.plugin = plugin;
    }

    public void open(Player player, Guild guild) {
        String title = plugin.getConfig().getString("gui.vault.title", "<gold>Guild Vault</gold>");
        // The contents length sets the chest size, so it must be a multiple of 9 for Bukkit to
        // accept it.
        int size = guild.getVaultContents().length;

        Inventory inventory = Bukkit.createInventory(player, size, MessageUtil.mm(title));

        ItemStack[] contents = guild.getVaultContents();
        for (int i = 0; i < Math.min(size, contents.length); i++) {
            inventory.setItem(i, contents[i]);
        }

        player.openInventory(inventory);
    }
}
