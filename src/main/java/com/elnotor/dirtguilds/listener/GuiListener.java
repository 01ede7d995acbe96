/*
 * Routes clicks in the plugin's chest menus and saves the guild vault when it is closed. Each
 * event's view title is flattened to plain text and compared with the configured menu titles,
 * which are read from config again on every event, to pick a handler. Most handlers cancel the
 * click so menu items cannot be taken, then act on the clicked item's material by opening another
 * menu, running a /guild command as the player, or calling the guild manager. The members menu and
 * the manage-member menu share state through selectedMemberTargets, so a member must be picked in
 * the members menu before the manage menu's buttons act on them.
 */
package com.elnotor.dirtguilds.listener;

import com.elnotor.dirtguilds.DirtGuildsPlugin;
import com.elnotor.dirtguilds.gui.GuildBankMenu;
import com.elnotor.dirtguilds.gui.GuildLevelsMenu;
import com.elnotor.dirtguilds.gui.GuildMainMenu;
import com.elnotor.dirtguilds.gui.GuildMemberManageMenu;
import com.elnotor.dirtguilds.gui.GuildMembersMenu;
import com.elnotor.dirtguilds.gui.GuildVaultMenu;
import com.elnotor.dirtguilds.guild.Guild;
import com.elnotor.dirtguilds.util.MessageUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.meta.ItemMeta;

public class GuiListener implements Listener {

    private final DirtGuildsPlugin plugin;
    /**
     * Used to reduce both view titles and lore lines to plain text, which drops colours and
     * formatting before they are compared.
     */
    private final PlainTextComponentSerializer plainText;
    /**
     * Maps each viewer's UUID to the member they last picked in the members menu; it is set on a
     * head click, read by the manage menu, and removed after a kick.
     */
    private final Map<UUID, UUID> selectedMemberTargets;

    public GuiListener(DirtGuildsPlugin plugin) {
        this.plugin = plugin;
        this.plainText = PlainTextComponentSerializer.plainText();
        this.selectedMemberTargets = new HashMap<>();
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Clicks by anything other than a player are ignored.
        if (!(event.getWhoClicked() instanceof Player player)) return;
        String openedTitle = plainText.serialize(event.getView().title());

        String mainTitle = title("gui.main.title", "<gold>DirtGuilds</gold>");
        String membersTitle = title("gui.members.title", "<gold>Guild Members</gold>");
        String memberManageTitle = title("gui.member-manage.title", "<gold>Manage Member</gold>");
        String bankTitle = title("gui.bank.title", "<gold>Guild Bank</gold>");
        String vaultTitle = title("gui.vault.title", "<gold>Guild Vault</gold>");
        String levelsTitle = title("gui.levels.title", "<gold>Guild Levels</gold>");

        // The checks run in this order and the first equal title wins, so two menus whose titles
        // flatten to the same text are both handled as the earlier one; e.g. "<gold>Guild
        // Bank</gold>" and "<red>Guild Bank</red>" both become "Guild Bank".
        if (openedTitle.equals(mainTitle)) {
            handleMainMenuClick(event, player);
            return;
        }

        if (openedTitle.equals(membersTitle)) {
            handleMembersMenuClick(event, player);
            return;
        }

        if (openedTitle.equals(memberManageTitle)) {
            handleMemberManageMenuClick(event, player);
            return;
        }

        if (openedTitle.equals(bankTitle)) {
            handleBankMenuClick(event, player);
            return;
        }

        // The vault handler leaves the click uncancelled; the vault contents are persisted on
        // close instead.
        if (openedTitle.equals(vaultTitle)) {
            handleVaultMenuClick(event);
            return;
        }

        if (openedTitle.equals(levelsTitle)) {
            handleLevelsMenuClick(event, player);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;

        String openedTitle = plainText.serialize(event.getView().title());
        String vaultTitle = title("gui.vault.title", "<gold>Guild Vault</gold>");
        // Only closing a view titled as the vault triggers a save.
        if (!openedTitle.equals(vaultTitle)) return;

        // The vault saved belongs to the closing player's current guild, found by UUID, not to
        // anything stored in the inventory; a player with no guild saves nothing.
        Guild guild = plugin.getGuildManager().getGuildByPlayer(player.getUniqueId());
        if (guild == null) return;

        plugin.getGuildManager().saveVaultFromInventory(guild, event.getInventory());
    }

    private void handleMainMenuClick(InventoryClickEvent event, Player player) {
        // Cancelled before anything else so the button item stays in the menu even when the click
        // does nothing.
        event.setCancelled(true);
        if (event.getCurrentItem() == null || event.getCurrentItem().getType().isAir()) return;

        // May be null; the two hint buttons below work without a guild, while every other button
        // does nothing for a player without a guild.
        Guild guild = plugin.getGuildManager().getGuildByPlayer(player.getUniqueId());

        switch (event.getCurrentItem().getType()) {
            case EMERALD -> plugin.getMessageUtil().sendRaw(player, "<yellow>Use /guild create <name></yellow>");
            case WRITABLE_BOOK -> plugin.getMessageUtil().sendRaw(player, "<yellow>Use /guild accept <guild></yellow>");
            case CHEST -> {
                if (guild != null) {
                    new GuildBankMenu(plugin).open(player, guild);
                }
            }
            case BARREL -> {
                if (guild != null) {
                    new GuildVaultMenu(plugin).open(player, guild);
                }
            }
            case EXPERIENCE_BOTTLE -> {
                if (guild != null) {
                    new GuildLevelsMenu(plugin).open(player, guild);
                }
            }
            // The chat and PvP toggles are handed to the /guild command, dispatched as the player
            // after the menu is closed.
            case PAPER -> {
                if (guild != null) {
                    player.closeInventory();
                    player.performCommand("guild chat");
                }
            }
            case PLAYER_HEAD -> {
                if (guild != null) {
                    new GuildMembersMenu(plugin).open(player, guild);
                }
            }
            case IRON_SWORD -> {
                if (guild != null) {
                    player.closeInventory();
                    player.performCommand("guild pvp");
                }
            }
            default -> {
            }
        }
    }

    private void handleMembersMenuClick(InventoryClickEvent event, Player player) {
        event.setCancelled(true);
        if (event.getCurrentItem() == null || event.getCurrentItem().getType().isAir()) return;

        Guild guild = plugin.getGuildManager().getGuildByPlayer(player.getUniqueId());
        // The player may have left or been removed from the guild while the menu was open, so the
        // menu is closed.
        if (guild == null) {
            player.closeInventory();
            return;
        }

        // The arrow is the back button to the main menu.
        if (event.getCurrentItem().getType() == Material.ARROW) {
            new GuildMainMenu(plugin).open(player);
            return;
        }

        if (event.getCurrentItem().getType() != Material.PLAYER_HEAD) return;

        // The clicked member is identified by a UUID line in the head's lore, not by the head's
        // owner or display name.
        UUID targetUuid = extractUuidFromItem(event.getCurrentItem().getItemMeta());
        // A missing UUID, or one no longer in this guild, ignores the click, so a stale menu
        // cannot select a former member.
        if (targetUuid == null || !guild.isMember(targetUuid)) return;

        // Remembered per viewer so that the manage menu, whose click events carry only the clicked
        // item, knows who it acts on.
        selectedMemberTargets.put(player.getUniqueId(), targetUuid);
        new GuildMemberManageMenu(plugin).open(player, guild, targetUuid);
    }

    private void handleMemberManageMenuClick(InventoryClickEvent event, Player player) {
        event.setCancelled(true);
        if (event.getCurrentItem() == null || event.getCurrentItem().getType().isAir()) return;

        Guild guild = plugin.getGuildManager().getGuildByPlayer(player.getUniqueId());
        if (guild == null) {
            player.closeInventory();
            return;
        }

        // If there is no remembered target, or the target has since left, the viewer is sent back
        // to the members list.
        UUID targetUuid = selectedMemberTargets.get(player.getUniqueId());
        if (targetUuid == null || !guild.isMember(targetUuid)) {
            new GuildMembersMenu(plugin).open(player, guild);
            return;
        }

        // Passes for the owner or anyone canManage accepts; it is checked before the switch, so
        // every button in this menu, the back arrow included, requires it.
        if (!guild.canManage(player.getUniqueId()) && !guild.getOwner().equals(player.getUniqueId())) {
            plugin.getMessageUtil().send(player, "messages.no-permission");
            return;
        }

        switch (event.getCurrentItem().getType()) {
            case ARROW -> new GuildMembersMenu(plugin).open(player, guild);
            case ENDER_PEARL -> {
                // Teleporting and viewing the inventory need the target online, since
                // Bukkit.getPlayer returns null for offline players.
                Player target = Bukkit.getPlayer(targetUuid);
                if (target == null) {
                    plugin.getMessageUtil().send(player, "messages.teleport-offline");
                    return;
                }
                player.teleport(target.getLocation());
                plugin.getMessageUtil().send(player, "messages.teleport-success", "%player%", target.getName());
            }
            case CHEST -> {
                Player target = Bukkit.getPlayer(targetUuid);
                if (target == null) {
                    plugin.getMessageUtil().send(player, "messages.teleport-offline");
                    return;
                }
                // A new 54-slot inventory with no holder, titled with the target's name, is filled
                // with the target's inventory contents and shown to the viewer.
                Inventory copy = Bukkit.createInventory(null, 54, MessageUtil.mm("<gold>Inventory: " + target.getName() + "</gold>"));
                copy.setContents(target.getInventory().getContents());
                player.openInventory(copy);
                plugin.getMessageUtil().send(player, "messages.inventory-opened", "%player%", target.getName());
            }
            case NAME_TAG -> {
                // The owner's rank is never cycled.
                if (targetUuid.equals(guild.getOwner())) return;
                // Ranks cycle MEMBER to MOD to ADMIN and back to MEMBER; the stored rank is
                // uppercased first and any unrecognised value becomes MEMBER, e.g. a stored "mod"
                // becomes "MOD" and is set to "ADMIN".
                String current = guild.getRank(targetUuid).toUpperCase();
                String next = switch (current) {
                    case "MEMBER" -> "MOD";
                    case "MOD" -> "ADMIN";
                    case "ADMIN" -> "MEMBER";
                    default -> "MEMBER";
                };
                plugin.getGuildManager().setMemberRank(guild, targetUuid, next);
                OfflinePlayer target = Bukkit.getOfflinePlayer(targetUuid);
                // An offline player whose name is unknown is shown by their UUID string.
                String name = target.getName() == null ? targetUuid.toString() : target.getName();
                plugin.getMessageUtil().send(player, "messages.rank-updated", "%player%", name, "%rank%", next);
                // Reopened so the buttons reflect the new rank.
                new GuildMemberManageMenu(plugin).open(player, guild, targetUuid);
            }
            case BARRIER -> {
                // The owner cannot be kicked from this menu.
                if (targetUuid.equals(guild.getOwner())) return;
                plugin.getGuildManager().removeMember(guild, targetUuid);
                // The selection is cleared because the target is no longer a member.
                selectedMemberTargets.remove(player.getUniqueId());
                new GuildMembersMenu(plugin).open(player, guild);
            }
            default -> {
            }
        }
    }

    private void handleBankMenuClick(InventoryClickEvent event, Player player) {
        event.setCancelled(true);
        if (event.getCurrentItem() == null || event.getCurrentItem().getType().isAir()) return;

        Guild guild = plugin.getGuildManager().getGuildByPlayer(player.getUniqueId());
        if (guild == null) {
            player.closeInventory();
            return;
        }

        switch (event.getCurrentItem().getType()) {
            // Each dye button closes the menu and runs the bank command as the player with a fixed
            // amount of 100.
            case LIME_DYE -> {
                player.closeInventory();
                player.performCommand("guild bank deposit 100");
            }
            case RED_DYE -> {
                player.closeInventory();
                player.performCommand("guild bank withdraw 100");
            }
            case ARROW -> new GuildMainMenu(plugin).open(player);
            default -> {
            }
        }
    }

    private void handleVaultMenuClick(InventoryClickEvent event) {
        // Vault clicks are not cancelled, so items can be moved in and out freely.
    }

    private void handleLevelsMenuClick(InventoryClickEvent event, Player player) {
        event.setCancelled(true);
        if (event.getCurrentItem() == null || event.getCurrentItem().getType().isAir()) return;

        Guild guild = plugin.getGuildManager().getGuildByPlayer(player.getUniqueId());
        if (guild == null) {
            player.closeInventory();
            return;
        }

        switch (event.getCurrentItem().getType()) {
            case EMERALD -> {
                // Only the upgrade button needs manage rights or ownership; the back arrow does
                // not.
                if (!guild.canManage(player.getUniqueId()) && !guild.getOwner().equals(player.getUniqueId())) {
                    plugin.getMessageUtil().send(player, "messages.no-permission");
                    return;
                }

                // The level is recorded before the attempt so that a failure can be explained
                // afterwards.
                int oldLevel = guild.getLevel();
                boolean success = plugin.getGuildManager().upgradeLevel(guild);
                if (!success) {
                    // A failed upgrade is put down to the level cap when the previous level had
                    // reached the configured maximum, and otherwise to funds; e.g. with a maximum
                    // of 5, failing at 5 reports maxed and failing at 3 reports not enough money.
                    if (oldLevel >= plugin.getGuildManager().getMaxConfiguredLevel()) {
                        plugin.getMessageUtil().send(player, "messages.level-maxed");
                    } else {
                        plugin.getMessageUtil().send(player, "messages.level-not-enough-money");
                    }
                    return;
                }

                // Reads the level after the upgrade, then reopens the menu so it shows the new
                // level.
                plugin.getMessageUtil().send(player, "messages.level-upgraded", "%level%", String.valueOf(guild.getLevel()));
                new GuildLevelsMenu(plugin).open(player, guild);
            }
            case ARROW -> new GuildMainMenu(plugin).open(player);
            default -> {
            }
        }
    }

    private UUID extractUuidFromItem(ItemMeta meta) {
        // Null meta or missing lore means there is no UUID to read.
        if (meta == null || meta.lore() == null) return null;
        List<String> loreLines = meta.lore().stream().map(plainText::serialize).toList();
        // Only the first line starting with "UUID:" counts; the text after the prefix is trimmed
        // and parsed, and if it is not a valid UUID the method returns null without checking later
        // lines.
        for (String line : loreLines) {
            if (line.startsWith("UUID:")) {
                try {
                    return UUID.fromString(line.substring("UUID:".length()).trim());
                } catch (IllegalArgumentException ignored) {
                    return null;
                }
            }
        }
        return null;
    }

    private String title(String path, String fallback) {
        // Parses the configured MiniMessage title, or the fallback when the path is absent, and
        // flattens it to plain text so it can be compared with the serialized view title.
        return plainText.serialize(MessageUtil.mm(plugin.getConfig().getString(path, fallback)));
    }
}
