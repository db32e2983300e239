package com.obmerel.minigame.photoshoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import com.al.startv.MenuScreen;
import com.al.startv.Phone;

public class PlayTest {
    private Phone phone;
    private PhotoShootScene scene;

    @After
    public void stop() {
        phone.stop();
    }

    /** Plays from the main menu's selection: through the popups and the ready and go labels. */
    static PhotoShootScene play(Phone phone) {
        phone.press(Phone.SELECT);
        PhotoShootScene scene = phone.await(PhotoShootScene.class);
        phone.type(Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT);
        waitFor(phone, scene, 2);
        // The star poses at every chance it gets.
        scene.random = new Random() {
            public int nextInt() {
                return 0;
            }
        };
        return scene;
    }

    static void waitFor(Phone phone, PhotoShootScene scene, int state) {
        for (int i = 0; i < 200 && scene.getState() != state; ++i) {
            phone.frames(1);
        }
        assertEquals(state, scene.getState());
    }

    Object field(String name) {
        return Phone.get(PhotoShootScene.class, scene, name);
    }

    void setField(String name, int value) {
        Phone.set(PhotoShootScene.class, scene, name, Integer.valueOf(value));
    }

    /** Waits until the camera is back to aiming and the star poses; @return the star */
    Actor waitForPose() {
        PhotoShootScene.setCount(scene, 0);
        for (int i = 0; i < 300; ++i) {
            Actor star = (Actor) field("focus");
            if (((Byte) field("phase")).byteValue() == 0 && star.getState() == Actor.ANIM_JUMPING) {
                return star;
            }
            phone.frames(1);
        }
        throw new AssertionError("the star never posed");
    }

    /** @return {x, y} of the top left corner of the head of a posing walker */
    int[] head(Actor actor) {
        int body = actor.getLane() / 2;
        return new int[] {
                actor.getX2() + PhotoShootScene.getHeadOffsets(scene)[body][actor.getDirection() == 1 ? 0 : 1],
                actor.getY2() - PhotoShootScene.getWalkSprites(scene)[body].getHeight()
                        + PhotoShootScene.getBodyOffsets(scene)[body][3] };
    }

    void aim(int x, int y) {
        int[] camera = (int[]) field("cameraPos");
        camera[0] = x - camera[2] / 2;
        camera[1] = y - camera[3] / 2;
    }

    /** Aims at the posing star's head and shoots; @return the points of the shot */
    int shoot(Actor star) {
        int[] head = head(star);
        aim(head[0] + 15, head[1] + 16);
        return shoot();
    }

    int shoot() {
        int before = scene.getScore();
        phone.press(Phone.SELECT);
        return scene.getScore() - before;
    }

    /** Adds a walker who is not the star to the lane, at x. */
    Actor walker(int lane, int x) {
        Actor other = new Actor(scene, lane, x, PhotoShootScene.getLanes(scene)[0][lane], (byte) 1);
        other.setHitBox(PhotoShootScene.getWalkSprites(scene)[lane / 2].getWidth(),
                PhotoShootScene.getWalkSprites(scene)[lane / 2].getHeight());
        other.setDirection(1);
        other.animate(Actor.ANIM_STANDING, new byte[] { 0, 1, 2, 1 }, 3, true);
        ((Vector[]) field("laneActors"))[lane].addElement(other);
        return other;
    }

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
        assertEquals(1, phone.midlet.getSavedStage());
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
        assertEquals(0, phone.midlet.getSavedStage());
    }

    @Test
    public void shotsScoreByWhatTheViewfinderHolds() {
        phone = Phone.startToMenu();
        scene = play(phone);
        assertEquals("clean shot of the star", 200, shoot(waitForPose()));

        Actor star = waitForPose();
        walker(star.getLane() + 1, head(star)[0] + 25);
        assertEquals("another head in the picture", 100, shoot(star));
        ((Vector[]) field("laneActors"))[star.getLane() + 1].removeAllElements();

        star = waitForPose();
        walker(star.getLane() + 1, star.getX2());
        assertEquals("the star hidden behind a walker", 0, shoot(star));
        ((Vector[]) field("laneActors"))[star.getLane() + 1].removeAllElements();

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
        assertEquals(0, phone.midlet.getSavedStage());
    }
}
