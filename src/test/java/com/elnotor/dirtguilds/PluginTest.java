/*
 * Exercises the plugin as a whole. It checks state that survives a disable and re-enable, the main
 * menu with and without a guild, a sender that is not a player, config reload for operators, tab
 * completion, and an ownership transfer made directly on the guild manager.
 */
package com.elnotor.dirtguilds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.elnotor.dirtguilds.guild.Guild;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class PluginTest extends PluginTestBase {

    @Test
    void guildsComeBackAfterRestart() {
        Player alice = guild("alice", "Dirt", "bob");
        Player bob = player("bob");
        // One promotion moves bob from MEMBER to MOD.
        run(alice, "guild promote bob");
        run(alice, "guild ff");
        economy.depositPlayer(alice, 1300);
        // 1300 goes into the bank and the level 2 upgrade at slot 13 costs 1000, leaving the 300
        // checked after the restart.
        run(alice, "guild bank deposit 1300");
        run(alice, "guild level");
        server.click(alice, 13);
        alice.getInventory().setItem(0, new ItemStack(Material.GOLD_INGOT));
        run(alice, "guild vault");
        // Slot 12 exists only because level 2 gave the vault 18 slots.
        server.put(alice, 12, Material.GOLD_INGOT);
        alice.closeInventory();

        // The plugin is disabled and enabled again on the same data folder, so every check below
        // reads what was saved.
        restart();

        Guild guild = guildOf(bob);
        assertEquals("Dirt", guild.getName());
        assertEquals(alice.getUniqueId(), guild.getOwner());
        assertEquals("OWNER", guild.getRank(alice.getUniqueId()));
        assertEquals("MOD", guild.getRank(bob.getUniqueId()));
        assertEquals(300, guild.getBankBalance());
        assertEquals(2, guild.getLevel());
        assertEquals(true, guild.isFriendlyFire());
        assertEquals(18, guild.getVaultContents().length);
        assertEquals(Material.GOLD_INGOT, guild.getVaultContents()[12].getType());
        assertEquals("[Guilds] Unknown subcommand. Type /guild to open the menu.", run(bob, "guild nothing"));
    }

    @Test
    void mainMenuShowsHintsWithoutGuildAndInfoWithOne() {
        Player bob = player("bob");
        run(bob, "guild");
        assertEquals("DirtGuilds", title(bob));
        assertEquals(Material.EMERALD, slot(bob, 11).getType());
        // Without a guild, the menu shows the emerald hint at slot 11 and leaves the info slot 10
        // empty.
        assertNull(slot(bob, 10));

        Player alice = guild("alice", "Dirt");
        run(alice, "guild");
        // No prefix was set, so the prefix shown is the guild name.
        assertEquals("NAME_TAG \"Guild Info\" | Name: Dirt | Prefix: Dirt | Level: 1 | Owner: alice",
                slot(alice, 10).toString());
    }

    @Test
    void consoleIsRefused() {
        List<String> received = new ArrayList<>();
        // A sender that is not a Player yet holds every permission, so the refusal can only come
        // from the player check.
        server.dispatchCommand(new CommandSender() {
            @Override
            public void sendMessage(Component message) {
                received.add(PlainTextComponentSerializer.plainText().serialize(message));
            }

            @Override
            public boolean hasPermission(String permission) {
                return true;
            }
        }, "guild create Dirt");
        assertEquals(List.of("[Guilds] Only players can use this command."), received);
    }

    @Test
    void reloadIsForOperatorsAndRereadsTheConfig() throws Exception {
        Player alice = player("alice");
        assertEquals("[Guilds] You do not have permission to do that.", run(alice, "guild reload"));
        alice.setOp(true);
        // Replies are read from config.yml, so after the reload the create reply uses the edited
        // wording.
        setConfig("Created guild", "Founded guild");
        assertEquals("[Guilds] DirtGuilds configuration reloaded.", run(alice, "guild reload"));
        assertEquals("[Guilds] Founded guild Dirt.", run(alice, "guild create Dirt"));
    }

    @Test
    void tabCompletesSubcommandsAndMemberNames() {
        Player alice = guild("alice", "Dirt", "bob");
        player("carol");
        // "in" matches the subcommands inventory and invite, in that order.
        assertEquals(List.of("inventory", "invite"), server.tabComplete(alice, "guild in"));
        // After inv, the names offered are the guild's members, alice included, but not carol, who
        // is online outside the guild.
        assertEquals(List.of("alice", "bob"), server.tabComplete(alice, "guild inv "));
    }

    @Test
    void transferredOwnershipSurvivesRestart() {
        Player alice = guild("alice", "Dirt", "bob");
        Player bob = player("bob");
        // The transfer is made directly on the guild manager. After the restart bob acts as owner,
        // and alice is refused as not the owner.
        plugin.getGuildManager().transferOwnership(guildOf(alice), bob.getUniqueId());

        restart();

        assertEquals(bob.getUniqueId(), guildOf(bob).getOwner());
        assertEquals("[Guilds] Guild renamed to Stone.", run(bob, "guild rename Stone"));
        assertEquals("[Guilds] Only the guild owner can do that.", run(alice, "guild rename Dirt"));
    }
}
