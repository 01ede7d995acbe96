/*
 * Cancels player-on-player damage between members of the same guild when that guild has friendly
 * fire turned off. Both damager and victim must be players in guilds with equal ids; any other
 * combination leaves the event untouched.
 */
package com.elnotor.dirtguilds.listener;

import com.elnotor.dirtguilds.DirtGuildsPlugin;
import com.elnotor.dirtguilds.guild.Guild;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class GuildFriendlyFireListener implements Listener {

    private final DirtGuildsPlugin plugin;

    public GuildFriendlyFireListener(DirtGuildsPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        // Only a damager that is itself a Player counts; any other entity, such as a projectile,
        // yields null and the event is left alone.
        Player attacker = getPlayer(event.getDamager());
        Player victim = getPlayer(event.getEntity());

        if (attacker == null || victim == null) return;

        Guild attackerGuild = plugin.getGuildManager().getGuildByPlayer(attacker.getUniqueId());
        Guild victimGuild = plugin.getGuildManager().getGuildByPlayer(victim.getUniqueId());

        if (attackerGuild == null || victimGuild == null) return;
        if (!attackerGuild.getId().equals(victimGuild.getId())) return;

        // The attacker's guild setting decides, and at this point it is the same guild as the
        // victim's.
        if (!attackerGuild.isFriendlyFire()) {
            event.setCancelled(true);
        }
    }

    /**
     * Returns the entity as a Player, or null when it is not one.
     */
    private Player getPlayer(Entity entity) {
        if (entity instanceof Player player) return player;
        return null;
    }
}
