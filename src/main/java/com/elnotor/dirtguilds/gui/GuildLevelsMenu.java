/*
 * Shows a guild's level progress in a chest view: the current level and vault slot count, then
 * either an upgrade offer for the next level or a max-level marker, plus a back button. The level
 * ceiling, the next cost and the next vault size come from the plugin's guild manager. Title and
 * size come from config under gui.levels, and every item is built by createItem from colour-tagged
 * text.
 */
package com.elnotor.dirtguilds.gui;

import com.elnotor.dirtguilds.DirtGuildsPlugin;
import com.elnotor.dirtguilds.guild.Guild;
import com.elnotor.dirtguilds.util.MessageUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GuildLevelsMenu {
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0.00");

    private final DirtGuildsPlugin plugin;

    public GuildLevelsMenu(DirtGuildsPlugin plugin) {
        this.plugin = plugin;
    }

    public void open(Player player, Guild guild) {
        String title = plugin.getConfig().getString("gui.levels.title", "<gold>Guild Levels</gold>");
        int size = plugin.getConfig().getInt("gui.levels.size", 27);

        Inventory inventory = Bukkit.createInventory(null, size, MessageUtil.mm(title));

        int currentLevel = guild.getLevel();
        int maxLevel = plugin.getGuildManager().getMaxConfiguredLevel();
        double nextCost = plugin.getGuildManager().getNextLevelCost(guild);

        // The vault slot count is the length of the guild's stored vault contents array, not a
        // figure from the level table.
        inventory.setItem(11, createItem(Material.EXPERIENCE_BOTTLE, "<gold>Current Level</gold>",
                List.of(
                        "<gray>Level:</gray> <yellow>" + currentLevel + "</yellow>",
                        "<gray>Vault Slots:</gray> <yellow>" + guild.getVaultContents().length + "</yellow>"
                )));

        // Either condition shows the barrier: reaching the configured maximum, or a negative cost,
        // which the code treats as having no next level. For example, a level 3 guild with a
        // maximum of 3 gets the barrier, while a level 2 guild with a maximum of 5 and a cost of
        // 1500 gets the emerald offering level 3 at 1,500.00.
        if (currentLevel >= maxLevel || nextCost < 0) {
            inventory.setItem(13, createItem(Material.BARRIER, "<red>Max Level</red>",
                    List.of("<gray>Your guild is already max level.</gray>")));
        } else {
            // Looked up only in this branch, so no vault size is ever requested for a level beyond
            // the ceiling.
            int nextVaultSlots = plugin.getGuildManager().getVaultSizeForLevel(currentLevel + 1);

            inventory.setItem(13, createItem(Material.EMERALD, "<green>Upgrade Guild</green>",
                    List.of(
                            "<gray>Next Level:</gray> <yellow>" + (currentLevel + 1) + "</yellow>",
                            "<gray>Cost:</gray> <green>" + DECIMAL_FORMAT.format(nextCost) + "</green>",
                            "<gray>Vault Slots:</gray> <yellow>" + nextVaultSlots + "</yellow>",
                            "<gray>Click to upgrade</gray>"
                    )));
        }

        inventory.setItem(22, createItem(Material.ARROW, "<yellow>Back</yellow>",
                List.of("<gray>Return to the main menu.</gray>")));

        player.openInventory(inventory);
    }

    private ItemStack createItem(Material material, String name, List<String> loreLines) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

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
