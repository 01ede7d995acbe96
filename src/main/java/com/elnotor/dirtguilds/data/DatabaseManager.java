/*
 * Points a SQLite data source at guilds.db in the plugin's data folder and creates the guilds,
 * guild_members and guild_vault_items tables when they are missing. initialize must run before
 * getConnection, because dataSource stays null until then; after that, each caller opens and
 * closes its own connection.
 */
package com.elnotor.dirtguilds.data;

import com.elnotor.dirtguilds.DirtGuildsPlugin;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.sqlite.SQLiteDataSource;

/**
 * Opens the plugin's SQLite database and creates the tables the guild manager reads and writes.
 */
public class DatabaseManager {

    private final DirtGuildsPlugin plugin;
    private SQLiteDataSource dataSource;

    public DatabaseManager(DirtGuildsPlugin plugin) {
        this.plugin = plugin;
    }

    public void initialize() {
        File folder = plugin.getDataFolder();
        // The boolean result is ignored, so a folder that already exists is fine; SQLite cannot
        // create the database file inside a folder that does not exist.
        folder.mkdirs();
        dataSource = new SQLiteDataSource();
        // The absolute path keeps the database inside the data folder whatever the process's
        // working directory is.
        dataSource.setUrl("jdbc:sqlite:" + new File(folder, "guilds.db").getAbsolutePath());

        // IF NOT EXISTS leaves existing tables and their rows untouched on every later start, but
        // it also leaves in place a table whose columns differ from these.
        try (Connection connection = getConnection(); Statement statement = connection.createStatement()) {
            // friendly_fire is an INTEGER because SQLite has no separate boolean column type.
            statement.executeUpdate("""
                    CREATE TABLE IF NOT EXISTS guilds (
                    id TEXT PRIMARY KEY,
                    name TEXT NOT NULL,
                    prefix TEXT,
                    owner TEXT NOT NULL,
                    level INTEGER NOT NULL,
                    bank_balance REAL NOT NULL,
                    friendly_fire INTEGER NOT NULL)
                    """);
            statement.executeUpdate("""
                    CREATE TABLE IF NOT EXISTS guild_members (
                    guild_id TEXT NOT NULL,
                    player_uuid TEXT NOT NULL,
                    rank_name TEXT NOT NULL)
                    """);
            statement.executeUpdate("""
                    CREATE TABLE IF NOT EXISTS guild_vault_items (
                    guild_id TEXT NOT NULL,
                    slot_index INTEGER NOT NULL,
                    item_data TEXT NOT NULL)
                    """);
        } catch (SQLException exception) {
            // Wrapping the checked exception stops plugin start-up here rather than leaving a
            // manager with no usable tables.
            throw new RuntimeException("Failed to initialize database", exception);
        }
    }

    /**
     * A new connection each call; the caller closes it.
     */
    public Connection getConnection() throws SQLException {
        return dataSource.getConnection();
    }

    /**
     * Every connection is closed by its caller, so initialize leaves nothing open to release.
     */
    public void close() {
    }
}
