package com.obmerel.minigame.photoshoot;

import static org.junit.Assert.assertEquals;

import java.util.Random;
import java.util.Vector;

import org.junit.After;

import com.al.startv.Phone;

/** Test helper: plays the photo shoot through the phone's keys and looks inside the scene. */
public abstract class Shooter {
    protected Phone phone;
    protected PhotoShootScene scene;

    @After
    public void stop() {
        billing.BillingService.setPaid(false);
        phone.stop();
    }

    /** Plays from the main menu's selection: through the popups and the ready and go labels. */
    public static PhotoShootScene play(Phone phone) {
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

    public static void waitFor(Phone phone, PhotoShootScene scene, int state) {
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

    Actor waitForPose() {
        return waitForPose(-1);
    }

    /**
     * Waits until the camera is back to aiming and the star poses, in the lane unless it is -1;
     * @return the star
     */
    Actor waitForPose(int lane) {
        PhotoShootScene.setPoseCount(scene, 0);
        for (int i = 0; i < 600; ++i) {
            Actor star = (Actor) field("focus");
            if (((Byte) field("phase")).byteValue() == 0 && star.getState() == Actor.ANIM_JUMPING
                    && (lane < 0 || star.getLane() == lane)) {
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
                actor.getX() + PhotoShootScene.getHeadOffsets(scene)[body][actor.getDirection() == 1 ? 0 : 1],
                actor.getY() - PhotoShootScene.getWalkSprites(scene)[body].getHeight()
                        + PhotoShootScene.getBodyOffsets(scene)[body][3] };
    }

    void aim(int x, int y) {
        int[] camera = (int[]) field("cameraPos");
        // As the arrow keys do, the viewfinder stays inside the background.
        camera[0] = Math.max(0, Math.min(scene.getScreenWidth() - camera[2], x - camera[2] / 2));
        camera[1] = Math.max(0, Math.min(scene.getScreenHeight() - camera[3], y - camera[3] / 2));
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

    void clearWalkers() {
        Vector[] lanes = (Vector[]) field("laneActors");
        for (int i = 0; i < lanes.length; ++i) {
            lanes[i].removeAllElements();
        }
    }
}
