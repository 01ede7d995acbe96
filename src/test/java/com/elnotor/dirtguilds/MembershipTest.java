/*
 * Covers guild creation, the name rules, invites, leaving, renaming and the chat prefix, all
 * through player commands. The replies show that guild names are compared ignoring case, both when
 * checking whether a name is taken and when accepting or joining. Restarts confirm that deletions
 * are stored and not only dropped from the cache.
 */
package com.elnotor.dirtguilds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class MembershipTest extends PluginTestBase {

    private static final String INVALID_NAME =
            "[Guilds] A guild name takes only letters, digits and underscores, within the allowed length.";

    @Test
    void createMakesThePlayerOwner() {
        Player alice = player("alice");
        assertEquals("[Guilds] Created guild My_Guild1.", run(alice, "guild create My_Guild1"));
        assertEquals(alice.getUniqueId(), guildOf(alice).getOwner());
        assertEquals("[Guilds] You are already in a guild.", run(alice, "guild create Other"));
    }

    @Test
    void nameRules() {
        Player alice = guild("alice", "Dirt");
        Player bob = player("bob");
        // Under the default config, 2 characters is too short and 17 too long, and the hyphen in
        // my-guild is outside letters, digits and underscores.
        assertEquals(INVALID_NAME, run(bob, "guild create ab"));
        assertEquals(INVALID_NAME, run(bob, "guild create abcdefghijklmnopq"));
        assertEquals(INVALID_NAME, run(bob, "guild create my-guild"));
        // dIRT counts as taken because Dirt exists, so the check ignores case.
        assertEquals("[Guilds] That guild name is taken.", run(bob, "guild create dIRT"));
        guild("bob", "Stone");
        assertEquals("[Guilds] That guild name is taken.", run(bob, "guild rename DIRT"));
        assertEquals(INVALID_NAME, run(bob, "guild rename s"));
        // bob cannot take DIRT for Stone, yet alice may rename Dirt to DIRT, so a guild's own
        // current name does not count as taken.
        assertEquals("[Guilds] Guild renamed to DIRT.", run(alice, "guild rename DIRT"));
    }

    @Test
    void inviteAndAcceptTellTheGuild() {
        Player alice = guild("alice", "Dirt", "bob");
        Player carol = player("carol");
        Player dave = player("dave");
        assertEquals("[Guilds] Invited dave to your guild.", run(alice, "guild invite dave"));
        assertEquals("[Guilds] You were invited to Dirt. Type /guild accept Dirt to join.", dave.getMessages().get(0));
        List<String> bobHeard = player("bob").getMessages();
        bobHeard.clear();
        // join with lower-case dirt works as accept does. The joined notice reaches dave and the
        // member bob but not carol, who is outside the guild.
        run(dave, "guild join dirt");
        assertEquals(List.of("[Guilds] You joined Dirt.", "[Guilds] dave joined the guild."), dave.getMessages());
        assertEquals(List.of("[Guilds] dave joined the guild."), bobHeard);
        assertEquals(List.of(), carol.getMessages());
        assertTrue(guildOf(alice).isMember(dave.getUniqueId()));
    }

    @Test
    void inviteErrors() {
        Player alice = guild("alice", "Dirt", "bob");
        Player carol = player("carol");
        assertEquals("[Guilds] You have no invite from that guild.", run(carol, "guild accept Dirt"));
        assertEquals("[Guilds] That player is already in a guild.", run(alice, "guild invite bob"));
        // Once carol has quit she is offline, so the invite cannot find her by name.
        server.quit(carol);
        assertEquals("[Guilds] Player not found.", run(alice, "guild invite carol"));
    }

    @Test
    void memberLeavesAndOwnerLeaveDeletesTheGuild() {
        Player alice = guild("alice", "Dirt", "bob");
        assertEquals("[Guilds] You left your guild.", run(player("bob"), "guild leave"));
        assertEquals("[Guilds] bob left the guild.", lastMessage(alice));
        assertEquals("[Guilds] Guild Dirt was deleted.", run(alice, "guild leave"));

        // The restart reloads everything from the database, so the two nulls show the deletion was
        // saved.
        restart();

        assertNull(plugin.getGuildManager().getGuildByName("Dirt"));
        assertNull(guildOf(alice));
    }

    @Test
    void renameFreesTheOldName() {
        Player alice = guild("alice", "Dirt");
        assertEquals("[Guilds] Guild renamed to Stone.", run(alice, "guild rename Stone"));
        // After the rename, bob can create a guild named Dirt.
        assertEquals("[Guilds] Created guild Dirt.", run(player("bob"), "guild create Dirt"));
        assertEquals("Stone", guildOf(alice).getName());
    }

    @Test
    void prefixShowsInGuildChat() {
        Player alice = guild("alice", "Dirt", "bob");
        assertEquals("[Guilds] Guild prefix updated.", run(alice, "guild prefix DG"));
        run(alice, "guild chat");
        server.chat(alice, "hi");
        // The set prefix replaces the guild name in the chat line, which otherwise reads Dirt, as
        // in ListenerTest.
        assertEquals("[Guild] DG alice: hi", lastMessage(alice));
    }
}
