/*
 * Keeps one guild's settings, bank balance, member ranks and vault items in memory, with plain
 * getters and setters. The constructor copies the given rank map and adds the owner as OWNER only
 * if the owner has no entry yet. Ranks are free strings, and canManage is the only method here
 * that interprets them, ignoring case. getMemberRanks and getVaultContents return the live map and
 * array, so changes made through them act on the guild directly.
 */
package com.elnotor.dirtguilds.guild;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.inventory.ItemStack;

/**
 * One guild as cached by the guild manager: its settings, its members by rank and its vault.
 */
public class Guild {

    private final UUID id;
    private String name;
    private String prefix;
    private UUID owner;
    private int level;
    private double bankBalance;
    private boolean friendlyFire;
    /**
     * Member to rank name; the owner is always in it, as OWNER.
     */
    private final Map<UUID, String> memberRanks;
    private ItemStack[] vaultContents;

    public Guild(UUID id, String name, String prefix, UUID owner, int level, double bankBalance,
                 boolean friendlyFire, Map<UUID, String> memberRanks, ItemStack[] vaultContents) {
        this.id = id;
        this.name = name;
        this.prefix = prefix;
        this.owner = owner;
        this.level = level;
        this.bankBalance = bankBalance;
        this.friendlyFire = friendlyFire;
        // A copy, so later changes to the caller's map and to this one do not affect each other.
        this.memberRanks = new HashMap<>(memberRanks);
        // putIfAbsent keeps any rank the map already gives the owner; an owner passed in as ADMIN
        // stays ADMIN.
        this.memberRanks.putIfAbsent(owner, "OWNER");
        // The array is kept as passed, not copied.
        this.vaultContents = vaultContents;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public UUID getOwner() {
        return owner;
    }

    public void setOwner(UUID owner) {
        // Only the field changes; the rank entries of the old and the new owner in memberRanks
        // stay as they were.
        this.owner = owner;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public double getBankBalance() {
        return bankBalance;
    }

    public void setBankBalance(double bankBalance) {
        this.bankBalance = bankBalance;
    }

    public boolean isFriendlyFire() {
        return friendlyFire;
    }

    public void setFriendlyFire(boolean friendlyFire) {
        this.friendlyFire = friendlyFire;
    }

    /**
     * Writing into this map has the same effect as setRank or removeMember.
     */
    public Map<UUID, String> getMemberRanks() {
        return memberRanks;
    }

    public void addMember(UUID playerUuid) {
        // put overwrites an existing rank, so calling this for the owner or a MOD sets them back
        // to MEMBER.
        memberRanks.put(playerUuid, "MEMBER");
    }

    public void removeMember(UUID playerUuid) {
        memberRanks.remove(playerUuid);
    }

    /**
     * The rank as stored, or null for a non-member.
     */
    public String getRank(UUID playerUuid) {
        return memberRanks.get(playerUuid);
    }

    public void setRank(UUID playerUuid, String rankName) {
        // Any string is stored, including one canManage does not recognise, and a player who is
        // not yet a member is added by this call.
        memberRanks.put(playerUuid, rankName);
    }

    public boolean isMember(UUID playerUuid) {
        return memberRanks.containsKey(playerUuid);
    }

    /**
     * True for OWNER, ADMIN and MOD in any case; which of them may act on whom is left to the
     * caller.
     */
    public boolean canManage(UUID playerUuid) {
        String rank = getRank(playerUuid);
        if (rank == null) {
            return false;
        }
        // Locale.ROOT makes the case folding the same in every locale; under a Turkish default
        // locale "admin" would upper-case to "ADMİN" and match nothing.
        return switch (rank.toUpperCase(Locale.ROOT)) {
            case "OWNER", "ADMIN", "MOD" -> true;
            default -> false;
        };
    }

    public ItemStack[] getVaultContents() {
        return vaultContents;
    }

    public void setVaultContents(ItemStack[] vaultContents) {
        this.vaultContents = vaultContents;
    }
}
