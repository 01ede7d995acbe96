/*
 * Opens the top-level guild menu, whose layout depends on whether the viewing player belongs to a
 * guild, looked up through the guild manager by UUID. Players without a guild see two items that
 * only point at the create and accept commands. Members see seven items in slots 10 to 16 that
 * summarise the guild and show the two toggles. Every item is built by createItem from a material,
 * a name and colour-tagged lore lines, and this class itself reacts to no clicks.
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

public class GuildMainMenu {
    /**
     * Formats balances with grouping and two decimals, so 2500 becomes 2,500.00.
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0.00");

    private final DirtGuildsPlugin plugin;

    public GuildMainMenu(DirtGuildsPlugin plugin) {
        this.plugin = plugin;
    }

    public void open(Player player) {
        String title = plugin.getConfig().getString("gui.main.title", "<gold>DirtGuilds</gold>");
        int size = plugin.getConfig().getInt("gui.main.size", 27);

        // The inventory is created before the guild lookup, so both layouts share the same title
        // and size.
        Inventory inventory = Bukkit.createInventory(null, size, MessageUtil.mm(title));

        Guild guild = plugin.getGuildManager().getGuildByPlayer(player.getUniqueId());

        // A null result means the player is in no guild, so only the create and join hints are
        // placed, and slots 10, 12, 13, 14 and 16 stay empty.
        if (guild == null) {
            inventory.setItem(11, createItem(Material.EMERALD, "<green>Create Guild</green>",
                    List.of("<gray>Use:</gray> <white>/guild create <name></white>")));

            inventory.setItem(15, createItem(Material.WRITABLE_BOOK, "<yellow>Join Guild</yellow>",
                    List.of("<gray>Use:</gray> <white>/guild accept <guild></white>")));
        } else {
            // The owner's name is resolved through Bukkit's offline player record for the stored
            // owner UUID.
            inventory.setItem(10, createItem(Material.NAME_TAG, "<gold>Guild Info</gold>",
                    List.of(
                            "<gray>Name:</gray> <yellow>" + guild.getName() + "</yellow>",
                            "<gray>Prefix:</gray> <yellow>" + guild.getPrefix() + "</yellow>",
                            "<gray>Level:</gray> <yellow>" + guild.getLevel() + "</yellow>",
                            "<gray>Owner:</gray> <yellow>" + Bukkit.getOfflinePlayer(guild.getOwner()).getName() + "</yellow>"
                    )));

            inventory.setItem(11, createItem(Material.CHEST, "<gold>Guild Bank</gold>",
                    List.of(
                            "<gray>Balance:</gray> <green>" + DECIMAL_FORMAT.format(guild.getBankBalance()) + "</green>",
                            "<gray>Click to open bank menu.</gray>"
                    )));

            // The slot count is the length of the guild's vault contents array, the same figure
            // the levels menu shows.
            inventory.setItem(12, createItem(Material.BARREL, "<gold>Guild Vault</gold>",
                    List.of(
                            "<gray>Slots:</gray> <yellow>" + guild.getVaultContents().length + "</yellow>",
                            "<gray>Click to open guild vault.</gray>"
                    )));

            inventory.setItem(13, createItem(Material.EXPERIENCE_BOTTLE, "<gold>Guild Levels</gold>",
                    List.of(
                            "<gray>Current Level:</gray> <yellow>" + guild.getLevel() + "</yellow>",
                            "<gray>Click to view upgrades.</gray>"
                    )));

            // Click handling goes by each item's material, not by its slot.
            inventory.setItem(14, createItem(Material.IRON_SWORD, "<gold>Friendly Fire</gold>",
                    List.of(
                            guild.isFriendlyFire() ? "<green>Enabled</green>" : "<red>Disabled</red>",
                            "<gray>Click to toggle</gray>"
                    )));

            // The member count is the number of entries in the guild's rank map.
            inventory.setItem(15, createItem(Material.PLAYER_HEAD, "<gold>Members</gold>",
                    List.of(
                            "<gray>Members:</gray> <yellow>" + guild.getMemberRanks().size() + "</yellow>",
                            "<gray>Click to view members</gray>"
                    )));

            // Friendly fire is read from the guild, but the chat toggle is looked up per player
            // through the guild manager, so two members can see different states.
            inventory.setItem(16, createItem(Material.PAPER, "<gold>Guild Chat</gold>",
                    List.of(
                            plugin.getGuildManager().isGuildChatEnabled(player.getUniqueId())
                                    ? "<green>Enabled</green>"
                                    : "<red>Disabled</red>",
                            "<gray>Click to toggle guild chat</gray>"
                    )));
        }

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
