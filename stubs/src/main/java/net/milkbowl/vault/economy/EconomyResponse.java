// Stand-in (stubs/) for the Vault economy API, written from DirtGuilds' own calls.
package net.milkbowl.vault.economy;

/**
 * The outcome of one transaction.
 */
public class EconomyResponse {

    private final boolean success;

    public EconomyResponse(boolean success) {
        this.success = success;
    }

    public boolean transactionSuccess() {
        return success;
    }
}
