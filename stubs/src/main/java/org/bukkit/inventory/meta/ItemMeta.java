// Stand-in (stubs/) for the Paper server API, written from DirtGuilds' own calls.
package org.bukkit.inventory.meta;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/**
 * An item's display name and lore; serialized as MiniMessage text.
 */
public class ItemMeta implements Serializable {

    private static final long serialVersionUID = 1L;

    private transient Component displayName;
    private transient List<Component> lore;

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    public List<Component> lore() {
        return lore;
    }

    public void lore(List<Component> lore) {
        this.lore = lore;
    }

    /**
     * Name and lore are written as MiniMessage text under Java serialization; Paper's ItemMeta is
     * not Java-serializable and is saved through configuration serialization instead.
     */
    private void writeObject(ObjectOutputStream output) throws IOException {
        output.defaultWriteObject();
        output.writeObject(displayName == null ? null : MiniMessage.miniMessage().serialize(displayName));
        output.writeObject(lore == null ? null : lore.stream().map(MiniMessage.miniMessage()::serialize).toList());
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream input) throws IOException, ClassNotFoundException {
        input.defaultReadObject();
        String name = (String) input.readObject();
        List<String> lines = (List<String>) input.readObject();
        displayName = name == null ? null : MiniMessage.miniMessage().deserialize(name);
        lore = lines == null ? null : lines.stream().map(MiniMessage.miniMessage()::deserialize).toList();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        if (displayName != null) {
            text.append(" \"").append(PlainTextComponentSerializer.plainText().serialize(displayName)).append('"');
        }
        if (lore != null) {
            lore.forEach(line -> text.append(" | ").append(PlainTextComponentSerializer.plainText().serialize(line)));
        }
        return text.toString();
    }
}
