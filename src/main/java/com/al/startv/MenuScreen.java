/*
 * Runs the main menu as one list with two modes: the top list of menuItems and a practice list of
 * round names 1 to 4. The select key opens a MiniGame round, the practice list or the high scores
 * by sending a change-screen message whose data is a decimal number. The right soft key is Exit in
 * the top list and Back in the practice list. Every key also enters a sliding record that is
 * matched against two key sequences to turn cheat mode on or off and store the setting.
 */
package com.al.startv;

import com.al.bpgamedev.Screen;
import com.al.bpgamedev.util.Message;
import com.al.startv.minigame.MiniGameScreen;

import javax.microedition.lcdui.Graphics;

/**
 * The main menu: Play, Practice (a second list of the rounds to practise) and High scores; Exit
 * closes the game. The cheat key sequences typed here turn cheat mode on and off.
 */
public final class MenuScreen extends Screen {
    /** The round that the player left from the pause popup. */
    public static int resumeRound = -1;

    /**
     * Practice entries skip roundNames[0], so practice item i stands for round i + 1.
     */
    private final String[] practiceItems = new String[4];
    /**
     * Holds the most recent keys, oldest first, as many as starHashKeys has; it starts as zeros.
     */
    private final int[] typed = new int[MiniGameScreen.starHashKeys.length];
    private boolean practice = false;

    public MenuScreen(boolean loggedIn) {
        super("MainMenu");
        for (int i = 0; i < practiceItems.length; ++i) {
            practiceItems[i] = MainCanvas.roundNames[i + 1];
        }
        ListPopup.reset();
    }

    /** Puts the selection on High scores. */
    public void returnFromHighScores() {
        ListPopup.setSelectedIndex(2);
    }

    protected void loadAssets() {
        ((MainCanvas) getCanvas()).setCommands(null, MainCanvas.exitLabel);
    }

    protected void onKey(int keyCode, long time) {
        // Shifts the record one place left and puts the newest key last. After keys a, b, c with a
        // three-long record, it reads {a, b, c}.
        System.arraycopy(typed, 1, typed, 0, typed.length - 1);
        typed[typed.length - 1] = keyCode;
        if (typedSequence(MiniGameScreen.starHashKeys) || typedSequence(MiniGameScreen.hashStarKeys)) {
            StarTVMIDlet midlet = (StarTVMIDlet) getCanvas().getMidlet();
            // The sequence that matched chooses the mode: starHashKeys turns cheat mode on and
            // hashStarKeys turns it off. The setting is then written to the record store at once.
            midlet.setCheatMode(typedSequence(MiniGameScreen.starHashKeys));
            midlet.storeSettings();
        }
        if (keyCode == -1 || keyCode == -2) {
            ListPopup.moveSelection(keyCode == -1 ? -1 : 1);
        } else if (keyCode == -5) {
            int index = ListPopup.getSelectedIndex();
            if (practice) {
                // In practice mode the index is shifted by one to match practiceItems, so the
                // first practice entry opens round 1.
                open("MiniGame", index + 1);
            } else if (index == 0) {
                // Play opens round 0, the round that practiceItems leaves out.
                open("MiniGame", 0);
            } else if (index == 1) {
                showPractice(true);
            } else {
                open("HighScore", 0);
            }
        }
    }

    protected void onNotify(int keyCode, String label) {
        // Back is set only in practice mode. It returns to the top list and reselects Practice at
        // index 1.
        if (MainCanvas.backLabel.equals(label)) {
            showPractice(false);
            ListPopup.setSelectedIndex(1);
        } else if (MainCanvas.exitLabel.equals(label)) {
            // Exit does not close anything here; it sends a LogoutRequest message to the canvas.
            open("LogoutRequest", 0);
        }
    }

    private boolean typedSequence(int[] keys) {
        for (int i = 0; i < keys.length; ++i) {
            if (typed[i] != keys[i]) {
                return false;
            }
        }
        return true;
    }

    private void showPractice(boolean on) {
        practice = on;
        // The list is reset on each mode change, then the right soft key is set to match the new
        // mode.
        ListPopup.reset();
        ((MainCanvas) getCanvas()).setCommands(null, on ? MainCanvas.backLabel : MainCanvas.exitLabel);
    }

    /**
     * The value travels as its decimal text, which Message.getValue parses back. For example, 3 is
     * sent as the bytes of "3".
     */
    private void open(String screen, int value) {
        ((MainCanvas) getCanvas()).changeScreen(
                new Message(1, screen, Integer.toString(value).getBytes(), null), this, getCanvas());
    }

    public void paint(Graphics g) {
        ((MainCanvas) getCanvas()).drawBackground(g);
        ((MainCanvas) getCanvas()).drawTopBar(g);
        // In practice mode the header is the Practice menu item itself.
        ListPopup.drawPopupText(g, practice ? MainCanvas.menuItems[1] : MainCanvas.titles[2]);
        ListPopup.drawListItems(g, practice ? practiceItems : MainCanvas.menuItems, true);
    }
}
