package com.al.startv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import billing.BillingService;

import com.obmerel.minigame.photoshoot.PhotoShootScene;

public class BillingTest {
    private Phone phone;

    @After
    public void stop() {
        BillingService.setPaid(false);
        phone.stop();
    }

    private PhotoShootScene practiseRoundTwo() {
        phone.type(Phone.DOWN, Phone.SELECT, Phone.DOWN, Phone.SELECT);
        PhotoShootScene game = phone.await(PhotoShootScene.class);
        phone.type(Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT);
        return game;
    }

    @Test
    public void buyUnpaidKeepsTheBillingScreen() {
        phone = Phone.start();
        BillingScreen billing = phone.await(BillingScreen.class);
        phone.press(Phone.LEFT_SOFT);
        assertTrue(((Boolean) Phone.get(BillingScreen.class, billing, "refused")).booleanValue());
        phone.frames(5);
        assertNotNull(phone.screen(BillingScreen.class));
    }

    @Test
    public void buyPaidGoesOnAndRoundTwoPlays() {
        phone = Phone.start();
        phone.await(BillingScreen.class);
        BillingService.setPaid(true);
        phone.press(Phone.LEFT_SOFT);
        phone.toMenu();
        PhotoShootScene game = practiseRoundTwo();
        phone.frames(30);
        assertEquals(2, game.getState());
    }

    @Test
    public void unpaidRoundTwoOpensBillingAndTryReturnsToTheMenu() {
        phone = Phone.startToMenu();
        practiseRoundTwo();
        phone.await(BillingScreen.class);
        assertTrue((Boolean) Phone.get(StarTVMIDlet.class, phone.midlet, "billingRequested"));
        phone.press(Phone.RIGHT_SOFT);
        phone.await(MenuScreen.class);
    }
}
