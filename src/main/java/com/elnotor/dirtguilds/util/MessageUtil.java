package com.elnotor.dirtguilds.util;

import com.elnotor.dirtguilds.DirtGuildsPlugin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.CommandSender;

/**
 * Formats configurable MiniMessage strings with prefix support.
 * Converts MiniMessage to Adventure Components.
 */
public class MessageUtil {

    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();

    private final DirtGuildsPlugin plugin;

    public MessageUtil(DirtGuildsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Parse a raw MiniMessage string into an Adventure Component.
     */
    public static Component mm(String raw) {
        if (raw == null) raw = "";
        return MINI_MESSAGE.deserialize(raw);
    }

    /**
     * Parse MiniMessage and return as Component.
     */
    public Component parse(String raw) {
        return mm(raw);
    }

    /**
     * Get a raw message from config (no prefix).
     */
    public String raw(String key) {
        // A missing key yields an empty string, never null.
        return plugin.getConfig().getString(key, "");
    }

    /**
     * Get a prefixed message with placeholder replacements.
     */
    public String format(String key, String... replacements) {
        String msg = raw(key);
        // Arguments come as key/value pairs; a trailing unpaired key is ignored, and zero
        // arguments leave the message unchanged.
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            // Only values are escaped, so a player name or other input cannot inject tags; the
            // config text and keys stay live MiniMessage. Replacement runs in pair order, so a
            // later key can match text an earlier value inserted.
            msg = msg.replace(replacements[i], MINI_MESSAGE.escapeTags(replacements[i + 1]));
        }
        // The prefix joins after replacement, so placeholders inside it are never substituted.
        return raw("messages.prefix") + msg;
    }

    /**
     * Format and send a MiniMessage message with prefix.
     */
    public void send(CommandSender sender, String key, String... replacements) {
        sender.sendMessage(parse(format(key, replacements)));
    }

    /**
     * Parse and send a MiniMessage string as given (no prefix).
     */
    public void sendRaw(CommandSender sender, String message) {
        sender.sendMessage(parse(message));
    }
}
