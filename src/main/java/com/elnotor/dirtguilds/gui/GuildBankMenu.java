/*
 * Builds and opens a guild bank chest view for one player with four items: deposit and withdraw
 * buttons, a balance display and a back button. Each item is made by createItem from a material, a
 * display name and lore lines written with colour tags. Title and size come from the plugin config
 * under gui.bank, with fallbacks, and nothing in this class reacts to clicks.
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

public class GuildBankMenu {
    /**
     * Groups thousands and always shows two decimals, so a balance of 1234.5 is rendered as
     * 1,234.50 and zero as 0.00.
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0.00");

    private final DirtGuildsPlugin plugin;

    public GuildBankMenu(DirtGuildsPlugin plugin) {
        this.plugin = plugin;
    }

    public void open(Player player, Guild guild) {
        String title = plugin.getConfig().getString("gui.bank.title", "<gold>Guild Bank</gold>");
        // Bukkit requires a chest size that is a multiple of 9, and the back button at slot 22
        // needs at least 27 slots.
        int size = plugin.getConfig().getInt("gui.bank.size", 27);

        Inventory inventory = Bukkit.createInventory(null, size, MessageUtil.mm(title));

        inventory.setItem(11, createItem(Material.LIME_DYE, "<green>Deposit 100</green>",
                List.of("<gray>Click to deposit <green>100</green> into the guild bank.</gray>")));

        // The balance is read once when the menu opens, so the figure stays fixed while the menu
        // is open.
        inventory.setItem(13, createItem(Material.GOLD_INGOT, "<gold>Bank Balance</gold>",
                List.of("<gray>Current Balance:</gray> <green>" + DECIMAL_FORMAT.format(guild.getBankBalance()) + "</green>")));

        inventory.setItem(15, createItem(Material.RED_DYE, "<red>Withdraw 100</red>",
                List.of("<gray>Click to withdraw <red>100</red> from the guild bank.</gray>")));

        inventory.setItem(22, createItem(Material.ARROW, "<yellow>Back</yellow>",
                List.of("<gray>Return to the main guild menu.</gray>")));

        player.openInventory(inventory);
    }

    private ItemStack createItem(Material material, String name, List<String> loreLines) {
        ItemStack item = new ItemStack(material);
        // getItemMeta returns a copy, so edits only take effect once written back with
        // setItemMeta; the null check covers materials that carry no meta.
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
