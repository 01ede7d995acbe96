// Stand-in (stubs/) for the Paper server API, written from DirtGuilds' own calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;

/**
 * An online player. What they receive and open is printed as plain text, "[name] text", and
 * their messages are kept for tests to read.
 */
public class Player extends OfflinePlayer implements Entity, CommandSender, InventoryHolder {

    private static final PlainTextComponentSerializer PLAIN_TEXT = PlainTextComponentSerializer.plainText();

    private final Server server;
    private final Inventory inventory = new Inventory(36, Component.text("Inventory"));
    private final List<String> messages = new ArrayList<>();
    private Location location;
    private boolean op;
    private InventoryView openInventory;

    public Player(Server server, String name, Location location) {
        super(name);
        this.server = server;
        this.location = location;
    }

    @Override
    public void sendMessage(Component message) {
        String text = PLAIN_TEXT.serialize(message);
        messages.add(text);
        System.out.println("[" + getName() + "] " + text);
    }

    public List<String> getMessages() {
        return messages;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only plugin.yml defaults and operator status decide here; Paper also counts permissions
        // given to the player through attachments.
        return server.permits(this, permission);
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Always succeeds and fires no event, whereas Paper fires a PlayerTeleportEvent that can be
     * cancelled, making this return false.
     */
    public boolean teleport(Location destination) {
        location = destination;
        return true;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /**
     * The open inventory, or null when none is.
     */
    public InventoryView getOpenInventory() {
        return openInventory;
    }

    /**
     * Closes the open inventory first, then prints the title and each filled slot.
     */
    public InventoryView openInventory(Inventory opened) {
        // Fires no InventoryOpenEvent; Paper fires one and opens nothing when it is cancelled.
        closeInventory();
        openInventory = new InventoryView(this, opened);
        System.out.println("[" + getName() + "] opened " + PLAIN_TEXT.serialize(openInventory.title()));
        for (int slot = 0; slot < opened.getSize(); slot++) {
            if (opened.getItem(slot) != null) {
                System.out.println("[" + getName() + "]   " + slot + ": " + opened.getItem(slot));
            }
        }
        return openInventory;
    }

    public void closeInventory() {
        InventoryView closed = openInventory;
        if (closed == null) {
            return;
        }
        openInventory = null;
        System.out.println("[" + getName() + "] closed " + PLAIN_TEXT.serialize(closed.title()));
        server.getPluginManager().callEvent(new InventoryCloseEvent(closed));
    }
}
