/*
 * Opens a chest view of actions that one guild member can take on another member, identified by
 * UUID: teleport, view inventory, cycle rank and kick, plus a back button at slot 22. The target's
 * name and current rank are read once when the menu opens and written into the lore, so they do
 * not update while the menu stays open. Title and size come from config under gui.member-manage.
 */
package com.elnotor.dirtguilds.gui;

import com.elnotor.dirtguilds.DirtGuildsPlugin;
import com.elnotor.dirtguilds.guild.Guild;
import com.elnotor.dirtguilds.util.MessageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GuildMemberManageMenu {
    private final DirtGuildsPlugin plugin;

    public GuildMemberManageMenu(DirtGuildsPlugin plugin) {
        this.plugin = plugin;
    }

    public void open(Player viewer, Guild guild, UUID targetUuid) {
        String title = plugin.getConfig().getString("gui.member-manage.title", "<gold>Manage Member</gold>");
        int size = plugin.getConfig().getInt("gui.member-manage.size", 27);

        // The size must be a multiple of 9 and at least 27 so that slot 22 exists.
        Inventory inventory = Bukkit.createInventory(null, size, MessageUtil.mm(title));

        OfflinePlayer target = Bukkit.getOfflinePlayer(targetUuid);
        // Bukkit may have no name for a player it has never seen, so the UUID string is shown
        // instead.
        String name = target.getName() == null ? targetUuid.toString() : target.getName();
        // The rank comes from the guild's own record for this UUID and appears as plain text in
        // the cycle item.
        String rank = guild.getRank(targetUuid);

        inventory.setItem(10, createItem(Material.ENDER_PEARL, "<green>Teleport</green>",
                List.of("<gray>Teleport to:</gray> <yellow>" + name + "</yellow>")));

        inventory.setItem(12, createItem(Material.CHEST, "<gold>View Inventory</gold>",
                List.of("<gray>Open inventory of:</gray> <yellow>" + name + "</yellow>")));

        // The click handler goes by each item's material, not by its slot.
        inventory.setItem(14, createItem(Material.NAME_TAG, "<yellow>Cycle Rank</yellow>",
                List.of(
                        "<gray>Current Rank:</gray> <yellow>" + rank + "</yellow>",
                        "<gray>Click to cycle rank.</gray>"
                )));

        inventory.setItem(16, createItem(Material.BARRIER, "<red>Kick Member</red>",
                List.of("<gray>Remove:</gray> <yellow>" + name + "</yellow>")));

        inventory.setItem(22, createItem(Material.ARROW, "<yellow>Back</yellow>",
                List.of("<gray>Return to members menu.</gray>")));

        viewer.openInventory(inventory);
    }

    /**
     * Same item builder as the other menus.
     */
    private ItemStack createItem(Material material, String name, List<String> loreLines) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        // The edited meta is a copy and only applies once set back on the item; an item whose
        // material has no meta keeps its default name and no lore.
        if (meta != null) {
            meta.displayName(plugin.getMessageUtil().parse(name));

            List<Component> lore = new ArrayList<>();
            for (String line : loreLines) {
                lore.add(plugin.getMessageUtil().parse(line));
            }
            meta.lore(lore);

            item.setItemMeta(meta);
        }

        return item;
    }
}
