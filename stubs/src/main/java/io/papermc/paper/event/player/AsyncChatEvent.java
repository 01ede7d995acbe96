// Stand-in (stubs/) for the Paper server API, written from DirtGuilds' own calls.
package io.papermc.paper.event.player;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * A player's chat line; the stand-in server delivers it to everyone unless it is cancelled.
 */
public class AsyncChatEvent extends Event {

    private final Player player;
    /**
     * Unlike Paper, listeners cannot replace the message.
     */
    private final Component message;

    public AsyncChatEvent(Player player, Component message) {
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() {
        return player;
    }

    public Component message() {
        return message;
    }
}
