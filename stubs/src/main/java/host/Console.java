// Console start of the stand-in server (stubs/): plays the Paper server's part for DirtGuilds,
// with lines typed on standard input for players typing, clicking, chatting and hitting.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Lines: "NAME /guild ...", "NAME tab /guild ...", "NAME click SLOT", "NAME put SLOT MATERIAL",
 * "NAME close", "NAME chat TEXT", "NAME hit OTHER", "NAME quit", "op NAME", "money NAME AMOUNT",
 * "give NAME MATERIAL" and "console /guild ...". A player is online from the first line that
 * names them. The argument no-economy starts the server without an economy.
 */
public final class Console {

    private static final CommandSender CONSOLE = new CommandSender() {
        @Override
        public void sendMessage(Component message) {
            System.out.println("[console] " + PlainTextComponentSerializer.plainText().serialize(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    private Console() {
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
        Server server = new Server();
        MemoryEconomy economy = new MemoryEconomy();
        if (!List.of(args).contains("no-economy")) {
            server.getServicesManager().register(Economy.class, economy);
        }
        server.enablePlugin(new File("run/plugins/DirtGuilds"));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            try {
                run(server, economy, line);
            } catch (RuntimeException exception) {
                System.out.println("error: " + exception);
            }
        }
        server.disablePlugin();
    }

    private static void run(Server server, MemoryEconomy economy, String line) {
        String[] words = line.split(" ", 2);
        if (words.length < 2) {
            return;
        }
        String[] args = words[1].split(" ");
        switch (words[0]) {
            case "op" -> server.join(words[1]).setOp(true);
            case "money" -> {
                Player player = server.join(args[0]);
                economy.depositPlayer(player, Double.parseDouble(args[1]));
                System.out.println("[" + player.getName() + "] balance " + economy.getBalance(player));
            }
            case "give" -> {
                Player player = server.join(args[0]);
                player.getInventory().setItem(player.getInventory().firstEmpty(), new ItemStack(Material.valueOf(args[1])));
            }
            case "console" -> server.dispatchCommand(CONSOLE, words[1].substring(1));
            default -> runPlayerLine(server, server.join(words[0]), words[1]);
        }
    }

    private static void runPlayerLine(Server server, Player player, String rest) {
        if (rest.startsWith("/")) {
            player.performCommand(rest.substring(1));
            return;
        }
        String[] words = rest.split(" ", 2);
        String argument = words.length > 1 ? words[1] : "";
        String name = "[" + player.getName() + "] ";
        switch (words[0]) {
            case "tab" -> System.out.println(name + "completions: " + server.tabComplete(player, argument.substring(1)));
            case "click" -> server.click(player, Integer.parseInt(argument));
            case "put" -> {
                String[] slotAndMaterial = argument.split(" ");
                boolean moved = server.put(player, Integer.parseInt(slotAndMaterial[0]), Material.valueOf(slotAndMaterial[1]));
                System.out.println(name + (moved ? "put " + slotAndMaterial[1] : "click cancelled"));
            }
            case "close" -> player.closeInventory();
            case "chat" -> server.chat(player, argument);
            case "hit" -> System.out.println(name + "hit " + argument + ": "
                    + (server.hit(player, server.join(argument)) ? "damage went through" : "damage cancelled"));
            case "quit" -> server.quit(player);
            default -> System.out.println("unknown line: " + player.getName() + " " + rest);
        }
    }
}
