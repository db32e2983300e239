/*
 * Stand-in for the phone operator's billing service, which cannot be had here: not the real
 * service. It answers unpaid; only a test's own call to setPaid makes it answer paid.
 */
package billing;

public final class BillingService {
    private static boolean paid = false;

    /** @return whether the full game is paid for */
    public static boolean isPaid() {
        return paid;
    }

    /** Asks to buy the full game. @return whether it is paid for now */
    public static boolean purchase() {
        return paid;
    }

    /** For tests only: sets the answer of the stand-in. */
    public static void setPaid(boolean value) {
        paid = value;
    }
}
