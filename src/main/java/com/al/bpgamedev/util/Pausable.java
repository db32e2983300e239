package com.al.bpgamedev.util;

/** Something that can be paused and resumed. */
public interface Pausable {
    /**
     * Stops the thing in place, so that resume goes on from there.
     */
    void pause();

    void resume();
}
