/*
 * Offers the full game on a screen whose left soft key is Buy and right soft key is Try. A Buy
 * that the billing service does not complete keeps the player here and swaps the footer. A
 * completed Buy, or Try, sends a change-screen message naming the next screen to the canvas. The
 * up and down keys scroll the shown list.
 */
package com.al.startv;

import billing.BillingService;

import com.al.bpgamedev.Screen;
import com.al.bpgamedev.util.Message;

import javax.microedition.lcdui.Graphics;

/**
 * Offers the full game: Buy asks the billing service, Try goes on to the next screen.
 */
public final class BillingScreen extends Screen {
    private final String next;
    /**
     * Set when the last Buy was not completed. It picks the footer that paint draws.
     */
    private boolean refused = false;

    /** @param next the screen to go on to */
    public BillingScreen(String next) {
        super("Billing");
        this.next = next;
        ListPopup.reset();
    }

    public static boolean isLicensed() {
        return AppLicense.isFullVersion();
    }

    protected void loadAssets() {
        ((MainCanvas) getCanvas()).setCommands(MainCanvas.buyLabel, MainCanvas.tryLabel);
    }

    protected void onKey(int keyCode, long time) {
        // Key code -1 is up and -2 is down, so up scrolls back one step and down scrolls on one.
        if (keyCode == -1 || keyCode == -2) {
            ListPopup.scrollBy(keyCode == -1 ? -1 : 1);
        }
    }

    protected void onNotify(int keyCode, String label) {
        if (MainCanvas.buyLabel.equals(label)) {
            // A false result from purchase means not paid, so the screen stays and the next paint
            // shows the unpaid footer instead of the legal text.
            refused = !BillingService.purchase();
            if (refused) {
                return;
            }
        } else if (!MainCanvas.tryLabel.equals(label)) {
            return;
        }
        ((MainCanvas) getCanvas()).changeScreen(new Message(1, next, null, null), this, getCanvas());
    }

    public void paint(Graphics g) {
        ((MainCanvas) getCanvas()).drawBackground(g);
        ((MainCanvas) getCanvas()).drawTopBar(g);
        ListPopup.drawPopupText(g, MainCanvas.promoText);
        ListPopup.drawList(g, MainCanvas.billingLines);
        String footer = refused ? MainCanvas.unpaidText : MainCanvas.legalText;
        // The footer is centred across the width, 2 pixels below where a box of the popup's height
        // centred on the screen would end. With a 320-pixel screen and a 200-pixel popup, its top
        // is at (320 + 200) / 2 + 2 = 262.
        MainCanvas.getFont().drawString(g, footer, getScreenWidth() / 2,
                (getScreenHeight() + ListPopup.getPopupHeight()) / 2 + 2,
                Graphics.TOP | Graphics.HCENTER);
    }
}
