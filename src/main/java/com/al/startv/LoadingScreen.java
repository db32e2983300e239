/*
 * Loading screen that polls a progress source on each paint. It draws the shared background, a
 * two-part loading frame and a bar of repeated segments for the progress. tick runs garbage
 * collection on a timer. The source is dropped once it reports 100 or more, or, when it is a
 * GameScreen, once its state passes 3.
 */
package com.al.startv;

import com.al.bpgamedev.GameScreen;
import com.al.bpgamedev.util.ProgressSource;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class LoadingScreen extends GameScreen {
    private final MainCanvas owner;
    private Sprite loadingSprite;
    private Image barImage;
    private ProgressSource progressSource;
    private int progressValue;
    private int[] spritePosition;
    /**
     * Length of the full bar in segments. In integer math 100 / 6 is 16, so each 16 percent adds
     * one segment.
     */
    private int barSegments;
    private int frameCounter;

    LoadingScreen(final MainCanvas canvas) {
        super("Loading");
        this.owner = canvas;
        spritePosition = new int[2];
        barSegments = 6;
        frameCounter = 0;
        progressValue = 0;

        // Image load failures are ignored; paint checks both images for null before drawing them.
        try {
            barImage = Image.createImage("/loading_03.png");
            Image loadImage = Image.createImage("/loading_02.png");
            loadingSprite = new Sprite(loadImage, loadImage.getWidth(),
            loadImage.getHeight());

        } catch (Exception e) {
        }

        System.gc();
    }

    public final void tick() {
        // Collects on every 10th frame, or whenever free memory falls below 10000 bytes.
        if (frameCounter % 10 == 0
                || ((Runtime.getRuntime().freeMemory() / 1000) < 10)) {
            System.gc();
        }

        // The counter wraps from 99 back to 0, keeping the every-10th check periodic.
        if (frameCounter == 99) {
            frameCounter = 0;
        } else {
            ++frameCounter;
        }
    }

    public final void setProgressSource(ProgressSource source) {
        this.progressSource = source;
    }

    public final void paint(Graphics g) {
        // Computed on the first paint that has a sprite. The left half ends at the screen center,
        // and the mirrored half starts there.
        if (spritePosition[0] == 0 && loadingSprite != null) {
            spritePosition[0] = (this.getScreenWidth() / 2)
                    - loadingSprite.getWidth();
            spritePosition[1] = (this.getScreenHeight() / 2)
                    - loadingSprite.getHeight() / 2;
        }

        if (progressSource != null) {
            progressValue = progressSource.getProgress();

            if (progressValue >= 100) {
                progressSource = null;
            } else if ((progressSource instanceof GameScreen) &&
                    ((GameScreen) progressSource).getState() > 3) {
                progressSource = null;
            }
        }

        owner.drawBackground(g);

        if (loadingSprite != null) {
            loadingSprite.setTransform(Sprite.TRANS_NONE);
            loadingSprite.setPosition(spritePosition[0], spritePosition[1]);
            loadingSprite.paint(g);

            loadingSprite.setTransform(Sprite.TRANS_MIRROR);
            loadingSprite.setPosition(spritePosition[0]
                    + loadingSprite.getWidth(), spritePosition[1]);
            loadingSprite.paint(g);
        }

        if (barImage != null && loadingSprite != null) {
            // Progress 50 gives 50 / 16 = 3 segments, and progress 100 gives 6. Segments run
            // rightward from four fifths of a sprite width left of the center.
            for (int i = 0; i < progressValue / (100 / barSegments); ++i) {
                g.drawImage(barImage, this.getScreenWidth() / 2
                        - loadingSprite.getWidth() * 4 / 5 + i
                        * barImage.getWidth(), spritePosition[1]
                        + loadingSprite.getHeight() / 2,
                        Graphics.VCENTER | Graphics.LEFT);
            }
        }

        // After the source is dropped, its last value is drawn once more and then cleared, so the
        // next source starts from an empty bar.
        if (progressSource == null) {
            progressValue = 0;
        }
    }
}
