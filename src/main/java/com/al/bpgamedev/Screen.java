package com.al.bpgamedev;

/**
 * A screen that takes the keys: presses, soft keys and the keys held down in each frame.
 */
public abstract class Screen extends GameScreen {

    public Screen(String name) {
        super(name);
    }

    /**
     * Null until the screen is added to a canvas.
     */
    public final BaseCanvas getCanvas() {
        return canvas;
    }

    /** A key other than a soft key was pressed. */
    protected void onKey(int keyCode, long time) {
    }

    /** A soft key (-6 left, -7 right) was pressed; label is the command it stands for. */
    protected void onNotify(int keyCode, String label) {
    }

    /** Called each frame with the keys held: index 12 up, 13 down, 14 left, 15 right. */
    protected void onInput(boolean[] held) {
    }

    /**
     * Same value as getScreenWidth.
     */
    protected final int bgWidth() {
        return getScreenWidth();
    }

    protected final int bgHeight() {
        return getScreenHeight();
    }
}
