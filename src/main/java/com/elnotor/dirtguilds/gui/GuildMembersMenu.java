/*
 * Lists a guild's members as player heads in a chest view, sorted by name, with a back arrow in
 * the middle of the bottom row. Heads fill slots from 0 upward and stop before the bottom row, so
 * at most size minus 9 members are listed. Each head shows owner highlighting, online status and
 * rank. Title and size come from config under gui.members, with a default of 54.
 */
package com.elnotor.dirtguilds.gui;

import com.elnotor.dirtguilds.DirtGuildsPlugin;
import com.elnotor.dirtguilds.guild.Guild;
import com.elnotor.dirtguilds.util.MessageUtil;

import java.util.ArrayList;
import java.util.Comparator;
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
import org.bukkit.inventory.meta.SkullMeta;

public class GuildMembersMenu {
    private final DirtGuildsPlugin plugin;

    public GuildMembersMenu(DirtGuildsPlugin plugin) {
        this.plugin = plugin;
    }

    public void open(Player viewer, Guild guild) {
        String title = plugin.getConfig().getString("gui.members.title", "<gold>Guild Members</gold>");
        int size = plugin.getConfig().getInt("gui.members.size", 54);

        Inventory inventory = Bukkit.createInventory(null, size, MessageUtil.mm(title));

        // Copies the rank map's keys into a new list, so sorting leaves the guild's map untouched.
        List<UUID> members = new ArrayList<>(guild.getMemberRanks().keySet());
        // Sorting uses lower-cased names, so order ignores case; members that Bukkit has no name
        // for are keyed by their UUID string, which sorts among the names as plain text.
        members.sort(Comparator.comparing(uuid -> {
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
            String name = offlinePlayer.getName();
            return name == null ? uuid.toString() : name.toLowerCase();
        }));

        int slot = 0;
        for (UUID memberId : members) {
            // This check reserves the last row: with the default size of 54, heads go into slots 0
            // to 44, so at most 45 members appear and any beyond that are left out.
            if (slot >= size - 9) {
                break;
            }

            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(memberId);
            inventory.setItem(slot, createMemberHead(guild, offlinePlayer));
            slot++;
        }

        // size minus 5 is the centre of the last row, which is slot 49 for a size of 54 or slot 22
        // for a size of 27.
        inventory.setItem(size - 5, createBackItem());

        viewer.openInventory(inventory);
    }

    private ItemStack createMemberHead(Guild guild, OfflinePlayer offlinePlayer) {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        // A player head's meta is a SkullMeta, so the cast holds for this material.
        SkullMeta meta = (SkullMeta) item.getItemMeta();

        if (meta != null) {
            meta.setOwningPlayer(offlinePlayer);

            String playerName = offlinePlayer.getName() == null
                    ? offlinePlayer.getUniqueId().toString()
                    : offlinePlayer.getName();

            // The owner is shown in gold with an Owner suffix, and other members are shown in
            // yellow.
            boolean owner = offlinePlayer.getUniqueId().equals(guild.getOwner());
            boolean online = offlinePlayer.isOnline();
            String rank = guild.getRank(offlinePlayer.getUniqueId());

            meta.displayName(plugin.getMessageUtil().parse(
                    (owner ? "<gold>" : "<yellow>") + playerName + (owner ? " <gray>(Owner)</gray>" : "")
            ));

            List<Component> lore = new ArrayList<>();
            lore.add(plugin.getMessageUtil().parse("<gray>Status:</gray> " + (online ? "<green>Online</green>" : "<red>Offline</red>")));
            lore.add(plugin.getMessageUtil().parse("<gray>Rank:</gray> <yellow>" + rank + "</yellow>"));
            // The UUID line in the lore is how the click handler identifies which member was chosen,
            // so its format matters.
            lore.add(plugin.getMessageUtil().parse("<dark_gray>UUID:" + offlinePlayer.getUniqueId() + "</dark_gray>"));
            lore.add(plugin.getMessageUtil().parse("<gray>Click to manage member.</gray>"));

            meta.lore(lore);
            item.setItemMeta(meta);
        }

        return item;
    }

    private ItemStack createBackItem() {
        ItemStack item = new ItemStack(Material.ARROW);
        ItemMeta meta = item.getItemMeta();

        if (meta != null) {
            meta.displayName(plugin.getMessageUtil().parse("<yellow>Back</yellow>"));
            item.setItemMeta(meta);
        }

        return item;
    }
}
