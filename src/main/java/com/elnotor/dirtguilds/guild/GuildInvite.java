/*
 * Immutable record of one pending guild invitation: the guild, the invited player, the player who
 * sent it, and the epoch-millisecond instant after which it lapses.
 */
package com.elnotor.dirtguilds.guild;

import java.util.UUID;

public class GuildInvite {

    private final UUID guildId;
    private final UUID target;
    private final UUID inviter;
    private final long expiresAt;

    public GuildInvite(UUID guildId, UUID target, UUID inviter, long expiresAt) {
        this.guildId = guildId;
        this.target = target;
        this.inviter = inviter;
        this.expiresAt = expiresAt;
    }

    public UUID getGuildId() {
        return guildId;
    }

    public UUID getTarget() {
        return target;
    }

    public UUID getInviter() {
        return inviter;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public boolean isExpired() {
        // The check is strictly after expiresAt, so at exactly that millisecond the invite still
        // counts.
        return System.currentTimeMillis() > expiresAt;
    }
}
