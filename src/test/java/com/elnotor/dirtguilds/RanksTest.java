/*
 * Tests the ranks that promote and demote move along (MEMBER, MOD, ADMIN), which rank may act on
 * which, kicking, the member management menu, teleporting to a member and viewing a member's
 * inventory. Each test builds its guild with guild(), so every invited player starts as MEMBER.
 */
package com.elnotor.dirtguilds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class RanksTest extends PluginTestBase {

    private static final String NO_PERMISSION = "[Guilds] You do not have permission to do that.";

    @Test
    void promoteAndDemote() {
        Player alice = guild("alice", "Dirt", "bob");
        assertEquals("[Guilds] bob is now MOD.", run(alice, "guild promote bob"));
        assertEquals("[Guilds] bob is now ADMIN.", run(alice, "guild promote bob"));
        assertEquals("[Guilds] bob is now MOD.", run(alice, "guild demote bob"));
        assertEquals("MOD", guildOf(alice).getRank(player("bob").getUniqueId()));
    }

    @Test
    void rankRules() {
        Player alice = guild("alice", "Dirt", "bob", "carol", "dave", "eve");
        Player bob = player("bob");
        Player carol = player("carol");
        run(alice, "guild promote bob");
        run(alice, "guild promote bob");
        run(alice, "guild promote dave");
        // bob, made ADMIN by two promotions, may raise carol from MEMBER to MOD, but a second
        // promotion is refused. carol, a MOD, may neither promote eve nor demote dave, and eve, a
        // MEMBER, may not kick.
        assertEquals("[Guilds] carol is now MOD.", run(bob, "guild promote carol"));
        assertEquals(NO_PERMISSION, run(bob, "guild promote carol"));
        assertEquals(NO_PERMISSION, run(carol, "guild promote eve"));
        assertEquals(NO_PERMISSION, run(carol, "guild demote dave"));
        assertEquals(NO_PERMISSION, run(player("eve"), "guild kick dave"));
        // Demoting alice, the owner, gets the same "Player not found" reply as kicking zed, a name
        // nobody has.
        assertEquals("[Guilds] Player not found.", run(bob, "guild demote alice"));
        assertEquals("[Guilds] Player not found.", run(bob, "guild kick zed"));
    }

    @Test
    void kickRemovesTheMember() {
        Player alice = guild("alice", "Dirt", "bob", "carol");
        run(alice, "guild promote carol");
        // carol, now a MOD, may kick bob, a MEMBER, who is then in no guild.
        assertEquals("[Guilds] Kicked bob from the guild.", run(player("carol"), "guild kick bob"));
        assertEquals("[Guilds] You are not in a guild.", run(player("bob"), "guild leave"));
    }

    @Test
    void membersMenuManagesAMember() {
        Player alice = guild("alice", "Dirt", "bob");
        Player bob = player("bob");
        run(alice, "guild");
        // Slot 15 of the main menu opens the member list and slot 1 opens bob's management menu.
        // There, slot 14 promotes him and slot 16 kicks him, after which the member list is shown
        // again.
        server.click(alice, 15);
        assertEquals("Guild Members", title(alice));
        server.click(alice, 1);
        assertEquals("Manage Member", title(alice));
        server.click(alice, 14);
        assertEquals("MOD", guildOf(alice).getRank(bob.getUniqueId()));
        server.click(alice, 16);
        assertFalse(guildOf(alice).isMember(bob.getUniqueId()));
        assertEquals("Guild Members", title(alice));
    }

    @Test
    void teleportToAnOnlineMember() {
        Player alice = guild("alice", "Dirt", "bob");
        player("carol");
        assertEquals("[Guilds] Teleported to bob.", run(alice, "guild tp bob"));
        assertEquals(player("bob").getLocation(), alice.getLocation());
        // carol is online but not a member, and the reply treats her as an offline member.
        assertEquals("[Guilds] That member is not online.", run(alice, "guild tp carol"));
    }

    @Test
    void inventoryShowsACopy() {
        Player alice = guild("alice", "Dirt", "bob");
        player("bob").getInventory().setItem(3, new ItemStack(Material.GOLD_INGOT));
        assertEquals("[Guilds] Viewing the inventory of bob.", run(alice, "guild inv bob"));
        assertEquals("Inventory: bob", title(alice));
        // The copy keeps slot positions, so slot 3 of bob's inventory shows at slot 3; bob, a
        // MEMBER, is refused the same view of alice.
        assertEquals(Material.GOLD_INGOT, slot(alice, 3).getType());
        assertEquals(NO_PERMISSION, run(player("bob"), "guild inventory alice"));
    }
}
