/*
 * Reroutes chat from players who have guild chat toggled on so that it reaches only members of
 * their own guild. onChat checks the per-player toggle held by the guild manager, cancels the
 * public message, and sends a prefixed copy to each online player whose guild id matches the
 * sender's, the sender included.
 */
package com.elnotor.dirtguilds.listener;

import com.elnotor.dirtguilds.DirtGuildsPlugin;
import com.elnotor.dirtguilds.guild.Guild;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class ChatListener implements Listener {

    private final DirtGuildsPlugin plugin;

    public ChatListener(DirtGuildsPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onChat(AsyncChatEvent event) {
        Player player = event.getPlayer();

        // Players without the toggle fall through, and their message goes to normal chat
        // untouched.
        if (!plugin.getGuildManager().isGuildChatEnabled(player.getUniqueId())) {
            return;
        }

        Guild guild = plugin.getGuildManager().getGuildByPlayer(player.getUniqueId());
        if (guild == null) {
            // A toggle left on after the player lost their guild is switched off here, and this
            // message still goes out publicly because the event is not cancelled.
            plugin.getGuildManager().setGuildChatEnabled(player.getUniqueId(), false);
            return;
        }

        event.setCancelled(true);

        Component message = event.message();
        // Escaping the guild prefix makes any tags in it show as literal text instead of being
        // applied as formatting.
        Component prefix = plugin.getMessageUtil().parse(
                "<gray>[<gold>Guild</gold>]</gray> <yellow>" + MiniMessage.miniMessage().escapeTags(guild.getPrefix()) + "</yellow> <white>" + player.getName() + "</white><gray>:</gray> "
        );

        for (Player target : Bukkit.getOnlinePlayers()) {
            Guild targetGuild = plugin.getGuildManager().getGuildByPlayer(target.getUniqueId());
            if (targetGuild != null && targetGuild.getId().equals(guild.getId())) {
                target.sendMessage(prefix.append(message));
            }
        }
    }
}
