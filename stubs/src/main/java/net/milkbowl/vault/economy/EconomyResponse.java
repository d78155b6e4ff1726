// Stand-in for the Vault API (net.milkbowl.vault.economy): only the members LunarKits calls.
package net.milkbowl.vault.economy;

/** The outcome of a withdrawal or deposit. */
public class EconomyResponse {

    /**
     * Vault also has NOT_IMPLEMENTED; this stub has only these two.
     */
    public enum ResponseType { SUCCESS, FAILURE }

    /** The amount moved. */
    public final double amount;
    /** The balance after the transaction. */
    public final double balance;
    public final ResponseType type;
    /** Why it failed, or null. */
    public final String errorMessage;

    public EconomyResponse(double amount, double balance, ResponseType type, String errorMessage) {
        this.amount = amount;
        this.balance = balance;
        this.type = type;
        this.errorMessage = errorMessage;
    }

    public boolean transactionSuccess() {
        return type == ResponseType.SUCCESS;
    }
}
