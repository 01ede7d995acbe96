/*
 * Handles every player-facing guild subcommand and its tab completion. onCommand looks up the
 * caller's guild once, then a switch on the lower-cased first argument picks a branch. Each branch
 * checks membership, management rights, argument count and target validity in turn, and sends a
 * configured message and returns at the first failure. Passing branches call the plugin's guild
 * manager, economy hook or menus to act. The private rank helpers decide who may promote, demote
 * or kick whom, and filter narrows tab suggestions to the partly typed word.
 */
package com.elnotor.dirtguilds.command;

import com.elnotor.dirtguilds.DirtGuildsPlugin;
import com.elnotor.dirtguilds.gui.GuildLevelsMenu;
import com.elnotor.dirtguilds.gui.GuildMainMenu;
import com.elnotor.dirtguilds.gui.GuildMembersMenu;
import com.elnotor.dirtguilds.gui.GuildVaultMenu;
import com.elnotor.dirtguilds.guild.Guild;
import com.elnotor.dirtguilds.guild.GuildInvite;
import com.elnotor.dirtguilds.util.MessageUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/**
 * Registered as both executor and tab completer, so one instance serves the command and its
 * suggestions, with all state reached through the plugin.
 */
public class DirtGuildsCommand implements TabExecutor {

    /**
     * Formats bank amounts for messages with grouping and exactly two decimals, for example 1234.5
     * becomes "1,234.50" and 1000000 becomes "1,000,000.00".
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0.00");
    private final DirtGuildsPlugin plugin;

    /**
     * Stores the plugin handle used to reach the config, messages, guild manager and economy hook
     * on every call.
     */
    public DirtGuildsCommand(DirtGuildsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Every path returns true, so Bukkit never prints the command's own usage text; wrong usage is
     * reported by the branches' own messages.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command blocks are turned away here, so every later branch can treat the
        // sender as an online Player.
        if (!(sender instanceof Player player)) {
            plugin.getMessageUtil().send(sender, "messages.players-only");
            return true;
        }
        // This base permission is checked before any subcommand, so even reload needs it in
        // addition to the admin permission.
        if (!player.hasPermission("dirtguilds.use")) {
            plugin.getMessageUtil().send(player, "messages.no-permission");
            return true;
        }
        // A bare command with no arguments opens the main menu instead of acting.
        if (args.length == 0) {
            new GuildMainMenu(plugin).open(player);
            return true;
        }
        // Lower-casing with the root locale lets "CREATE" or "Create" reach the same case
        // regardless of server language settings.
        String sub = args[0].toLowerCase(Locale.ROOT);
        // The caller's guild is resolved once here and may be null; each branch decides whether
        // null or non-null is the error.
        Guild guild = plugin.getGuildManager().getGuildByPlayer(player.getUniqueId());

        switch (sub) {
            case "create" -> {
                if (guild != null) {
                    plugin.getMessageUtil().send(player, "messages.already-in-guild");
                    return true;
                }
                if (args.length < 2) {
                    plugin.getMessageUtil().sendRaw(player, "<red>Usage: /" + label + " create <name></red>");
                    return true;
                }
                String name = args[1];
                // Length limits come from config on each call, defaulting to 3 and 16. With those
                // defaults "ab" is too short, and "my-guild" fails the pattern because the hyphen
                // is outside letters, digits and underscore.
                int min = plugin.getConfig().getInt("settings.min-name-length", 3);
                int max = plugin.getConfig().getInt("settings.max-name-length", 16);
                if (name.length() < min || name.length() > max || !name.matches("[A-Za-z0-9_]+")) {
                    plugin.getMessageUtil().send(player, "messages.invalid-name");
                    return true;
                }
                // Name uniqueness is checked through the guild manager before creation so two
                // guilds cannot be created with a name it already knows.
                if (plugin.getGuildManager().guildNameExists(name)) {
                    plugin.getMessageUtil().send(player, "messages.name-taken");
                    return true;
                }
                // The reply uses the name stored on the returned guild rather than the raw
                // argument.
                Guild created = plugin.getGuildManager().createGuild(player.getUniqueId(), name);
                plugin.getMessageUtil().send(player, "messages.guild-created", "%guild%", created.getName());
            }
            case "invite" -> {
                if (guild == null) {
                    plugin.getMessageUtil().send(player, "messages.not-in-guild");
                    return true;
                }
                // Managers or the owner may invite; the owner is tested separately so the check
                // does not depend on how canManage treats the owner.
                if (!(guild.canManage(player.getUniqueId()) || guild.getOwner().equals(player.getUniqueId()))) {
                    plugin.getMessageUtil().send(player, "messages.no-permission");
                    return true;
                }
                if (args.length < 2) {
                    plugin.getMessageUtil().sendRaw(player, "<red>Usage: /" + label + " invite <player></red>");
                    return true;
                }
                // Only an online player whose name matches exactly can be invited; offline names
                // resolve to null and get player-not-found.
                Player target = Bukkit.getPlayerExact(args[1]);
                if (target == null) {
                    plugin.getMessageUtil().send(player, "messages.player-not-found");
                    return true;
                }
                // Players already in any guild cannot be invited, so an invite never points at
                // someone who would need to leave first.
                if (plugin.getGuildManager().isInGuild(target.getUniqueId())) {
                    plugin.getMessageUtil().send(player, "messages.target-already-in-guild");
                    return true;
                }
                plugin.getGuildManager().createInvite(target.getUniqueId(), player.getUniqueId(), guild);
                plugin.getMessageUtil().send(player, "messages.invite-sent", "%player%", target.getName());
                plugin.getMessageUtil().send(target, "messages.invite-received", "%guild%", guild.getName());
            }
            // accept and join are aliases; both need the guild name because invites are looked up
            // by the player and that guild's id.
            case "accept", "join" -> {
                if (guild != null) {
                    plugin.getMessageUtil().send(player, "messages.already-in-guild");
                    return true;
                }
                if (args.length < 2) {
                    plugin.getMessageUtil().sendRaw(player, "<red>Usage: /" + label + " accept <guild></red>");
                    return true;
                }
                Guild targetGuild = plugin.getGuildManager().getGuildByName(args[1]);
                if (targetGuild == null) {
                    plugin.getMessageUtil().send(player, "messages.guild-not-found");
                    return true;
                }
                GuildInvite invite = plugin.getGuildManager().getInvite(player.getUniqueId(), targetGuild.getId());
                if (invite == null) {
                    plugin.getMessageUtil().send(player, "messages.no-invite");
                    return true;
                }
                // An expired invite is deleted on use, so a later attempt reports no-invite
                // instead of invite-expired.
                if (invite.isExpired()) {
                    plugin.getGuildManager().removeInvite(player.getUniqueId(), targetGuild.getId());
                    plugin.getMessageUtil().send(player, "messages.invite-expired");
                    return true;
                }
                // The member is added before the invite is removed; the broadcast then tells each
                // online player whose guild id matches the joined guild.
                plugin.getGuildManager().addMember(targetGuild, player.getUniqueId());
                plugin.getGuildManager().removeInvite(player.getUniqueId(), targetGuild.getId());
                plugin.getMessageUtil().send(player, "messages.joined-guild", "%guild%", targetGuild.getName());
                for (Player online : Bukkit.getOnlinePlayers()) {
                    Guild onlineGuild = plugin.getGuildManager().getGuildByPlayer(online.getUniqueId());
                    if (onlineGuild != null && onlineGuild.getId().equals(targetGuild.getId())) {
                        plugin.getMessageUtil().send(online, "messages.member-joined", "%player%", player.getName());
                    }
                }
            }
            case "leave" -> {
                if (guild == null) {
                    plugin.getMessageUtil().send(player, "messages.not-in-guild");
                    return true;
                }
                // When the owner leaves, the whole guild is deleted and the branch returns early,
                // so no member-left broadcast is sent.
                if (guild.getOwner().equals(player.getUniqueId())) {
                    plugin.getGuildManager().deleteGuild(guild);
                    plugin.getMessageUtil().send(player, "messages.guild-deleted", "%guild%", guild.getName());
                    return true;
                }
                // Ordinary members are removed first, then online players still resolved to this
                // guild's id get the member-left notice.
                plugin.getGuildManager().removeMember(guild, player.getUniqueId());
                plugin.getMessageUtil().send(player, "messages.left-guild");
                for (Player online : Bukkit.getOnlinePlayers()) {
                    Guild onlineGuild = plugin.getGuildManager().getGuildByPlayer(online.getUniqueId());
                    if (onlineGuild != null && onlineGuild.getId().equals(guild.getId())) {
                        plugin.getMessageUtil().send(online, "messages.member-left", "%player%", player.getName());
                    }
                }
            }
            case "rename" -> {
                if (guild == null) {
                    plugin.getMessageUtil().send(player, "messages.not-in-guild");
                    return true;
                }
                // Only the owner may rename; managers get must-be-owner rather than no-permission.
                if (!guild.getOwner().equals(player.getUniqueId())) {
                    plugin.getMessageUtil().send(player, "messages.must-be-owner");
                    return true;
                }
                if (args.length < 2) {
                    plugin.getMessageUtil().sendRaw(player, "<red>Usage: /" + label + " rename <name></red>");
                    return true;
                }
                String newName = args[1];
                int min = plugin.getConfig().getInt("settings.min-name-length", 3);
                int max = plugin.getConfig().getInt("settings.max-name-length", 16);
                if (newName.length() < min || newName.length() > max || !newName.matches("[A-Za-z0-9_]+")) {
                    plugin.getMessageUtil().send(player, "messages.invalid-name");
                    return true;
                }
                // The taken-name check is skipped when the new name equals the current one
                // ignoring case, so "dirt" can become "Dirt" without clashing with itself.
                if (!guild.getName().equalsIgnoreCase(newName) && plugin.getGuildManager().guildNameExists(newName)) {
                    plugin.getMessageUtil().send(player, "messages.name-taken");
                    return true;
                }
                plugin.getGuildManager().renameGuild(guild, newName);
                plugin.getMessageUtil().send(player, "messages.guild-renamed", "%guild%", newName);
            }
            case "prefix" -> {
                if (guild == null) {
                    plugin.getMessageUtil().send(player, "messages.not-in-guild");
                    return true;
                }
                if (!(guild.canManage(player.getUniqueId()) || guild.getOwner().equals(player.getUniqueId()))) {
                    plugin.getMessageUtil().send(player, "messages.no-permission");
                    return true;
                }
                if (args.length < 2) {
                    plugin.getMessageUtil().sendRaw(player, "<red>Usage: /" + label + " prefix <text></red>");
                    return true;
                }
                // Only the first word after the subcommand is used, and it is stored without the
                // length or pattern checks applied to names; "/guild prefix Dirt Lords" stores
                // "Dirt".
                String prefix = args[1];
                plugin.getGuildManager().setPrefix(guild, prefix);
                plugin.getMessageUtil().send(player, "messages.prefix-updated");
            }
            case "ff", "pvp", "friendlyfire" -> {
                if (guild == null) {
                    plugin.getMessageUtil().send(player, "messages.not-in-guild");
                    return true;
                }
                if (!(guild.canManage(player.getUniqueId()) || guild.getOwner().equals(player.getUniqueId()))) {
                    plugin.getMessageUtil().send(player, "messages.no-permission");
                    return true;
                }
                // The new state is the opposite of the current flag, so each call flips friendly
                // fire and the reply reports the resulting state.
                boolean enabled = !guild.isFriendlyFire();
                plugin.getGuildManager().setFriendlyFire(guild, enabled);
                if (enabled) {
                    plugin.getMessageUtil().send(player, "messages.friendly-fire-enabled");
                } else {
                    plugin.getMessageUtil().send(player, "messages.friendly-fire-disabled");
                }
            }
            case "chat" -> {
                if (guild == null) {
                    plugin.getMessageUtil().send(player, "messages.not-in-guild");
                    return true;
                }
                // Guild chat is toggled per player, not per guild, and needs no management rights,
                // only membership.
                boolean enabled = !plugin.getGuildManager().isGuildChatEnabled(player.getUniqueId());
                plugin.getGuildManager().setGuildChatEnabled(player.getUniqueId(), enabled);
                if (enabled) {
                    plugin.getMessageUtil().send(player, "messages.guild-chat-enabled");
                } else {
                    plugin.getMessageUtil().send(player, "messages.guild-chat-disabled");
                }
            }
            case "bank" -> {
                if (guild == null) {
                    plugin.getMessageUtil().send(player, "messages.not-in-guild");
                    return true;
                }
                // With no action given, a fixed hint is shown after the configured prefix instead
                // of the usage line.
                if (args.length == 1) {
                    player.sendMessage(MessageUtil.mm(plugin.getMessageUtil().raw("messages.prefix")
                            + "<yellow>Use /guild bank deposit <amount> or /guild bank withdraw <amount></yellow>"));
                    return true;
                }
                if (args.length < 3) {
                    plugin.getMessageUtil().sendRaw(player, "<red>Usage: /" + label + " bank <deposit|withdraw> <amount></red>");
                    return true;
                }
                String action = args[1].toLowerCase(Locale.ROOT);
                double amount;
                try {
                    // parseDouble also accepts forms such as "1e3" (1000) and "NaN" or "Infinity"
                    // without throwing, which is why the range check follows.
                    amount = Double.parseDouble(args[2]);
                } catch (NumberFormatException exception) {
                    plugin.getMessageUtil().send(player, "messages.bank-invalid-amount");
                    return true;
                }
                // Zero, negative and non-finite amounts are rejected before either branch runs.
                if (amount <= 0 || !Double.isFinite(amount)) {
                    plugin.getMessageUtil().send(player, "messages.bank-invalid-amount");
                    return true;
                }
                // Read on each call with a default of true; when false, both actions change only
                // the guild balance and never touch player money.
                boolean useVault = plugin.getConfig().getBoolean("settings.bank.use-vault", true);
                // Deposit needs no management rights. With Vault enabled the player's balance is
                // checked first, then charged, and a failed charge is reported as insufficient
                // funds.
                if (action.equals("deposit")) {
                    if (useVault) {
                        if (!plugin.getEconomyHook().isAvailable()) {
                            plugin.getMessageUtil().send(player, "messages.bank-vault-unavailable");
                            return true;
                        }
                        // For example a balance of 50 and an amount of 75 stops here before any
                        // money moves.
                        if (plugin.getEconomyHook().getEconomy().getBalance(player) < amount) {
                            plugin.getMessageUtil().send(player, "messages.bank-player-insufficient-funds");
                            return true;
                        }
                        EconomyResponse response = plugin.getEconomyHook().getEconomy().withdrawPlayer(player, amount);
                        if (!response.transactionSuccess()) {
                            plugin.getMessageUtil().send(player, "messages.bank-player-insufficient-funds");
                            return true;
                        }
                    }
                    // The guild is credited only after any Vault charge has succeeded, so a failed
                    // charge leaves the guild balance unchanged.
                    plugin.getGuildManager().deposit(guild, amount);
                    plugin.getMessageUtil().send(player, "messages.bank-deposit", "%amount%", DECIMAL_FORMAT.format(amount));
                } else if (action.equals("withdraw")) {
                    // Unlike deposit, withdrawing from the bank requires manage rights or
                    // ownership.
                    if (!(guild.canManage(player.getUniqueId()) || guild.getOwner().equals(player.getUniqueId()))) {
                        plugin.getMessageUtil().send(player, "messages.no-permission");
                        return true;
                    }
                    // The guild is debited first; a false result means the bank held too little
                    // and nothing changed. Any later failure to pay the player puts the same
                    // amount back.
                    if (!plugin.getGuildManager().withdraw(guild, amount)) {
                        plugin.getMessageUtil().send(player, "messages.bank-insufficient-funds");
                        return true;
                    }
                    if (useVault) {
                        // Refund the guild bank if the payout to the player fails
                        if (!plugin.getEconomyHook().isAvailable()) {
                            plugin.getGuildManager().deposit(guild, amount);
                            plugin.getMessageUtil().send(player, "messages.bank-vault-unavailable");
                            return true;
                        }
                        EconomyResponse response = plugin.getEconomyHook().getEconomy().depositPlayer(player, amount);
                        if (!response.transactionSuccess()) {
                            plugin.getGuildManager().deposit(guild, amount);
                            plugin.getMessageUtil().send(player, "messages.bank-vault-unavailable");
                            return true;
                        }
                    }
                    plugin.getMessageUtil().send(player, "messages.bank-withdraw", "%amount%", DECIMAL_FORMAT.format(amount));
                } else {
                    // Any action other than deposit or withdraw falls through to the usage line
                    // after the amount has already been validated.
                    plugin.getMessageUtil().sendRaw(player, "<red>Usage: /" + label + " bank <deposit|withdraw> <amount></red>");
                }
            }
            case "vault" -> {
                if (guild == null) {
                    plugin.getMessageUtil().send(player, "messages.not-in-guild");
                    return true;
                }
                // The vault, levels and members branches only need guild membership; all further
                // checks belong to the opened menus.
                new GuildVaultMenu(plugin).open(player, guild);
            }
            case "level", "levels" -> {
                if (guild == null) {
                    plugin.getMessageUtil().send(player, "messages.not-in-guild");
                    return true;
                }
                new GuildLevelsMenu(plugin).open(player, guild);
            }
            case "members" -> {
                if (guild == null) {
                    plugin.getMessageUtil().send(player, "messages.not-in-guild");
                    return true;
                }
                new GuildMembersMenu(plugin).open(player, guild);
            }
            case "promote" -> {
                if (guild == null) {
                    plugin.getMessageUtil().send(player, "messages.not-in-guild");
                    return true;
                }
                if (!(guild.canManage(player.getUniqueId()) || guild.getOwner().equals(player.getUniqueId()))) {
                    plugin.getMessageUtil().send(player, "messages.no-permission");
                    return true;
                }
                if (args.length < 2) {
                    plugin.getMessageUtil().sendRaw(player, "<red>Usage: /" + label + " promote <player></red>");
                    return true;
                }
                // Name lookup can return an OfflinePlayer for someone who never joined; the
                // membership check below rejects any UUID not in the guild.
                OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
                UUID targetUuid = target.getUniqueId();
                // The owner cannot be targeted, and both non-members and the owner get the same
                // player-not-found reply.
                if (!guild.isMember(targetUuid) || targetUuid.equals(guild.getOwner())) {
                    plugin.getMessageUtil().send(player, "messages.player-not-found");
                    return true;
                }
                // Ranks map MEMBER to MOD and MOD to ADMIN; ADMIN and any unrecognized rank fall
                // to the default and become ADMIN.
                String current = guild.getRank(targetUuid).toUpperCase();
                String next = switch (current) {
                    case "MEMBER" -> "MOD";
                    case "MOD" -> "ADMIN";
                    default -> "ADMIN";
                };
                // The actor must strictly outrank both the current and the new rank. An ADMIN (2)
                // may lift a MEMBER (0) to MOD (1), but lifting a MOD to ADMIN fails because 2 is
                // not greater than 2, so only the owner can create admins.
                if (!outranks(guild, player.getUniqueId(), current) || !outranks(guild, player.getUniqueId(), next)) {
                    plugin.getMessageUtil().send(player, "messages.no-permission");
                    return true;
                }
                plugin.getGuildManager().setMemberRank(guild, targetUuid, next);
                // Players never seen by the server have no stored name, so the UUID text is shown
                // instead.
                String name = target.getName() == null ? targetUuid.toString() : target.getName();
                plugin.getMessageUtil().send(player, "messages.rank-updated", "%player%", name, "%rank%", next);
            }
            case "demote" -> {
                if (guild == null) {
                    plugin.getMessageUtil().send(player, "messages.not-in-guild");
                    return true;
                }
                if (!(guild.canManage(player.getUniqueId()) || guild.getOwner().equals(player.getUniqueId()))) {
                    plugin.getMessageUtil().send(player, "messages.no-permission");
                    return true;
                }
                if (args.length < 2) {
                    plugin.getMessageUtil().sendRaw(player, "<red>Usage: /" + label + " demote <player></red>");
                    return true;
                }
                OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
                UUID targetUuid = target.getUniqueId();
                if (!guild.isMember(targetUuid) || targetUuid.equals(guild.getOwner())) {
                    plugin.getMessageUtil().send(player, "messages.player-not-found");
                    return true;
                }
                // Demotion maps ADMIN to MOD and MOD to MEMBER; MEMBER and unrecognized ranks
                // become MEMBER.
                String current = guild.getRank(targetUuid).toUpperCase();
                String next = switch (current) {
                    case "ADMIN" -> "MOD";
                    case "MOD" -> "MEMBER";
                    default -> "MEMBER";
                };
                // Only the current rank is compared, since the new rank is always lower; a MOD
                // cannot demote another MOD because 1 is not greater than 1.
                if (!outranks(guild, player.getUniqueId(), current)) {
                    plugin.getMessageUtil().send(player, "messages.no-permission");
                    return true;
                }
                plugin.getGuildManager().setMemberRank(guild, targetUuid, next);
                String name = target.getName() == null ? targetUuid.toString() : target.getName();
                plugin.getMessageUtil().send(player, "messages.rank-updated", "%player%", name, "%rank%", next);
            }
            case "kick" -> {
                if (guild == null) {
                    plugin.getMessageUtil().send(player, "messages.not-in-guild");
                    return true;
                }
                if (!(guild.canManage(player.getUniqueId()) || guild.getOwner().equals(player.getUniqueId()))) {
                    plugin.getMessageUtil().send(player, "messages.no-permission");
                    return true;
                }
                if (args.length < 2) {
                    plugin.getMessageUtil().sendRaw(player, "<red>Usage: /" + label + " kick <player></red>");
                    return true;
                }
                OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
                UUID targetUuid = target.getUniqueId();
                if (!guild.isMember(targetUuid) || targetUuid.equals(guild.getOwner())) {
                    plugin.getMessageUtil().send(player, "messages.player-not-found");
                    return true;
                }
                // The stored rank is passed as is; rankWeight upper-cases it, so case differences
                // do not matter.
                if (!outranks(guild, player.getUniqueId(), guild.getRank(targetUuid))) {
                    plugin.getMessageUtil().send(player, "messages.no-permission");
                    return true;
                }
                plugin.getGuildManager().removeMember(guild, targetUuid);
                String name = target.getName() == null ? targetUuid.toString() : target.getName();
                // The kick reply is built inline after the configured prefix rather than from a
                // message key.
                plugin.getMessageUtil().sendRaw(player, plugin.getMessageUtil().raw("messages.prefix") + "<red>Kicked <yellow>" + name + "</yellow> from the guild.</red>");
            }
            case "tp" -> {
                if (guild == null) {
                    plugin.getMessageUtil().send(player, "messages.not-in-guild");
                    return true;
                }
                if (args.length < 2) {
                    plugin.getMessageUtil().sendRaw(player, "<red>Usage: /" + label + " tp <player></red>");
                    return true;
                }
                Player target = Bukkit.getPlayerExact(args[1]);
                // Teleport needs the target online under the exact name and in the same guild;
                // offline and foreign players both get the teleport-offline message.
                if (target == null || !guild.isMember(target.getUniqueId())) {
                    plugin.getMessageUtil().send(player, "messages.teleport-offline");
                    return true;
                }
                player.teleport(target.getLocation());
                plugin.getMessageUtil().send(player, "messages.teleport-success", "%player%", target.getName());
            }
            case "inv", "inventory" -> {
                if (guild == null) {
                    plugin.getMessageUtil().send(player, "messages.not-in-guild");
                    return true;
                }
                if (!(guild.canManage(player.getUniqueId()) || guild.getOwner().equals(player.getUniqueId()))) {
                    plugin.getMessageUtil().send(player, "messages.no-permission");
                    return true;
                }
                if (args.length < 2) {
                    plugin.getMessageUtil().sendRaw(player, "<red>Usage: /" + label + " inventory <player></red>");
                    return true;
                }
                Player target = Bukkit.getPlayerExact(args[1]);
                if (target == null || !guild.isMember(target.getUniqueId())) {
                    plugin.getMessageUtil().send(player, "messages.player-not-found");
                    return true;
                }
                // Show a detached copy so the target's real inventory is not edited
                Inventory copy = Bukkit.createInventory(null, 54, MessageUtil.mm("<gold>Inventory: " + target.getName() + "</gold>"));
                // The target's item stacks are placed into the new inventory, which is then opened
                // for the viewer.
                copy.setContents(target.getInventory().getContents());
                player.openInventory(copy);
                plugin.getMessageUtil().send(player, "messages.inventory-opened", "%player%", target.getName());
            }
            case "reload" -> {
                // Reload is checked against the admin permission inside the switch, after the
                // general use permission already passed.
                if (!player.hasPermission("dirtguilds.admin")) {
                    plugin.getMessageUtil().send(player, "messages.no-permission");
                    return true;
                }
                // Settings such as name limits and use-vault are read from config on each command,
                // so they take effect on the next call after reload.
                plugin.reloadConfig();
                plugin.getMessageUtil().send(player, "messages.reload");
            }
            // Unknown subcommands send a message instead of falling back to the main menu.
            default -> plugin.getMessageUtil().send(player, "messages.unknown-command");
        }
        return true;
    }

    /**
     * Suggestions are offered without any permission or guild check; the command itself enforces
     * those.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> suggestions = new ArrayList<>();
        // The aliases ff, friendlyfire, levels and inv are accepted by onCommand but are not
        // offered here.
        if (args.length == 1) {
            suggestions.add("create");
            suggestions.add("invite");
            suggestions.add("accept");
            suggestions.add("join");
            suggestions.add("leave");
            suggestions.add("rename");
            suggestions.add("prefix");
            suggestions.add("chat");
            suggestions.add("pvp");
            suggestions.add("bank");
            suggestions.add("vault");
            suggestions.add("level");
            suggestions.add("members");
            suggestions.add("promote");
            suggestions.add("demote");
            suggestions.add("kick");
            suggestions.add("tp");
            suggestions.add("inventory");
            suggestions.add("reload");
            return filter(suggestions, args[0]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("invite")) {
            // Every online player name is offered, including players already in a guild, who would
            // be rejected when the command runs.
            for (Player player : Bukkit.getOnlinePlayers()) {
                suggestions.add(player.getName());
            }
            return filter(suggestions, args[1]);
        }
        if (args.length == 2 && (args[0].equalsIgnoreCase("accept") || args[0].equalsIgnoreCase("join"))) {
            // All guild names are offered, not only guilds that actually invited the sender.
            for (Guild guild : plugin.getGuildManager().getAllGuilds()) {
                suggestions.add(guild.getName());
            }
            return filter(suggestions, args[1]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("bank")) {
            suggestions.add("deposit");
            suggestions.add("withdraw");
            return filter(suggestions, args[1]);
        }
        // Fixed sample amounts only; any finite positive number is accepted when the command runs.
        if (args.length == 3 && args[0].equalsIgnoreCase("bank")) {
            suggestions.add("100");
            suggestions.add("500");
            suggestions.add("1000");
            suggestions.add("5000");
            return filter(suggestions, args[2]);
        }
        // Member name suggestions need a Player sender in a guild; otherwise the filtered list is
        // empty.
        if (args.length == 2 && isMemberTargetSubcommand(args[0]) && sender instanceof Player player) {
            Guild guild = plugin.getGuildManager().getGuildByPlayer(player.getUniqueId());
            if (guild != null) {
                // Member UUIDs are the keys of the rank map; members the server has no name for
                // are skipped rather than shown as UUIDs.
                for (UUID uuid : guild.getMemberRanks().keySet()) {
                    OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
                    if (offlinePlayer.getName() != null) {
                        suggestions.add(offlinePlayer.getName());
                    }
                }
            }
            return filter(suggestions, args[1]);
        }
        // An empty list rather than null is returned, so no default player-name completions appear
        // for other argument positions.
        return suggestions;
    }

    /**
     * The owner outranks everyone; anyone else needs a strictly higher weight, so equal ranks
     * never outrank each other.
     */
    private boolean outranks(Guild guild, UUID actor, String targetRank) {
        if (guild.getOwner().equals(actor)) {
            return true;
        }
        return rankWeight(guild.getRank(actor)) > rankWeight(targetRank);
    }

    /**
     * Null and unrecognized ranks weigh 0, the same as MEMBER, so an unknown rank gives no power
     * over others.
     */
    private int rankWeight(String rank) {
        if (rank == null) {
            return 0;
        }
        return switch (rank.toUpperCase(Locale.ROOT)) {
            case "ADMIN" -> 2;
            case "MOD" -> 1;
            default -> 0;
        };
    }

    /**
     * Lists the subcommands whose second argument is a guild member's name, including the inv
     * alias of inventory.
     */
    private boolean isMemberTargetSubcommand(String input) {
        String lower = input.toLowerCase(Locale.ROOT);
        return lower.equals("promote")
                || lower.equals("demote")
                || lower.equals("kick")
                || lower.equals("tp")
                || lower.equals("inventory")
                || lower.equals("inv");
    }

    /**
     * Keeps values starting with the typed token ignoring case, drops duplicates such as repeated
     * names, and sorts them; for "pr" the first-word list yields prefix and promote. The result is
     * an unmodifiable list.
     */
    private List<String> filter(List<String> input, String token) {
        String lower = token.toLowerCase(Locale.ROOT);
        return input.stream()
                .filter(value -> value.toLowerCase(Locale.ROOT).startsWith(lower))
                .distinct()
                .sorted()
                .toList();
    }
}
