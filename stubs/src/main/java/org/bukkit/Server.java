// Stand-in (stubs/) for the Paper server: it loads the plug-in, holds the players and passes
// commands and events to the plug-in. Written from DirtGuilds' own calls.
package org.bukkit;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    /**
     * Every player this server has seen, by name; a player keeps their object, and so their
     * operator status and inventory, while offline.
     */
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<Player> online = new LinkedHashSet<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, Object> permissionDefaults = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private JavaPlugin plugin;

    public Server() {
        Bukkit.setServer(this);
    }

    /**
     * Loads the plug-in that plugin.yml on the class path names, with the given data folder,
     * registers its commands under their names and aliases, and enables it.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin enablePlugin(File dataFolder) {
        Map<String, Object> description;
        try (InputStream input = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(input);
            Map<String, Map<String, Object>> permissions =
                    (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of());
            permissions.forEach((name, permission) -> permissionDefaults.put(name, permission.get("default")));
            Map<String, Map<String, Object>> declared =
                    (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
            declared.forEach((name, entry) -> {
                Command command = new Command();
                commands.put(name, command);
                for (String alias : (List<String>) entry.getOrDefault("aliases", List.of())) {
                    commands.put(alias, command);
                }
            });
            plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        } catch (IOException | ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot load the plug-in", exception);
        }
        plugin.init(this, dataFolder, Logger.getLogger((String) description.get("name")));
        plugin.onEnable();
        return plugin;
    }

    /**
     * Disables the plug-in and drops its commands and listeners, as a shutdown does.
     */
    public void disablePlugin() {
        plugin.onDisable();
        // Scheduled tasks and registered services are kept, while Bukkit cancels and unregisters
        // both for a disabled plug-in.
        pluginManager.unregisterAll();
        commands.clear();
        plugin = null;
    }

    /**
     * Brings the named player online, first seen or returning.
     */
    public Player join(String name) {
        // New players get fixed spots 16 apart on x, not a world spawn, so the third new name
        // joins at (32, 64, 0).
        Player player = players.computeIfAbsent(name, ignored -> new Player(this, name, new Location(players.size() * 16, 64, 0)));
        online.add(player);
        return player;
    }

    public void quit(Player player) {
        player.closeInventory();
        online.remove(player);
    }

    /**
     * A whole name, ignoring case, among online players.
     */
    public Player getPlayerExact(String name) {
        return online.stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public Player getPlayer(UUID uuid) {
        return online.stream().filter(player -> player.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public Collection<Player> getOnlinePlayers() {
        return Collections.unmodifiableCollection(online);
    }

    /**
     * Answers for any name, as an offline-mode server does.
     */
    public OfflinePlayer getOfflinePlayer(String name) {
        Player seen = players.get(name);
        return seen != null ? seen : new OfflinePlayer(name);
    }

    /**
     * The name is null for a player this server never saw.
     */
    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(uuid))
                .map(OfflinePlayer.class::cast).findFirst().orElse(new OfflinePlayer(uuid, null));
    }

    public Command getPluginCommand(String name) {
        return commands.get(name);
    }

    /**
     * Runs a command line typed without its slash: the first word picks the command by name or
     * alias, the rest are its arguments.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        Command command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command."));
            return false;
        }
        // A false result sends no usage line here, while Bukkit sends the command's usage message.
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * The completions for a partly typed command line; a trailing space starts an empty word.
     */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        Command command = commands.get(words[0].toLowerCase(Locale.ROOT));
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * Follows the permission's default in plugin.yml: true for everyone, op for operators; an
     * undeclared permission is for operators only.
     */
    public boolean permits(Player player, String permission) {
        Object value = permissionDefaults.get(permission);
        // Only a YAML boolean true or the word op counts here, so "notop" grants nothing, while
        // Bukkit gives it to non-operators.
        return Boolean.TRUE.equals(value) || player.isOp() && (value == null || "op".equals(value));
    }

    /**
     * Clicks a slot of the player's open inventory; returns whether the click went through.
     */
    public boolean click(Player player, int slot) {
        if (player.getOpenInventory() == null) {
            throw new IllegalStateException(player.getName() + " has no inventory open");
        }
        return passes(new InventoryClickEvent(player.getOpenInventory(), slot));
    }

    /**
     * Moves an item of that material from the player's own inventory into a slot of the open one,
     * unless the click is cancelled.
     */
    public boolean put(Player player, int slot, Material material) {
        Inventory own = player.getInventory();
        int from = own.first(material);
        if (from < 0) {
            throw new IllegalArgumentException(player.getName() + " has no " + material);
        }
        if (!click(player, slot)) {
            return false;
        }
        player.getOpenInventory().getTopInventory().setItem(slot, own.getItem(from));
        own.setItem(from, null);
        return true;
    }

    /**
     * A chat that is not cancelled reaches every online player.
     */
    public boolean chat(Player player, String text) {
        // Listeners run on the calling thread here, while Paper fires this event off the main
        // thread.
        AsyncChatEvent event = new AsyncChatEvent(player, Component.text(text));
        if (!passes(event)) {
            return false;
        }
        for (Player receiver : online) {
            receiver.sendMessage(Component.text("<" + player.getName() + "> ").append(event.message()));
        }
        return true;
    }

    /**
     * Returns whether the damage went through.
     */
    public boolean hit(Player attacker, Player victim) {
        return passes(new EntityDamageByEntityEvent(attacker, victim));
    }

    private boolean passes(Event event) {
        pluginManager.callEvent(event);
        return !event.isCancelled();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }
}
