package com.obmerel.minigame.photoshoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.junit.Test;

import billing.BillingService;

import com.al.startv.Phone;

/** Each round's own rule, in practice; rounds from 2 on are bought for these tests. */
public class RoundsTest extends Shooter {

    @Before
    public void buy() {
        BillingService.setPaid(true);
    }

    private void practise(int round) {
        phone = Phone.startToMenu();
        phone.type(Phone.DOWN, Phone.SELECT);
        for (int i = 1; i < round; ++i) {
            phone.press(Phone.DOWN);
        }
        scene = play(phone);
        assertEquals(round, PhotoShootScene.getMode(scene));
    }

    @Test
    public void roundOneHasTwentyFiveShotsAndWalkers() {
        practise(1);
        assertEquals(25, ((Integer) field("curPhotosLeft")).intValue());
        Actor star = (Actor) field("focus");
        int x = star.getX();
        phone.frames(10);
        assertEquals(true, x != star.getX());
    }

    @Test
    public void roundTwoFadesTheLightsToDark() {
        practise(2);
        for (int i = 0; i < 200 && ((Byte) field("darkened")).byteValue() == 0; ++i) {
            phone.frames(1);
        }
        assertEquals(1, ((Byte) field("darkened")).byteValue());
    }

    @Test
    public void roundThreeShootsOnlyWithTheSpotlightSwitchedOffByZero() {
        practise(3);
        assertEquals(1, ((Integer) field("spotMode")).intValue());
        phone.press(Phone.SELECT);
        assertEquals(20, ((Integer) field("curPhotosLeft")).intValue());
        phone.press('0');
        assertEquals(0, ((Integer) field("spotMode")).intValue());
        phone.press(Phone.SELECT);
        assertEquals(19, ((Integer) field("curPhotosLeft")).intValue());
    }

    @Test
    public void roundFourJumpsOnAGrid() {
        practise(4);
        Actor[][] grid = (Actor[][]) field("currPattern");
        assertEquals(2, grid.length);
        assertEquals(3, grid[0].length);
        Actor jumping = null;
        for (int i = 0; i < 100 && jumping == null; ++i) {
            phone.frames(1);
            for (Actor[] row : grid) {
                for (Actor jumper : row) {
                    jumping = jumper.getState() == 3 ? jumper : jumping;
                }
            }
        }
        assertNotNull(jumping);
    }
}
