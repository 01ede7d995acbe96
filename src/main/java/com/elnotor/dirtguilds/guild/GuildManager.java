/*
 * Keeps every guild, player membership, pending invite and guild-chat toggle in in-memory maps,
 * filled from the database by loadAll and written back through private save helpers. Lookups by
 * id, lower-cased name or player read only the maps. Each guild-changing method first updates the
 * Guild object and the maps, then at once rewrites the affected rows. saveGuild upserts the guild
 * row, while saveMembers and saveVault delete and reinsert a guild's member or vault rows. Invites
 * and chat toggles live only in memory, and vault sizes come from level settings in the plugin
 * config, kept to whole rows of 9 to 54 slots.
 */
package com.elnotor.dirtguilds.guild;

import com.elnotor.dirtguilds.DirtGuildsPlugin;
import com.elnotor.dirtguilds.data.DatabaseManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

public class GuildManager {

    private final DirtGuildsPlugin plugin;
    private final DatabaseManager databaseManager;

    /**
     * Primary store of loaded guilds; the ids held in the other maps resolve here.
     */
    private final Map<UUID, Guild> guildsById;
    /**
     * Keys are names lower-cased with Locale.ROOT, so name lookups ignore case and the server's
     * default locale.
     */
    private final Map<String, UUID> guildIdsByLowerName;
    /**
     * Player id to guild id, kept in step with each guild's member ranks by the add, remove,
     * transfer and delete methods.
     */
    private final Map<UUID, UUID> playerGuildMap;
    /**
     * Pending invites per invited player, held only in memory; createInvite keeps at most one per
     * guild in each list.
     */
    private final Map<UUID, List<GuildInvite>> invitesByTarget;
    /**
     * Players with guild chat switched on; not persisted, so loadAll and shutdown both empty it.
     */
    private final Set<UUID> guildChatEnabled;

    public GuildManager(DirtGuildsPlugin plugin, DatabaseManager databaseManager) {
        this.plugin = plugin;
        this.databaseManager = databaseManager;
        this.guildsById = new ConcurrentHashMap<>();
        this.guildIdsByLowerName = new ConcurrentHashMap<>();
        this.playerGuildMap = new ConcurrentHashMap<>();
        this.invitesByTarget = new ConcurrentHashMap<>();
        this.guildChatEnabled = ConcurrentHashMap.newKeySet();
    }

    /**
     * Clears every cache before reading, so calling it again replaces state rather than merging.
     * Members and vault items are gathered first so each guild row can be built complete.
     */
    public void loadAll() {
        guildsById.clear();
        guildIdsByLowerName.clear();
        playerGuildMap.clear();
        invitesByTarget.clear();
        guildChatEnabled.clear();

        try (Connection connection = databaseManager.getConnection()) {
            Map<UUID, Map<UUID, String>> guildMembers = new HashMap<>();
            Map<UUID, ItemStack[]> vaultContents = new HashMap<>();

            try (PreparedStatement statement = connection.prepareStatement(
                    "SELECT guild_id, player_uuid, rank_name FROM guild_members");
                 ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    UUID guildId = UUID.fromString(resultSet.getString("guild_id"));
                    UUID playerUuid = UUID.fromString(resultSet.getString("player_uuid"));
                    String rankName = resultSet.getString("rank_name");

                    // Groups rank names by guild, to be handed to the Guild built from its row
                    // below.
                    guildMembers.computeIfAbsent(guildId, ignored -> new HashMap<>()).put(playerUuid, rankName);
                    playerGuildMap.put(playerUuid, guildId);
                }
            }

            try (PreparedStatement statement = connection.prepareStatement(
                    "SELECT guild_id, slot_index, item_data FROM guild_vault_items");
                 ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    UUID guildId = UUID.fromString(resultSet.getString("guild_id"));
                    int slotIndex = resultSet.getInt("slot_index");
                    String serialized = resultSet.getString("item_data");
                    // Each stored vault starts as a 54-slot array, the upper bound of
                    // getVaultSizeForLevel; a slot_index outside 0 to 53 throws and fails the
                    // whole load.
                    ItemStack[] vault = vaultContents.computeIfAbsent(guildId, ignored -> new ItemStack[54]);
                    vault[slotIndex] = deserializeItem(serialized);
                }
            }

            try (PreparedStatement statement = connection.prepareStatement("SELECT * FROM guilds");
                 ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    UUID guildId = UUID.fromString(resultSet.getString("id"));
                    String name = resultSet.getString("name");
                    String prefix = resultSet.getString("prefix");
                    UUID owner = UUID.fromString(resultSet.getString("owner"));
                    int level = resultSet.getInt("level");
                    double bankBalance = resultSet.getDouble("bank_balance");
                    boolean friendlyFire = resultSet.getBoolean("friendly_fire");

                    // The fallback array is built even when unused. Either way normalizeVault then
                    // fits the contents to the level's size, so at an 18-slot level only items in
                    // slots 0 to 17 of the loaded array are kept.
                    ItemStack[] vault = vaultContents.getOrDefault(guildId, new ItemStack[getVaultSizeForLevel(level)]);
                    Guild guild = new Guild(
                            guildId,
                            name,
                            prefix,
                            owner,
                            level,
                            bankBalance,
                            friendlyFire,
                            guildMembers.getOrDefault(guildId, new HashMap<>()),
                            normalizeVault(vault, getVaultSizeForLevel(level)));

                    guildsById.put(guildId, guild);
                    guildIdsByLowerName.put(name.toLowerCase(Locale.ROOT), guildId);

                    for (UUID memberId : guild.getMemberRanks().keySet()) {
                        playerGuildMap.put(memberId, guildId);
                    }
                }
            }
        } catch (Exception exception) {
            // Any SQL, UUID parsing or item decoding failure is rethrown unchecked, and the caches
            // keep whatever was loaded before it.
            throw new RuntimeException("Failed to load guild data", exception);
        }
    }

    /**
     * Returns null for a player in no guild.
     */
    public Guild getGuildByPlayer(UUID playerUuid) {
        UUID guildId = playerGuildMap.get(playerUuid);
        return guildId == null ? null : guildsById.get(guildId);
    }

    /**
     * Case-insensitive; a null name gives null rather than throwing.
     */
    public Guild getGuildByName(String name) {
        if (name == null) {
            return null;
        }
        UUID guildId = guildIdsByLowerName.get(name.toLowerCase(Locale.ROOT));
        return guildId == null ? null : guildsById.get(guildId);
    }

    public Guild getGuildById(UUID guildId) {
        return guildsById.get(guildId);
    }

    public boolean isInGuild(UUID playerUuid) {
        return playerGuildMap.containsKey(playerUuid);
    }

    /**
     * Same case-insensitive key as getGuildByName, but the name must be non-null here.
     */
    public boolean guildNameExists(String name) {
        return guildIdsByLowerName.containsKey(name.toLowerCase(Locale.ROOT));
    }

    /**
     * Prefix starts equal to the name; the level comes from settings.levels.default-level (default
     * 1) and friendly fire from settings.default-friendly-fire (default false). The name is not
     * checked for being free, and an index entry for the same lower-cased name is replaced.
     */
    public Guild createGuild(UUID owner, String name) {
        UUID guildId = UUID.randomUUID();
        int defaultLevel = plugin.getConfig().getInt("settings.levels.default-level", 1);
        int defaultVaultSize = getVaultSizeForLevel(defaultLevel);

        Guild guild = new Guild(
                guildId,
                name,
                name,
                owner,
                defaultLevel,
                0.0D,
                plugin.getConfig().getBoolean("settings.default-friendly-fire", false),
                new HashMap<>(),
                new ItemStack[defaultVaultSize]);

        // The Guild puts the owner in its member ranks as OWNER, so saveMembers below writes the
        // owner's row.
        guildsById.put(guildId, guild);
        guildIdsByLowerName.put(name.toLowerCase(Locale.ROOT), guildId);
        playerGuildMap.put(owner, guildId);

        // Guild row first, then members and vault, so the child rows follow their guild row.
        saveGuild(guild);
        saveMembers(guild);
        saveVault(guild);
        return guild;
    }

    /**
     * Clears the guild from every cache, drops each member's chat toggle and every pending invite
     * for this guild, then deletes member rows and vault rows before the guild row.
     */
    public void deleteGuild(Guild guild) {
        guildsById.remove(guild.getId());
        guildIdsByLowerName.remove(guild.getName().toLowerCase(Locale.ROOT));

        for (UUID memberId : new HashSet<>(guild.getMemberRanks().keySet())) {
            playerGuildMap.remove(memberId);
            guildChatEnabled.remove(memberId);
        }

        // Invite lists emptied this way stay in the map as empty lists.
        invitesByTarget.values().forEach(invites -> invites.removeIf(invite -> invite.getGuildId().equals(guild.getId())));

        try (Connection connection = databaseManager.getConnection()) {
            try (PreparedStatement statement = connection.prepareStatement("DELETE FROM guild_members WHERE guild_id = ?")) {
                statement.setString(1, guild.getId().toString());
                statement.executeUpdate();
            }
            try (PreparedStatement statement = connection.prepareStatement("DELETE FROM guild_vault_items WHERE guild_id = ?")) {
                statement.setString(1, guild.getId().toString());
                statement.executeUpdate();
            }
            try (PreparedStatement statement = connection.prepareStatement("DELETE FROM guilds WHERE id = ?")) {
                statement.setString(1, guild.getId().toString());
                statement.executeUpdate();
            }
        } catch (SQLException exception) {
            throw new RuntimeException("Failed to delete guild", exception);
        }
    }

    /**
     * The old key must be removed before setName, since it is derived from the current name. The
     * new name is not checked, and an existing index entry for it is overwritten.
     */
    public void renameGuild(Guild guild, String newName) {
        guildIdsByLowerName.remove(guild.getName().toLowerCase(Locale.ROOT));
        guild.setName(newName);
        guildIdsByLowerName.put(newName.toLowerCase(Locale.ROOT), guild.getId());
        saveGuild(guild);
    }

    public void setPrefix(Guild guild, String prefix) {
        guild.setPrefix(prefix);
        saveGuild(guild);
    }

    public void setFriendlyFire(Guild guild, boolean enabled) {
        guild.setFriendlyFire(enabled);
        saveGuild(guild);
    }

    /**
     * Adds through the Guild, then maps the player and rewrites all member rows for the guild.
     */
    public void addMember(Guild guild, UUID playerUuid) {
        guild.addMember(playerUuid);
        playerGuildMap.put(playerUuid, guild.getId());
        saveMembers(guild);
    }

    /**
     * Also drops the player's guild chat toggle, so a removed member leaves with it off.
     */
    public void removeMember(Guild guild, UUID playerUuid) {
        guild.removeMember(playerUuid);
        playerGuildMap.remove(playerUuid);
        guildChatEnabled.remove(playerUuid);
        saveMembers(guild);
    }

    public void setMemberRank(Guild guild, UUID playerUuid, String rankName) {
        guild.setRank(playerUuid, rankName);
        saveMembers(guild);
    }

    /**
     * The new owner gets rank OWNER and is mapped to this guild; the previous owner's rank is left
     * as it was.
     */
    public void transferOwnership(Guild guild, UUID newOwner) {
        guild.setOwner(newOwner);
        guild.setRank(newOwner, "OWNER");
        playerGuildMap.put(newOwner, guild.getId());
        saveGuild(guild);
        saveMembers(guild);
    }

    /**
     * Example: balance 100 and amount 25 give 125, saved at once; the amount is added as given.
     */
    public void deposit(Guild guild, double amount) {
        guild.setBankBalance(guild.getBankBalance() + amount);
        saveGuild(guild);
    }

    /**
     * Succeeds when balance equals amount, so 50 minus 50 leaves 0; 50 minus 60 returns false and
     * changes nothing.
     */
    public boolean withdraw(Guild guild, double amount) {
        if (guild.getBankBalance() < amount) {
            return false;
        }
        guild.setBankBalance(guild.getBankBalance() - amount);
        saveGuild(guild);
        return true;
    }

    /**
     * Needs a config section for the next level; without one, or with too little balance, it
     * returns false and changes nothing. Example: level 1, balance 500 and level 2 cost 300 leave
     * 200 at level 2 with the vault resized.
     */
    public boolean upgradeLevel(Guild guild) {
        int nextLevel = guild.getLevel() + 1;
        ConfigurationSection levelSection = plugin.getConfig().getConfigurationSection("settings.levels.levels." + nextLevel);
        if (levelSection == null) {
            return false;
        }

        // A level section with no cost key makes the upgrade free.
        double cost = levelSection.getDouble("cost", 0.0D);
        if (guild.getBankBalance() < cost) {
            return false;
        }

        guild.setBankBalance(guild.getBankBalance() - cost);
        guild.setLevel(nextLevel);
        // Resizing keeps existing slots from index 0; if the new size is smaller, items past it
        // are dropped.
        guild.setVaultContents(normalizeVault(guild.getVaultContents(), getVaultSizeForLevel(nextLevel)));
        saveGuild(guild);
        saveVault(guild);
        return true;
    }

    /**
     * Highest numeric key under settings.levels.levels; non-numeric keys are skipped, and the
     * result is never below 1.
     */
    public int getMaxConfiguredLevel() {
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("settings.levels.levels");
        if (section == null) {
            return 1;
        }

        int highest = 1;
        for (String key : section.getKeys(false)) {
            try {
                highest = Math.max(highest, Integer.parseInt(key));
            } catch (NumberFormatException ignored) {
            }
        }
        return highest;
    }

    /**
     * Takes the level's vault-slots, else settings.vault.default-size (9), then clamps to at least
     * 9 and at most settings.vault.max-size (54) before rounding up. Example: 20 gives 27, and 60
     * gives 54.
     */
    public int getVaultSizeForLevel(int level) {
        int rawSize = plugin.getConfig().getInt("settings.levels.levels." + level + ".vault-slots",
                plugin.getConfig().getInt("settings.vault.default-size", 9));
        rawSize = Math.max(9, rawSize);
        rawSize = Math.min(plugin.getConfig().getInt("settings.vault.max-size", 54), rawSize);
        // Round up to a whole number of inventory rows
        int remainder = rawSize % 9;
        if (remainder != 0) {
            rawSize += 9 - remainder;
        }
        // This final clamp keeps the result within 9 to 54 for any max-size. With max-size 100 and
        // 100 slots, rounding gives 108, which becomes 54; with max-size 5 the value is 5, which
        // rounds up to 9.
        return Math.max(9, Math.min(54, rawSize));
    }

    /**
     * A result of -1 means no cost is configured for the next level, whether or not its section
     * exists.
     */
    public double getNextLevelCost(Guild guild) {
        return plugin.getConfig().getDouble("settings.levels.levels." + (guild.getLevel() + 1) + ".cost", -1.0D);
    }

    /**
     * Expiry is now plus settings.invite-expire-seconds times 1000, so the default 120 gives
     * 120000 ms. Any earlier invite from the same guild to this player is removed first, so
     * re-inviting restarts the timer.
     */
    public void createInvite(UUID target, UUID inviter, Guild guild) {
        long expiresAt = System.currentTimeMillis()
                + (plugin.getConfig().getLong("settings.invite-expire-seconds", 120L) * 1000L);
        GuildInvite invite = new GuildInvite(guild.getId(), target, inviter, expiresAt);
        invitesByTarget.computeIfAbsent(target, ignored -> new ArrayList<>())
                .removeIf(existing -> existing.getGuildId().equals(guild.getId()));
        invitesByTarget.computeIfAbsent(target, ignored -> new ArrayList<>()).add(invite);
    }

    /**
     * Prunes the target's expired invites before searching, so an expired invite is never
     * returned; the list is kept even if pruning empties it.
     */
    public GuildInvite getInvite(UUID target, UUID guildId) {
        List<GuildInvite> invites = invitesByTarget.get(target);
        if (invites == null) {
            return null;
        }

        invites.removeIf(GuildInvite::isExpired);
        for (GuildInvite invite : invites) {
            if (invite.getGuildId().equals(guildId)) {
                return invite;
            }
        }
        return null;
    }

    /**
     * Drops the target's map entry once no invites remain.
     */
    public void removeInvite(UUID target, UUID guildId) {
        List<GuildInvite> invites = invitesByTarget.get(target);
        if (invites == null) {
            return;
        }
        invites.removeIf(invite -> invite.getGuildId().equals(guildId));
        if (invites.isEmpty()) {
            invitesByTarget.remove(target);
        }
    }

    public boolean isGuildChatEnabled(UUID playerUuid) {
        return guildChatEnabled.contains(playerUuid);
    }

    /**
     * Set-based, so enabling twice or disabling an absent player has no effect.
     */
    public void setGuildChatEnabled(UUID playerUuid, boolean enabled) {
        if (enabled) {
            guildChatEnabled.add(playerUuid);
        } else {
            guildChatEnabled.remove(playerUuid);
        }
    }

    /**
     * Copies slot by slot, so the stored array takes the inventory's size, not the level's vault
     * size.
     */
    public void saveVaultFromInventory(Guild guild, Inventory inventory) {
        ItemStack[] contents = new ItemStack[inventory.getSize()];
        for (int i = 0; i < inventory.getSize(); i++) {
            contents[i] = inventory.getItem(i);
        }
        guild.setVaultContents(contents);
        saveVault(guild);
    }

    /**
     * Read-only view of the live cache, so it reflects later additions and removals.
     */
    public Collection<Guild> getAllGuilds() {
        return Collections.unmodifiableCollection(guildsById.values());
    }

    /**
     * Upsert on id: it inserts a new row or updates every other column of the existing one.
     */
    private void saveGuild(Guild guild) {
        try (Connection connection = databaseManager.getConnection();
             PreparedStatement statement = connection.prepareStatement("""
                     INSERT INTO guilds (id, name, prefix, owner, level, bank_balance, friendly_fire)
                     VALUES (?, ?, ?, ?, ?, ?, ?)
                     ON CONFLICT(id) DO UPDATE SET
                     name = excluded.name,
                     prefix = excluded.prefix,
                     owner = excluded.owner,
                     level = excluded.level,
                     bank_balance = excluded.bank_balance,
                     friendly_fire = excluded.friendly_fire
                     """)) {
            statement.setString(1, guild.getId().toString());
            statement.setString(2, guild.getName());
            statement.setString(3, guild.getPrefix());
            statement.setString(4, guild.getOwner().toString());
            statement.setInt(5, guild.getLevel());
            statement.setDouble(6, guild.getBankBalance());
            statement.setBoolean(7, guild.isFriendlyFire());
            statement.executeUpdate();
        } catch (SQLException exception) {
            throw new RuntimeException("Failed to save guild", exception);
        }
    }

    /**
     * Rewrites the guild's member rows from its current rank map: it deletes them all, then
     * batch-inserts one row per member, so an empty map leaves no rows.
     */
    private void saveMembers(Guild guild) {
        try (Connection connection = databaseManager.getConnection()) {
            try (PreparedStatement deleteStatement = connection.prepareStatement("DELETE FROM guild_members WHERE guild_id = ?")) {
                deleteStatement.setString(1, guild.getId().toString());
                deleteStatement.executeUpdate();
            }

            try (PreparedStatement insertStatement = connection.prepareStatement(
                    "INSERT INTO guild_members (guild_id, player_uuid, rank_name) VALUES (?, ?, ?)")) {
                for (Map.Entry<UUID, String> entry : guild.getMemberRanks().entrySet()) {
                    insertStatement.setString(1, guild.getId().toString());
                    insertStatement.setString(2, entry.getKey().toString());
                    insertStatement.setString(3, entry.getValue());
                    insertStatement.addBatch();
                }
                insertStatement.executeBatch();
            }
        } catch (SQLException exception) {
            throw new RuntimeException("Failed to save guild members", exception);
        }
    }

    /**
     * Same delete-then-insert rewrite for the vault. Only non-null slots get rows, stored with
     * their slot index so loadAll can put them back in place.
     */
    private void saveVault(Guild guild) {
        try (Connection connection = databaseManager.getConnection()) {
            try (PreparedStatement deleteStatement = connection.prepareStatement("DELETE FROM guild_vault_items WHERE guild_id = ?")) {
                deleteStatement.setString(1, guild.getId().toString());
                deleteStatement.executeUpdate();
            }

            try (PreparedStatement insertStatement = connection.prepareStatement(
                    "INSERT INTO guild_vault_items (guild_id, slot_index, item_data) VALUES (?, ?, ?)")) {
                ItemStack[] contents = guild.getVaultContents();
                for (int slot = 0; slot < contents.length; slot++) {
                    ItemStack item = contents[slot];
                    if (item == null) {
                        continue;
                    }
                    insertStatement.setString(1, guild.getId().toString());
                    insertStatement.setInt(2, slot);
                    insertStatement.setString(3, serializeItem(item));
                    insertStatement.addBatch();
                }
                insertStatement.executeBatch();
            }
        } catch (Exception exception) {
            // Catches Exception, not just SQLException, because serializeItem is declared to throw
            // Exception.
            throw new RuntimeException("Failed to save guild vault", exception);
        }
    }

    /**
     * Writes the item with Bukkit's object stream and Base64-encodes the bytes for the text
     * item_data column; the stream is closed before toByteArray so buffered data is flushed.
     */
    private String serializeItem(ItemStack item) throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        BukkitObjectOutputStream dataOutput = new BukkitObjectOutputStream(outputStream);
        dataOutput.writeObject(item);
        dataOutput.close();
        return Base64.getEncoder().encodeToString(outputStream.toByteArray());
    }

    /**
     * Reverses serializeItem; invalid Base64 or data that is not an ItemStack throws, which fails
     * loadAll.
     */
    private ItemStack deserializeItem(String data) throws Exception {
        byte[] bytes = Base64.getDecoder().decode(data);
        BukkitObjectInputStream inputStream = new BukkitObjectInputStream(new ByteArrayInputStream(bytes));
        ItemStack item = (ItemStack) inputStream.readObject();
        inputStream.close();
        return item;
    }

    /**
     * Copies the first min(old, new) slots into a fresh array: shorter input is padded with empty
     * slots, longer input is cut, and null gives an all-empty vault.
     */
    private ItemStack[] normalizeVault(ItemStack[] contents, int newSize) {
        ItemStack[] normalized = new ItemStack[newSize];
        if (contents != null) {
            System.arraycopy(contents, 0, normalized, 0, Math.min(contents.length, newSize));
        }
        return normalized;
    }

    /**
     * Only clears the caches; nothing is written to the database here.
     */
    public void shutdown() {
        invitesByTarget.clear();
        guildChatEnabled.clear();
        guildsById.clear();
        guildIdsByLowerName.clear();
        playerGuildMap.clear();
    }
}
