package com.al.bpgamedev.util;

/**
 * A count-down clock of a time limit, which can be paused and goes on from the time left.
 */
public final class GameTimer {
    private long left;
    /**
     * -1 means stopped. While stopped, left holds the time remaining.
     */
    private long startedAt = -1L;

    private GameTimer(long limitMs) {
        left = limitMs;
    }

    public static GameTimer create(long limitMs) {
        return new GameTimer(limitMs);
    }

    /** Runs the clock on from the time left; does nothing while it runs. */
    public void start() {
        // A start while running keeps the first start time.
        if (startedAt < 0L) {
            startedAt = System.currentTimeMillis();
        }
    }

    public void pause() {
        if (startedAt >= 0L) {
            // Folds the elapsed time into left before stopping.
            left = getRemaining();
            startedAt = -1L;
        }
    }

    public void resume() {
        start();
    }

    /** @return the time left, as the clock shows it */
    public long getTime() {
        return getRemaining();
    }

    public long getRemaining() {
        // Example: 10000 ms left, started 3000 ms ago, gives 7000. Past the limit it shows 0,
        // never below.
        long now = startedAt < 0L ? left : left - (System.currentTimeMillis() - startedAt);
        return now > 0L ? now : 0L;
    }
}
