package com.al.bpgamedev;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A full-screen canvas that runs the game: a frame loop that updates and paints its screens in
 * the order they were added, and hands the keys to the active ones.
 */
public abstract class BaseCanvas extends Canvas implements GameEngine, Runnable {
    /**
     * Target frame length of 50 ms, so about 20 frames a second when the work fits.
     */
    private static final long FRAME_MS = 50L;

    private final BaseMidlet midlet;
    /**
     * Update and paint follow this order. Update, paint and key handling each lock this Vector, so
     * they never overlap.
     */
    private final Vector screens = new Vector();
    private final boolean[] held = new boolean[16];
    /**
     * Latches each arrow press until the next update. A key pressed and released within one frame
     * is still seen once.
     */
    private final boolean[] pressed = new boolean[16];
    private Thread loop;
    private int backgroundColor;
    private String leftCommand;
    private String rightCommand;

    public BaseCanvas(BaseMidlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    public final BaseMidlet getMidlet() {
        return midlet;
    }

    public final void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public final void addScreen(GameScreen screen) {
        // Set before the screen joins the list, so its size getters work once it runs.
        screen.canvas = this;
        screens.addElement(screen);
    }

    public final void removeScreen(String name) {
        GameScreen screen = find(name);
        if (screen != null) {
            screens.removeElement(screen);
            // Release runs only after the screen has left the list, so no later frame touches it.
            screen.release();
        }
    }

    /** Makes the screen active, loading its assets off the frame loop the first time. */
    public final void activateScreen(String name) {
        final GameScreen screen = find(name);
        if (screen == null) {
            return;
        }
        // Only the first activation loads. A call while LOADING or ACTIVE does nothing. If
        // loadAssets throws, the state stays LOADING and the screen never runs.
        if (screen.engineState == GameScreen.ADDED) {
            screen.engineState = GameScreen.LOADING;
            new Thread() {
                public void run() {
                    screen.loadAssets();
                    screen.engineState = GameScreen.ACTIVE;
                }
            }.start();
        } else if (screen.engineState == GameScreen.LOADED) {
            // A deactivated screen keeps its assets and comes back without loading again.
            screen.engineState = GameScreen.ACTIVE;
        }
    }

    public final void deactivateScreen(String name) {
        GameScreen screen = find(name);
        // Only an ACTIVE screen drops to LOADED.
        if (screen != null && screen.engineState == GameScreen.ACTIVE) {
            screen.engineState = GameScreen.LOADED;
        }
    }

    /** @return a row {name, state as a decimal} for each screen */
    public final String[][] getScreenStates() {
        GameScreen[] list = list();
        String[][] states = new String[list.length][];
        for (int i = 0; i < list.length; ++i) {
            states[i] = new String[] { list[i].getName(), String.valueOf(list[i].getState()) };
        }
        return states;
    }

    public final void addCommands(String left, String right) {
        leftCommand = left;
        rightCommand = right;
    }

    public final void removeCommands() {
        leftCommand = null;
        rightCommand = null;
    }

    /** Starts the frame loop the first time the canvas is shown. */
    protected void showNotify() {
        // Only one loop thread is started, however often the canvas is shown.
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    /** Runs the frames for as long as the MIDlet keeps this canvas. */
    public final void run() {
        // Ends once the MIDlet lets this canvas go, as destroyApp does by clearing it.
        while (midlet.getCanvas() == this) {
            long start = System.currentTimeMillis();
            synchronized (screens) {
                update();
            }
            repaint();
            // Waits for the paint to finish, so the frame time below includes painting.
            serviceRepaints();
            try {
                // A frame that took 30 ms sleeps 20 ms. One that took 60 ms still sleeps 5 ms, so
                // other threads get a turn.
                Thread.sleep(Math.max(5L, FRAME_MS - (System.currentTimeMillis() - start)));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Updates the active screens, handing them the keys held in this frame. */
    protected void update() {
        // A fresh array each frame, so a screen that keeps it cannot see later frames change it.
        boolean[] input = new boolean[held.length];
        for (int i = 0; i < held.length; ++i) {
            input[i] = held[i] || pressed[i];
            // Presses are consumed here. Held keys stay set until keyReleased.
            pressed[i] = false;
        }
        GameScreen[] list = list();
        for (int i = 0; i < list.length; ++i) {
            if (isRunning(list[i])) {
                // Only Screen subclasses get the keys, and onInput comes before update in the same
                // frame.
                if (list[i] instanceof Screen) {
                    ((Screen) list[i]).onInput(input);
                }
                list[i].update();
            }
        }
    }

    protected final void paint(Graphics g) {
        g.setColor(backgroundColor);
        g.fillRect(0, 0, getWidth(), getHeight());
        synchronized (screens) {
            draw(g);
        }
    }

    /** Paints the active visible screens in the order they were added. */
    protected void draw(Graphics g) {
        GameScreen[] list = list();
        for (int i = 0; i < list.length; ++i) {
            if (list[i].engineState == GameScreen.ACTIVE && list[i].visible) {
                // Clip reset before each screen, so a clip left by one screen cannot cut off the
                // next.
                g.setClip(0, 0, getWidth(), getHeight());
                list[i].paint(g);
            }
        }
        // Leaves the full-screen clip for whatever paints after.
        g.setClip(0, 0, getWidth(), getHeight());
    }

    protected void keyPressed(int keyCode) {
        // The arrow keys, -1 up to -4 right, are held at index 12 to 15.
        int index = 11 - keyCode;
        // Example: code -1 gives index 12 and -4 gives 15. Code 53 gives -42 and is not stored.
        if (index >= 12 && index <= 15) {
            held[index] = true;
            pressed[index] = true;
        }
        synchronized (screens) {
            GameScreen[] list = list();
            for (int i = 0; i < list.length; ++i) {
                if (isRunning(list[i]) && list[i] instanceof Screen) {
                    Screen screen = (Screen) list[i];
                    // Soft keys get the label set by addCommands, which may be null. All other
                    // codes go to onKey.
                    if (keyCode == -6) {
                        screen.onNotify(keyCode, leftCommand);
                    } else if (keyCode == -7) {
                        screen.onNotify(keyCode, rightCommand);
                    } else {
                        screen.onKey(keyCode, System.currentTimeMillis());
                    }
                }
            }
        }
    }

    protected void keyReleased(int keyCode) {
        int index = 11 - keyCode;
        if (index >= 12 && index <= 15) {
            // Only held is cleared. A press not yet consumed still reaches the next frame.
            held[index] = false;
        }
    }

    /** @return true while the screen is active, loaded and still held by this canvas */
    private boolean isRunning(GameScreen screen) {
        // The contains check skips a screen removed after the list was copied.
        return screen.engineState == GameScreen.ACTIVE && screen.active && screens.contains(screen);
    }

    private GameScreen find(String name) {
        GameScreen[] list = list();
        for (int i = 0; i < list.length; ++i) {
            // The first screen with the name wins when names repeat.
            if (list[i].getName().equals(name)) {
                return list[i];
            }
        }
        return null;
    }

    /**
     * Callers walk a copy without holding the lock, so changes to screens do not affect the walk.
     */
    private GameScreen[] list() {
        synchronized (screens) {
            GameScreen[] list = new GameScreen[screens.size()];
            screens.copyInto(list);
            return list;
        }
    }
}
