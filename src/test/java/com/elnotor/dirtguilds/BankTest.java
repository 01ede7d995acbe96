/*
 * Drives the guild bank, the vault and the level upgrade through commands and menu clicks. Each
 * test checks the replies players get, balances in the in-memory economy and the cached guild
 * afterwards. Several tests edit config.yml in mid-test with setConfig, so they depend on the
 * default config containing the exact text they replace.
 */
package com.elnotor.dirtguilds;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class BankTest extends PluginTestBase {

    /**
     * Non-numbers, zero, NaN and Infinity all produce this one reply, for both deposit and
     * withdraw.
     */
    private static final String INVALID_AMOUNT = "[Guilds] Enter an amount above zero.";

    @Test
    void depositAndWithdrawMoveMoneyThroughTheEconomy() {
        Player alice = guild("alice", "Dirt", "bob");
        Player bob = player("bob");
        // bob has 500. His deposit of 200 leaves him 300 and the bank 200. alice's withdrawal of
        // 50 then gives her 50 and leaves the bank 150, which the assertions below check.
        economy.depositPlayer(bob, 500);
        assertEquals("[Guilds] Deposited 200.00 into the guild bank.", run(bob, "guild bank deposit 200"));
        assertEquals("[Guilds] Withdrew 50.00 from the guild bank.", run(alice, "guild bank withdraw 50"));
        assertEquals(300, economy.getBalance(bob));
        assertEquals(50, economy.getBalance(alice));
        assertEquals(150, guildOf(alice).getBankBalance());
        assertEquals("[Guilds] Use /guild bank deposit <amount> or /guild bank withdraw <amount>", run(alice, "guild bank"));
    }

    @Test
    void bankErrors() throws Exception {
        Player alice = guild("alice", "Dirt");
        economy.depositPlayer(alice, 10);
        assertEquals(INVALID_AMOUNT, run(alice, "guild bank deposit ten"));
        assertEquals(INVALID_AMOUNT, run(alice, "guild bank deposit 0"));
        assertEquals(INVALID_AMOUNT, run(alice, "guild bank deposit NaN"));
        assertEquals(INVALID_AMOUNT, run(alice, "guild bank withdraw Infinity"));
        // alice holds 10, so 11 is more than she can pay. The bank is still 0, so withdrawing 1
        // also fails, and her balance stays at 10.
        assertEquals("[Guilds] You do not have enough money.", run(alice, "guild bank deposit 11"));
        assertEquals("[Guilds] The guild bank does not have enough money.", run(alice, "guild bank withdraw 1"));
        assertEquals(10, economy.getBalance(alice));

        // With use-vault false, the deposit raises the bank to 100 without taking anything from
        // alice's 10.
        setConfig("use-vault: true", "use-vault: false");
        run(alice, "guild bank deposit 100");
        assertEquals(100, guildOf(alice).getBankBalance());
        assertEquals(10, economy.getBalance(alice));

        // Registering null for Economy before the restart leaves the plugin without an economy.
        // Deposits still work while use-vault is false, taking the bank to 105. Once use-vault is
        // true again, both bank commands report the economy unavailable and the balance stays 105.
        server.getServicesManager().register(Economy.class, null);
        restart();
        assertEquals("[Guilds] Deposited 5.00 into the guild bank.", run(alice, "guild bank deposit 5"));
        setConfig("use-vault: false", "use-vault: true");
        assertEquals("[Guilds] The server economy is unavailable.", run(alice, "guild bank deposit 5"));
        assertEquals("[Guilds] The server economy is unavailable.", run(alice, "guild bank withdraw 5"));
        assertEquals(105, guildOf(alice).getBankBalance());
    }

    @Test
    void vaultKeepsWhatIsPutIn() {
        Player alice = guild("alice", "Dirt");
        alice.getInventory().setItem(0, new ItemStack(Material.GOLD_INGOT));
        run(alice, "guild vault");
        assertEquals("Guild Vault", title(alice));
        server.put(alice, 4, Material.GOLD_INGOT);
        // The vault is closed before it is reopened; the gold must then appear both in the
        // reopened menu and in the guild's cached array.
        alice.closeInventory();
        run(alice, "guild vault");
        assertEquals(Material.GOLD_INGOT, slot(alice, 4).getType());
        assertEquals(Material.GOLD_INGOT, guildOf(alice).getVaultContents()[4].getType());
    }

    @Test
    void upgradePaysFromTheBankAndGrowsTheVault() {
        Player alice = guild("alice", "Dirt");
        economy.depositPlayer(alice, 1200);
        // The full 1200 moves into the bank. Clicking slot 13 of the level menu buys level 2, and
        // the bank falls to 200, so under the default config that upgrade costs 1000 and the vault
        // grows to 18 slots.
        run(alice, "guild bank deposit 1200");
        run(alice, "guild level");
        server.click(alice, 13);
        assertEquals("[Guilds] Your guild is now level 2.", lastMessage(alice));
        assertEquals(200, guildOf(alice).getBankBalance());
        assertEquals(18, guildOf(alice).getVaultContents().length);
    }

    @Test
    void upgradeRefusedWithoutMoneyOrAtMax() throws Exception {
        Player alice = guild("alice", "Dirt");
        run(alice, "guild level");
        server.click(alice, 13);
        assertEquals("[Guilds] The guild bank cannot pay for the next level.", lastMessage(alice));
        // Renaming the levels key leaves the config with no levels. The same click then reports
        // the highest level, and the guild stays at level 1.
        setConfig("\n    levels:\n", "\n    unused:\n");
        server.click(alice, 13);
        assertEquals("[Guilds] Your guild is already at the highest level.", lastMessage(alice));
        assertEquals(1, guildOf(alice).getLevel());
    }

    @Test
    void vaultSizeRoundsUpToRowsWithinBounds() throws Exception {
        // Sizes are rounded up to whole rows of 9: 20 becomes 27 and 5 becomes 9. A 60 with
        // max-size 50 comes out as 54, the six-row limit of a chest menu, and level 7 gives 9.
        setConfig("vault-slots: 18", "vault-slots: 20");
        setConfig("vault-slots: 9", "vault-slots: 5");
        setConfig("max-size: 54", "max-size: 50");
        setConfig("vault-slots: 54", "vault-slots: 60");
        assertEquals(27, plugin.getGuildManager().getVaultSizeForLevel(2));
        assertEquals(9, plugin.getGuildManager().getVaultSizeForLevel(1));
        assertEquals(54, plugin.getGuildManager().getVaultSizeForLevel(4));
        assertEquals(9, plugin.getGuildManager().getVaultSizeForLevel(7));
    }
}
