package com.elnotor.dirtguilds;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnotor.dirtguilds.guild.Guild;

import host.MemoryEconomy;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loads the plug-in on the stand-in server, as the console does, with a temporary data folder and
 * an in-memory economy.
 */
abstract class PluginTestBase {

    /**
     * Each test gets a fresh folder, so it starts with no guilds.db and a default config.
     */
    @TempDir
    File dataFolder;
    final Server server = new Server();
    final MemoryEconomy economy = new MemoryEconomy();
    DirtGuildsPlugin plugin;

    @BeforeEach
    void enable() {
        // The economy must be registered before enabling, because the plug-in looks it up while
        // starting.
        server.getServicesManager().register(Economy.class, economy);
        plugin = (DirtGuildsPlugin) server.enablePlugin(dataFolder);
    }

    @AfterEach
    void disable() {
        server.disablePlugin();
    }

    /**
     * The same data folder is reused, so only what the plug-in wrote to disk survives. The field
     * then points at the new instance.
     */
    void restart() {
        server.disablePlugin();
        plugin = (DirtGuildsPlugin) server.enablePlugin(dataFolder);
    }

    Player player(String name) {
        return server.join(name);
    }

    /**
     * Runs a command as the player; returns the last message it sent them, or "".
     */
    static String run(Player player, String command) {
        // Clearing first means the result comes from this command only. A command that sends
        // nothing gives "".
        player.getMessages().clear();
        player.performCommand(command);
        return lastMessage(player);
    }

    /**
     * The last message the player got, or "".
     */
    static String lastMessage(Player player) {
        List<String> messages = player.getMessages();
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }

    /**
     * The owner creates the guild and each member accepts an invite to it.
     */
    Player guild(String ownerName, String guildName, String... memberNames) {
        Player owner = player(ownerName);
        run(owner, "guild create " + guildName);
        // Each step's reply is ignored, so a failed invite or accept only shows up in a later
        // assert.
        for (String memberName : memberNames) {
            Player member = player(memberName);
            run(owner, "guild invite " + memberName);
            run(member, "guild accept " + guildName);
        }
        return owner;
    }

    Guild guildOf(Player player) {
        return plugin.getGuildManager().getGuildByPlayer(player.getUniqueId());
    }

    static String title(Player player) {
        return PlainTextComponentSerializer.plainText().serialize(player.getOpenInventory().title());
    }

    static ItemStack slot(Player player, int slot) {
        return player.getOpenInventory().getTopInventory().getItem(slot);
    }

    /**
     * Edits the config.yml in the data folder, then reloads it.
     */
    void setConfig(String from, String to) throws IOException {
        Path file = dataFolder.toPath().resolve("config.yml");
        String text = Files.readString(file);
        // The text must be present, or the replace would silently change nothing and the test
        // would pass for the wrong reason.
        assertTrue(text.contains(from), from);
        Files.writeString(file, text.replace(from, to));
        // The reload lets the edit take effect without a restart.
        plugin.reloadConfig();
    }
}
