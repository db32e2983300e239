package com.al.bpgamedev;

/**
 * The game engine system: gives access to the MIDlet that runs the game.
 */
public interface GameEngine {
    /**
     * BaseCanvas returns the MIDlet it was built with.
     */
    BaseMidlet getMidlet();
}
