package com.al.startv;

import billing.BillingService;

/**
 * The licence of the game: the full version is the one paid for through the billing service,
 * the trial plays the first rounds only.
 */
public final class AppLicense {
    /**
     * The trial plays rounds 0 and 1.
     */
    private static final int TRIAL_ROUNDS = 2;

    public static boolean isFullVersion() {
        return BillingService.isPaid();
    }

    /** @return how many rounds, from round 0 on, the trial plays */
    public static int getTrialRounds() {
        return TRIAL_ROUNDS;
    }
}
