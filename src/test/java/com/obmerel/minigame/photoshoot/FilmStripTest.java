package com.obmerel.minigame.photoshoot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import com.al.startv.MenuScreen;
import com.al.startv.Phone;
import com.al.startv.util.BmpEncoder;

public class FilmStripTest extends Shooter {

    @Before
    public void emptyPictures() {
        phone = Phone.start();
        for (File file : Phone.pictures().listFiles()) {
            file.delete();
        }
    }

    private static ByteBuffer read(String name) throws Exception {
        return ByteBuffer.wrap(Files.readAllBytes(new File(Phone.pictures(), name).toPath()))
                .order(ByteOrder.LITTLE_ENDIAN);
    }

    @Test
    public void bmpOfASmallImageHasItsHeaderPaddedRowsBottomUpAndTheNextFreeNumber() throws Exception {
        Image image = Image.createImage(3, 2);
        Graphics g = image.getGraphics();
        g.setColor(0x112233);
        g.fillRect(0, 0, 3, 1);
        g.setColor(0x445566);
        g.fillRect(0, 1, 3, 1);
        new BmpEncoder().save(image, "test");
        new BmpEncoder().save(image, "test");

        ByteBuffer bmp = read("test0.bmp");
        assertEquals('B', bmp.get(0));
        assertEquals('M', bmp.get(1));
        assertEquals(54 + 12 * 2, bmp.getInt(2));
        assertEquals(54, bmp.getInt(10));
        assertEquals(40, bmp.getInt(14));
        assertEquals(3, bmp.getInt(18));
        assertEquals(2, bmp.getInt(22));
        assertEquals(1, bmp.getShort(26));
        assertEquals(24, bmp.getShort(28));
        assertEquals(54 + 12 * 2, bmp.capacity());
        byte[] rows = new byte[24];
        bmp.position(54);
        bmp.get(rows);
        assertArrayEquals(new byte[] { 0x66, 0x55, 0x44, 0x66, 0x55, 0x44, 0x66, 0x55, 0x44, 0, 0, 0,
                0x33, 0x22, 0x11, 0x33, 0x22, 0x11, 0x33, 0x22, 0x11, 0, 0, 0 }, rows);
        assertTrue(new File(Phone.pictures(), "test1.bmp").exists());
    }

    /** Wins a practice of round 1 with four clean shots; @return the game at the strip's Yes/No */
    private void winWithFourShots() {
        phone.type(Phone.DOWN, Phone.SELECT);
        scene = play(phone);
        setField("curPhotosLeft", 4);
        setField("totalScore", 1000);
        for (int i = 0; i < 4; ++i) {
            Actor star = waitForPose();
            clearWalkers();
            assertEquals(200, shoot(star));
        }
        waitFor(phone, scene, 6);
        phone.frames(45);
        phone.press(Phone.SELECT);
        for (int i = 0; i < 100 && ((Byte) Phone.get(com.al.startv.minigame.MiniGameScreen.class, scene,
                "transitionPhase")).byteValue() != 2; ++i) {
            phone.frames(1);
        }
    }

    @Test
    public void wonRoundOffersTheStripYesSavesItAndNoSavesNothing() throws Exception {
        phone = phone.toMenu();
        winWithFourShots();
        phone.press(Phone.LEFT_SOFT);
        phone.await(MenuScreen.class);
        ByteBuffer bmp = read("photoshoot0.bmp");
        assertEquals(124, bmp.getInt(18));
        assertEquals(308, bmp.getInt(22));

        winWithFourShots();
        phone.press(Phone.RIGHT_SOFT);
        phone.await(MenuScreen.class);
        assertFalse(new File(Phone.pictures(), "photoshoot1.bmp").exists());
    }
}
