/*
 * Shows the MIDlet's high-score table under a header, one row per entry, with the name at the
 * list's left edge and the score right-aligned at its right edge. Only the right soft key, Back,
 * is set, and it sends the player to the main menu.
 */
package com.al.startv;

import com.al.bpgamedev.Screen;
import com.al.bpgamedev.util.Message;
import com.al.bpgamedev.util.TextRenderer;

import javax.microedition.lcdui.Graphics;

/**
 * The high-score table, best first; Back returns to the main menu.
 */
public final class HighScoreScreen extends Screen {
    private final TextRenderer font;

    public HighScoreScreen(TextRenderer font) {
        super("HighScore");
        this.font = font;
    }

    protected void loadAssets() {
        ((MainCanvas) getCanvas()).setCommands(null, MainCanvas.backLabel);
    }

    protected void onNotify(int keyCode, String label) {
        if (MainCanvas.backLabel.equals(label)) {
            ((MainCanvas) getCanvas()).changeScreen(
                    new Message(1, "MainMenu", null, null), this, getCanvas());
        }
    }

    public void paint(Graphics g) {
        ((MainCanvas) getCanvas()).drawBackground(g);
        ((MainCanvas) getCanvas()).drawTopBar(g);
        ListPopup.drawPopupText(g, MainCanvas.highScoreHeader);
        StarTVMIDlet midlet = (StarTVMIDlet) getCanvas().getMidlet();
        int[] scores = midlet.getScores();
        String[] names = midlet.getNames();
        // The length of the score array sets the row count, so names must hold at least as many
        // entries.
        for (int i = 0; i < scores.length; ++i) {
            // Rows start at the list's top and are one font height plus 3 pixels apart. With a
            // 14-pixel font, row i = 2 sits 34 pixels below the origin.
            int y = ListPopup.listOrigin[1] + i * (font.getHeight() + 3);
            font.drawString(g, names[i], ListPopup.listOrigin[0], y, Graphics.TOP | Graphics.LEFT);
            font.drawString(g, String.valueOf(scores[i]), ListPopup.listOrigin[0] + ListPopup.listSize[0],
                    y, Graphics.TOP | Graphics.RIGHT);
        }
    }
}
