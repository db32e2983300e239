package com.al.startv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;

import billing.BillingService;

import com.obmerel.minigame.photoshoot.PhotoShootScene;
import com.obmerel.minigame.photoshoot.Shooter;

public class HighScoreTest {
    private Phone phone;

    @After
    public void stop() {
        BillingService.setPaid(false);
        phone.stop();
    }

    private void enter(NickNameForm form, String name) {
        form.nickNameField.setString(name);
        org.microemu.MIDletBridge.getMIDletAccess(phone.midlet).getDisplayAccess()
                .commandAction(form.okCommand, form.nickNameForm);
        phone.frames(2);
    }

    @Test
    public void lastRoundWonEntersTheNameInTheTableWhichARestartKeeps() {
        BillingService.setPaid(true);
        phone = Phone.startToMenu();
        phone.type('*', '#', '*', '*', '*');
        phone.midlet.setSavedRound(4);
        phone.midlet.setSavedScore(4500);
        PhotoShootScene game = Shooter.play(phone);
        Phone.set(PhotoShootScene.class, game, "curPhotosLeft", Integer.valueOf(1));
        phone.press(Phone.SELECT);
        Shooter.waitFor(phone, game, 6);
        phone.frames(45);
        phone.press(Phone.SELECT);

        NickNameForm form = (NickNameForm) Phone.get(MainCanvas.class, phone.canvas(), "nickNameScreen");
        assertSame(form.nickNameForm, phone.current());
        enter(form, "A B");
        assertSame(form.nickNameForm, phone.current());
        enter(form, "ZED");
        assertSame(phone.canvas(), phone.current());
        assertNotNull(phone.await(HighScoreScreen.class));
        int[] scores = { 5000, 4500, 4000, 3000, 2000 };
        assertArrayEquals(scores, phone.midlet.getScores());
        assertArrayEquals(new String[] { "ANNA", "ZED", "BEN", "CLEO", "DAN" }, phone.midlet.getNames());
        phone.stop();

        phone = Phone.restart();
        assertArrayEquals(scores, phone.midlet.getScores());
        assertArrayEquals(new String[] { "ANNA", "ZED", "BEN", "CLEO", "DAN" }, phone.midlet.getNames());
    }
}
