/*
 * Static helper that draws a centered popup frame and, inside it, a scrolling text list with a
 * scroll bar. The list's scroll and selection state sits in static fields shared by all callers.
 * setPopupX and setPopupY must be called before init, which loads the frame image, reads the
 * shared font from MainCanvas and works out the list rectangle and row counts from the popup size.
 * Each draw call records the item count that scrollBy and moveSelection clamp against, so a list
 * should be drawn before it is moved. A highlighted layout uses scrollOffset and moveSelection; a
 * plain layout uses selectedIndex as its top row and is moved by scrollBy.
 */
package com.al.startv;

import com.al.bpgamedev.util.TextRenderer;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ListPopup {
    private static TextRenderer font;
    private static Image popupImage;
    private static Sprite popupSprite;
    /**
     * First list index shown in the highlighted layout; moveSelection and setSelectedIndex keep
     * selectedIndex inside the window that starts here.
     */
    private static int scrollOffset = 0;
    /**
     * In the highlighted layout this is the highlighted item; in the plain layout it is the first
     * visible row.
     */
    private static int selectedIndex = 0;
    /**
     * Item count of the last drawn list, zero until the first draw and after reset.
     */
    private static int itemCount = 0;
    /**
     * Rows that fit in the plain layout, whose row pitch is the font height plus 3.
     */
    public static int visibleRows;
    /**
     * Rows that fit in the highlighted layout, whose row pitch is the font height plus 4.
     */
    public static int visibleRowsCompact;
    /**
     * popupX and popupY are halved wherever they are used, so popupX / 2 and popupY / 2 form the
     * center point that the frame, text and list are placed around.
     */
    private static int popupX;
    private static int popupY;

    /**
     * Gap in pixels between the right edge of the list and the 3-pixel-wide scroll bar track.
     */
    public static int scrollBarInset = 15;
    /**
     * Top-left corner (x, y) of the list area, filled in by init; listSize holds its width and
     * height.
     */
    public static int[] listOrigin = new int[2];
    public static int[] listSize = new int[2];
    public static int[] highlightColors = { 0xFFFFFFFF, 0xFFBAD6FE };
    public static int horizontalMargin = 15;
    public static int verticalMargin = 5;

    /** Draw a popup. */
    public static final void drawPopupText(
            final Graphics g, final String text) {
        drawPopupFrame(g, popupX, popupY);
        if (text != null) {
            // The text is centered on popupX / 2, and its top sits 5 pixels below the top edge of
            // the frame image.
            font.drawString(g, text, popupX / 2
                    - font.stringWidth(text) / 2, popupY / 2
                    - getPopupHeight() / 2 + 5, Graphics.LEFT | Graphics.TOP);
        }
    }

    public static final void drawList(final Graphics g,
            final String[] listItems) {
        drawListItems(g, listItems, false);
    }

    public static final void drawListItems(final Graphics g,
            final String[] listItems, final boolean highlighted) {
        int thumbHeight = 0;
        int scrollBarTop = 0;
        // Recorded here so that scrollBy and moveSelection clamp against the length of the list
        // drawn last.
        itemCount = listItems.length;

        if (highlighted) {
            // Rows are read from scrollOffset onward, so scrollOffset plus the rows drawn must not
            // pass the end of listItems.
            for (int i = 0, listIndex = scrollOffset;
                    i < Math.min(visibleRowsCompact, listItems.length);
                    ++i, ++listIndex) {

                if (listIndex == selectedIndex) {
                    // Paint selected item's bg
                    g.setColor(0x600BCD);
                    // The rounded bar starts 2 pixels above the text row, spans the list width and
                    // is one row pitch tall.
                    g.fillRoundRect(listOrigin[0], listOrigin[1] - 2
                            + i * (font.getHeight() + 4), listSize[0],
                            font.getHeight() + 4, 3, 3);
                }
                font.drawString(g, listItems[listIndex],
                        popupX / 2
                        - font.stringWidth(listItems[listIndex]) / 2,
                        listOrigin[1] + i * (font.getHeight() + 4),
                        Graphics.LEFT | Graphics.TOP);
            }

            // The track spans the list height. The thumb height is listSize[1] / steps plus the
            // remainder, where steps = items - visible + 1. For a height of 100, 10 items and 4
            // rows, steps is 7 and the thumb is 14 + 2 = 16. At the last offset, 6, its top is 6 *
            // 14 = 84, so it ends exactly at 100.
            if (listItems.length > visibleRowsCompact) {
                // Scroll bar!
                thumbHeight = listSize[1] / (listItems.length
                        - visibleRowsCompact + 1) + listSize[1]
                        % (listItems.length - visibleRowsCompact + 1);

                if (scrollOffset > 0) {
                    scrollBarTop = scrollOffset
                            * (listSize[1] / (
                                    listItems.length
                                    - visibleRowsCompact + 1));
                } else {
                    scrollBarTop = 0;
                }

                g.setColor(0xFF000000);
                // The track's x lies right of the list by the width of one space plus
                // scrollBarInset.
                g.fillRect(listOrigin[0] + listSize[0]
                        + (font.stringWidth(" ")) + (scrollBarInset),
                        listOrigin[1], 3, listSize[1]);
                // Moving thumb...
                g.setColor(0xFF5A94F9);
                g.fillRect(listOrigin[0] + listSize[0]
                        + (font.stringWidth(" ")) + (scrollBarInset),
                        listOrigin[1] + scrollBarTop, 3, thumbHeight);
            }
            // end of scroll bar stuff
        } else {
            // Rows start at selectedIndex, so selectedIndex plus the rows drawn must stay within
            // listItems; scrollBy keeps it at or below itemCount - visibleRows.
            for (int i = 0; i < Math.min(visibleRows, listItems.length); ++i) {
                font.drawString(g, listItems[selectedIndex + i],
                        listOrigin[0],
                        listOrigin[1] + i * (font.getHeight() + 3),
                        Graphics.LEFT | Graphics.TOP);
            }

            // Draw scroll bar if necessary
            if (listItems.length > visibleRows) {
                // The thumb top multiplies before dividing. With height 100, 10 items, 4 rows and
                // index 3, this gives 300 / 7 = 42.
                scrollBarTop = (listSize[1] * selectedIndex)
                        / (listItems.length - visibleRows + 1);
                thumbHeight = listSize[1] / (listItems.length
                        - visibleRows + 1) + listSize[1]
                        % (listItems.length - visibleRows + 1);

                g.setColor(0xFF000000);
                g.fillRect(listOrigin[0] + listSize[0]
                        + (font.stringWidth(" ")) + (scrollBarInset),
                        listOrigin[1], 3, listSize[1]);
                g.setColor(0xFF5A94F9);
                // Moving thumb...
                g.fillRect(listOrigin[0] + listSize[0]
                        + (font.stringWidth(" ")) + (scrollBarInset),
                        listOrigin[1] + scrollBarTop, 3, thumbHeight);
            }
        }
    }

    public static final int getPopupHeight() {
        return popupImage.getHeight();
    }

    public static final int getPopupWidth() {
        return popupImage.getWidth();
    }

    private static void drawPopupFrame(final Graphics g, final int popupX,
            final int popupY) {
        // The frame is built from one half image: the image is drawn so it ends at the center
        // line, and the mirrored sprite starts there. The full frame is therefore twice the image
        // width.
        g.drawImage(popupImage, popupX / 2
                - popupImage.getWidth(), popupY / 2
                - popupImage.getHeight() / 2,
                Graphics.LEFT | Graphics.TOP);

        popupSprite.setPosition(popupX / 2,
                popupY / 2 - popupSprite.getHeight() / 2);
        popupSprite.paint(g);
    }

    /**
     * When all items fit, the top row is pinned to 0. Otherwise it is clamped to 0..itemCount -
     * visibleRows, so 10 items and 4 rows allow 0 to 6.
     */
    public static final void scrollBy(final int amount) {
        selectedIndex += amount;
        if (itemCount > visibleRows) {
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
            if (selectedIndex > (itemCount - visibleRows)) {
                selectedIndex = itemCount - visibleRows;
            }
        } else {
            selectedIndex = 0;
        }
    }

    /**
     * Clamped to the range of the last drawn list; with itemCount 0, the second clamp leaves -1.
     */
    public static final void moveSelection(final int amount) {
        selectedIndex += amount;
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        if (selectedIndex > itemCount - 1) {
            selectedIndex = itemCount - 1;
        }

        // The window moves by at most one row per call, which follows single steps. With 4 rows,
        // offset 0 and a move from 3 to 4, the test 5 > 4 raises the offset to 1.
        if (selectedIndex + 1 > scrollOffset + visibleRowsCompact) {
            ++scrollOffset;
        }

        if (selectedIndex < scrollOffset) {
            --scrollOffset;
        }
    }

    /**
     * When the item lies past the first page, it becomes the last visible row: index 6 with 4 rows
     * gives offset 3. Otherwise scrollOffset is left as it was.
     */
    public static final void setSelectedIndex(final int selectedIndex) {
        ListPopup.selectedIndex = selectedIndex;
        if (ListPopup.selectedIndex + 1 > visibleRowsCompact) {
            scrollOffset = (ListPopup.selectedIndex + 1 - visibleRowsCompact);
        }
    }

    public static final int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Clears selection, scroll and count so that the next list starts at its top.
     */
    public static final void reset() {
        selectedIndex = 0;
        itemCount = 0;
        scrollOffset = 0;
    }

    public static final void init() {
        // MainCanvas's font must already exist, because the row counts below divide by its height.
        font = MainCanvas.getFont();
        try {
            popupImage = Image.createImage("/popup.png");
            popupSprite = new Sprite(popupImage);
            // Mirrored copy that drawPopupFrame paints as the right half of the frame.
            popupSprite.setTransform(Sprite.TRANS_MIRROR);

        } catch (IOException e) {
            // A missing image halts setup by rethrowing as an unchecked exception.
            throw new RuntimeException("/popup.png: " + e);
        }

        // The list is inset 35 pixels from each side of the doubled frame and 40 from its top and
        // bottom, giving width 2 * imageWidth - 70 and height imageHeight - 80. A 200-pixel-tall
        // image and a 16-pixel font give height 120, so 120 / 19 = 6 plain rows and 120 / 20 = 6
        // highlighted rows.
        listOrigin[0] = popupX / 2 - getPopupWidth() + 35;
        listOrigin[1] = popupY / 2 - getPopupHeight() / 2 + 40;
        listSize[0] = getPopupWidth() * 2 - 70;
        listSize[1] = popupY / 2 + getPopupHeight()
                / 2 - listOrigin[1] - 40;
        visibleRows = listSize[1] / (font.getHeight() + 3);
        visibleRowsCompact = listSize[1] / (font.getHeight() + 4);

    }

    /**
     * Its half is the popup's horizontal center, and it must be set before init.
     */
    public static final void setPopupX(final int x) {
        ListPopup.popupX = x;
    }

    public static final void setPopupY(final int y) {
        ListPopup.popupY = y;
    }
}
