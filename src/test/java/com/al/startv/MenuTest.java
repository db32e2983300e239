package com.al.startv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.al.startv.minigame.MiniGameScreen;
import com.obmerel.minigame.photoshoot.PhotoShootScene;

public class MenuTest {
    private Phone phone;

    @After
    public void stop() {
        phone.stop();
    }

    private static int round(MiniGameScreen game) {
        return ((Integer) Phone.get(MiniGameScreen.class, game, "round")).intValue();
    }

    @Test
    public void playContinuesTheSavedRoundWithItsScore() {
        phone = Phone.startToMenu();
        phone.midlet.setSavedRound(1);
        phone.midlet.setSavedScore(300);
        phone.press(Phone.SELECT);
        MiniGameScreen game = phone.await(PhotoShootScene.class);
        assertEquals(1, round(game));
        assertEquals(300, game.getScore());
        assertFalse(MiniGameScreen.practiceMode);
    }

    @Test
    public void practiceStartsThePickedRoundAndBackReturnsToTheMenu() {
        phone = Phone.startToMenu();
        phone.type(Phone.DOWN, Phone.SELECT);
        assertEquals(0, ListPopup.getSelectedIndex());
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, ListPopup.getSelectedIndex());
        phone.type(Phone.SELECT, Phone.SELECT);
        MiniGameScreen game = phone.await(PhotoShootScene.class);
        assertEquals(1, round(game));
        assertTrue(MiniGameScreen.practiceMode);
    }

    @Test
    public void highScoresAndBackSelectHighScoresAndExitCloses() {
        phone = Phone.startToMenu();
        phone.type(Phone.DOWN, Phone.DOWN, Phone.SELECT);
        phone.await(HighScoreScreen.class);
        phone.press(Phone.RIGHT_SOFT);
        phone.await(MenuScreen.class);
        assertEquals(2, ListPopup.getSelectedIndex());
        org.microemu.MIDletBridge.getMIDletAccess(phone.midlet).getDisplayAccess().keyPressed(Phone.RIGHT_SOFT);
        for (int i = 0; i < 40 && org.microemu.MIDletBridge.getMIDletContext(phone.midlet) != null; ++i) {
            Phone.sleep(50L);
        }
        assertNull(org.microemu.MIDletBridge.getMIDletContext(phone.midlet));
    }

    @Test
    public void cheatSequencesTurnCheatModeOnAndOff() {
        phone = Phone.startToMenu();
        phone.type('*', '#', '*', '*', '*');
        assertTrue(phone.midlet.isCheatMode());
        phone.press(Phone.SELECT);
        MiniGameScreen game = phone.await(PhotoShootScene.class);
        assertTrue(((Boolean) Phone.get(MiniGameScreen.class, game, "cheatMode")).booleanValue());
        phone.stop();

        phone = Phone.restart().toMenu();
        assertTrue(phone.midlet.isCheatMode());
        phone.type('#', '*', '#', '#', '#');
        assertFalse(phone.midlet.isCheatMode());
    }
}
