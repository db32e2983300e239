package com.al.startv;

import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.al.bpgamedev.GameScreen;
import com.al.startv.util.RecordStoreCache;

/**
 * Test helper: runs the game's MIDlet in the emulator's headless mode, 240 x 320, with the
 * JSR-75 file system on and record stores in files under user.home (a folder of the build).
 */
public final class Phone {
    public static final int SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6,
            RIGHT_SOFT = -7;

    public final StarTVMIDlet midlet;
    private final Image screen = Image.createImage(240, 320);

    private Phone(StarTVMIDlet midlet) {
        this.midlet = midlet;
    }

    public static File pictures() {
        return new File(System.getProperty("user.home"), ".microemulator/filesystem/c:/pictures");
    }

    /** Starts the game as on a phone where it was never run: no record stores. */
    public static Phone start() {
        File[] stores = new File(System.getProperty("user.home"), ".microemulator").listFiles();
        for (int i = 0; stores != null && i < stores.length; ++i) {
            if (stores[i].getName().startsWith("suite-")) {
                for (File file : stores[i].listFiles()) {
                    file.delete();
                }
            }
        }
        set(RecordStoreCache.class, null, "instance", null);
        return restart();
    }

    /** Starts the game again, keeping what it stored. */
    public static Phone restart() {
        pictures().mkdirs();
        Headless.main(new String[] { "--appclassloader", "system", "--rms", "file", "--resizableDevice",
                "240", "320", "--impl", "org.microemu.cldc.file.FileSystem", "com.al.startv.StarTVMIDlet" });
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        return new Phone((StarTVMIDlet) midlet);
    }

    /** Starts the game on a new phone and goes to the main menu. */
    public static Phone startToMenu() {
        return start().toMenu();
    }

    /** Goes from the start through billing (Try, unless paid) and the splash screen to the menu. */
    public Phone toMenu() {
        if (!billing.BillingService.isPaid()) {
            await(BillingScreen.class);
            press(RIGHT_SOFT);
        }
        await(SplashScreen.class);
        press(LEFT_SOFT);
        await(MenuScreen.class);
        return this;
    }

    /** Closes the MIDlet as the phone does when it exits. */
    public void stop() {
        if (MIDletBridge.getMIDletContext(midlet) == null) {
            return;
        }
        try {
            access().destroyApp(true);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private MIDletAccess access() {
        return MIDletBridge.getMIDletAccess(midlet);
    }

    private DisplayAccess display() {
        return access().getDisplayAccess();
    }

    public Displayable current() {
        return display().getCurrent();
    }

    public MainCanvas canvas() {
        return (MainCanvas) midlet.getCanvas();
    }

    public void press(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        frames(2);
    }

    /** Presses the keys one after another. */
    public void type(int... keyCodes) {
        for (int i = 0; i < keyCodes.length; ++i) {
            press(keyCodes[i]);
        }
    }

    public void hold(int keyCode, int frames) {
        display().keyPressed(keyCode);
        frames(frames);
        display().keyReleased(keyCode);
    }

    /** Waits about n frames, painting the screen as the phone would. */
    public void frames(int n) {
        for (int i = 0; i < n; ++i) {
            paint();
            sleep(50L);
        }
    }

    public void paint() {
        if (midlet.getCanvas() != null && current() == midlet.getCanvas()) {
            display().paint(screen.getGraphics());
        }
    }

    /** @return the active screen of the canvas whose class is the given one, or null */
    public <T> T screen(Class<T> type) {
        for (String[] row : canvas().getScreenStates()) {
            GameScreen found = find(row[0]);
            if (type.isInstance(found)) {
                return type.cast(found);
            }
        }
        return null;
    }

    /** Waits until a screen of the class is added and loaded, for 10 s at most. */
    public <T> T await(Class<T> type) {
        for (int i = 0; i < 200; ++i) {
            T found = screen(type);
            if (found != null && loaded((GameScreen) found)) {
                frames(2);
                return found;
            }
            frames(1);
        }
        throw new AssertionError("no " + type.getSimpleName() + " came up");
    }

    private boolean loaded(GameScreen screen) {
        return ((Integer) get(GameScreen.class, screen, "engineState")).intValue() == 4;
    }

    private GameScreen find(String name) {
        java.util.Vector screens = (java.util.Vector) get(com.al.bpgamedev.BaseCanvas.class, canvas(), "screens");
        for (int i = 0; i < screens.size(); ++i) {
            GameScreen screen = (GameScreen) screens.elementAt(i);
            if (screen.getName().equals(name)) {
                return screen;
            }
        }
        return null;
    }

    /** Reads a private field, as a test may to see inside the game. */
    public static Object get(Class<?> owner, Object target, String field) {
        try {
            Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(target);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void set(Class<?> owner, Object target, String field, Object value) {
        try {
            Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            f.set(target, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
