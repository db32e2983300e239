/*
 * Draws the title screen over the shared background and top bar, with only a Next command on the
 * left soft key, which sends the player to the main menu.
 */
package com.al.startv;

import com.al.bpgamedev.Screen;
import com.al.bpgamedev.util.Message;

import javax.microedition.lcdui.Graphics;

/**
 * The title screen: the game's title, its welcome and byline; Next goes on to the main menu.
 */
public final class SplashScreen extends Screen {

    public SplashScreen() {
        super("Splash");
    }

    protected void loadAssets() {
        ((MainCanvas) getCanvas()).setCommands(MainCanvas.nextLabel, null);
    }

    protected void onNotify(int keyCode, String label) {
        if (MainCanvas.nextLabel.equals(label)) {
            ((MainCanvas) getCanvas()).changeScreen(
                    new Message(1, "MainMenu", null, null), this, getCanvas());
        }
    }

    public void paint(Graphics g) {
        ((MainCanvas) getCanvas()).drawBackground(g);
        ((MainCanvas) getCanvas()).drawTopBar(g);
        int x = getScreenWidth() / 2;
        // The title is at one third of the height, the welcome text two font heights below it, and
        // the byline at two thirds. On a 300-pixel screen with a 15-pixel font they sit at 100,
        // 130 and 200.
        int y = getScreenHeight() / 3;
        MainCanvas.getFont().drawString(g, MainCanvas.gameTitle, x, y, Graphics.TOP | Graphics.HCENTER);
        y += MainCanvas.getFont().getHeight() * 2;
        MainCanvas.getFont().drawString(g, MainCanvas.welcomeMessage, x, y, Graphics.TOP | Graphics.HCENTER);
        MainCanvas.getFont().drawString(g, MainCanvas.byline, x, getScreenHeight() * 2 / 3,
                Graphics.TOP | Graphics.HCENTER);
    }
}
