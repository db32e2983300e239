package com.al.bpgamedev;

import com.al.bpgamedev.util.ProgressSource;

import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game, painted and updated by the canvas that holds it. Its engine state is
 * 0 when added, 1 while its assets load, 3 when loaded and inactive and 4 when active.
 */
public abstract class GameScreen implements ProgressSource {
    /**
     * No state takes the value 2. getState and getScreenStates report these numbers.
     */
    static final int ADDED = 0, LOADING = 1, LOADED = 3, ACTIVE = 4;

    private final String name;
    /**
     * Set by addScreen. Before that it is null, so the size getters throw.
     */
    BaseCanvas canvas;
    /**
     * Written by the loading thread and read by the frame loop.
     */
    int engineState = ADDED;
    boolean visible = true;
    /**
     * False keeps the screen painted but stops its updates and keys.
     */
    boolean active = true;

    public GameScreen(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    /** @return the engine state of this screen */
    public int getState() {
        return engineState;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getScreenWidth() {
        return canvas.getWidth();
    }

    public int getScreenHeight() {
        return canvas.getHeight();
    }

    /** @return 100 once the assets are loaded, else 0 */
    public int getProgress() {
        // No partial progress: LOADING gives 0, while LOADED and ACTIVE give 100.
        return engineState >= LOADED ? 100 : 0;
    }

    /** Loads what the screen needs; runs on its first activation, off the frame loop. */
    protected void loadAssets() {
    }

    /** Frees what the screen holds; runs when it is removed. */
    public void release() {
    }

    public abstract void paint(Graphics g);

    /** Runs once a frame while the screen is active. */
    protected void update() {
        // Override tick for per-frame work. Overriding update replaces the tick call.
        tick();
    }

    protected void tick() {
    }
}
