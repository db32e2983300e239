package com.obmerel.minigame.photoshoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import com.al.startv.MenuScreen;
import com.al.startv.Phone;

public class PlayTest extends Shooter {

    @Test
    public void roundWonGoesOnToTheNextRoundWhichARestartContinues() {
        phone = Phone.startToMenu();
        scene = play(phone);
        setField("curPhotosLeft", 1);
        setField("totalScore", 1300);
        assertEquals(200, shoot(waitForPose()));
        waitFor(phone, scene, 3);
        phone.press(Phone.SELECT);
        assertEquals(0, scene.getState());
        assertEquals(1, phone.midlet.getSavedRound());
        assertEquals(200, phone.midlet.getSavedScore());
        phone.stop();

        phone = Phone.restart().toMenu();
        phone.press(Phone.SELECT);
        scene = phone.await(PhotoShootScene.class);
        assertEquals(1, PhotoShootScene.getMode(scene));
        assertEquals(200, scene.getScore());
    }

    @Test
    public void roundLostReturnsToTheMenuWithTheRoundKept() {
        phone = Phone.startToMenu();
        scene = play(phone);
        setField("curPhotosLeft", 1);
        aim(32, 26);
        assertEquals(0, shoot());
        waitFor(phone, scene, 8);
        phone.press(Phone.SELECT);
        phone.await(MenuScreen.class);
        assertEquals(0, phone.midlet.getSavedRound());
    }

    @Test
    public void shotsScoreByWhatTheViewfinderHolds() {
        phone = Phone.startToMenu();
        scene = play(phone);
        assertEquals("clean shot of the star", 200, shoot(waitForPose()));

        Actor star = waitForPose();
        walker(star.getLane() + 1, head(star)[0] + 14);
        assertEquals("another head in the picture", 100, shoot(star));
        ((Vector[]) field("laneActors"))[star.getLane() + 1].removeAllElements();

        // Only lane 1 stands high enough to hide the face of a star in lane 0.
        star = waitForPose(0);
        walker(1, star.getX() - 8);
        assertEquals("the star hidden behind a walker", 0, shoot(star));
        ((Vector[]) field("laneActors"))[1].removeAllElements();

        waitForPose();
        aim(32, 26);
        assertEquals("nobody posing in the picture", 0, shoot());
        assertEquals(16, ((Integer) field("curPhotosLeft")).intValue());
    }

    @Test
    public void timeRunningOutEndsTheRound() {
        phone = Phone.startToMenu();
        scene = play(phone);
        scene.startTimer(1L);
        scene.getTimer().start();
        waitFor(phone, scene, 8);
    }

    @Test
    public void pausePopupStopsTheClockAndAnswersBothWays() {
        phone = Phone.startToMenu();
        scene = play(phone);
        phone.press(Phone.LEFT_SOFT);
        assertEquals(17, scene.getState());
        long left = scene.getTimer().getRemaining();
        phone.frames(10);
        assertEquals(left, scene.getTimer().getRemaining());
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, scene.getState());
        phone.frames(10);
        assertTrue(scene.getTimer().getRemaining() < left);

        phone.canvas().hideNotify();
        assertEquals(17, scene.getState());
        phone.press(Phone.LEFT_SOFT);
        phone.await(MenuScreen.class);
        assertEquals(0, MenuScreen.resumeRound);
        assertEquals(0, phone.midlet.getSavedRound());
    }
}
