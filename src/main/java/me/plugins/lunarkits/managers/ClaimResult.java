package me.plugins.lunarkits.managers;

/** Outcome of a kit claim, mapped to a message key for the caller. */
public enum ClaimResult {
    /**
     * SUCCESS carries no message key, so getMessageKey returns null for it; callers should check
     * isSuccess before looking up a message.
     */
    SUCCESS(null),
    NO_PERMISSION("no-permission"),
    ON_COOLDOWN("on-cooldown"),
    ALREADY_CLAIMED("already-claimed"),
    INVENTORY_FULL("inventory-full"),
    NOT_ENOUGH_MONEY("not-enough-money"),
    PAYMENT_FAILED("payment-failed"),
    CANCELLED("claim-cancelled"),
    EMPTY_KIT("kit-empty");

    private final String messageKey;

    ClaimResult(String messageKey) {
        this.messageKey = messageKey;
    }

    public boolean isSuccess() {
        return this == SUCCESS;
    }

    public String getMessageKey() {
        return messageKey;
    }
}
