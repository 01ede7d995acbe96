/*
 * Checks the damage and chat listeners. Hits between members of one guild are cancelled unless
 * friendly fire is on, and guild chat, once switched on, goes only to guild members in a prefixed
 * format.
 */
package com.elnotor.dirtguilds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class ListenerTest extends PluginTestBase {

    @Test
    void friendlyFireBlocksHitsBetweenMembersOnlyWhileOff() {
        Player alice = guild("alice", "Dirt", "bob");
        Player bob = player("bob");
        // server.hit returns whether the damage went through; carol is in no guild, so alice's hit
        // on her lands while the hit on bob is cancelled.
        assertFalse(server.hit(alice, bob));
        assertTrue(server.hit(alice, player("carol")));
        // ff and pvp both toggle the same setting: the first call here turns it on and the second
        // turns it off.
        assertEquals("[Guilds] Friendly fire enabled.", run(alice, "guild ff"));
        assertTrue(server.hit(bob, alice));
        assertEquals("[Guilds] Friendly fire disabled.", run(alice, "guild pvp"));
        assertFalse(server.hit(bob, alice));
    }

    @Test
    void guildChatReachesOnlyMembers() {
        Player alice = guild("alice", "Dirt", "bob");
        Player bob = player("bob");
        Player carol = player("carol");
        assertTrue(server.chat(alice, "hello all"));
        assertEquals("<alice> hello all", carol.getMessages().get(0));
        assertEquals("[Guilds] Guild chat enabled.", run(alice, "guild chat"));
        bob.getMessages().clear();
        carol.getMessages().clear();
        // false means the message was kept out of public chat; bob, a member, gets the formatted
        // line and carol gets nothing.
        assertFalse(server.chat(alice, "secret"));
        assertEquals(List.of("[Guild] Dirt alice: secret"), bob.getMessages());
        assertEquals(List.of(), carol.getMessages());
        assertEquals("[Guilds] Guild chat disabled.", run(alice, "guild chat"));
    }
}
