package com.al.bpgamedev.util;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws and measures text in the phone's font, in one colour, and wraps it to a width.
 */
public final class TextRenderer {
    /**
     * The default font is used until setFont is called.
     */
    private Font font = Font.getDefaultFont();
    private int color;

    /**
     * The reader is not kept.
     */
    public TextRenderer(ResourceReader reader) {
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void drawString(Graphics g, String text, int x, int y, int anchor) {
        g.setFont(font);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    public int stringWidth(String text) {
        return font.stringWidth(text);
    }

    public int getHeight() {
        return font.getHeight();
    }

    /**
     * Breaks the text into lines no wider than width: at each "\n", and between words where a
     * line would grow too wide. A word wider than width stands alone on its line.
     */
    public String[] wrapText(String text, int width) {
        Vector lines = new Vector();
        int start = 0;
        // Using <= yields a last empty line after a trailing "\n": "a\n" gives "a" and "". Empty
        // text gives one empty line.
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = "";
            int word = start;
            while (word < end) {
                int space = text.indexOf(' ', word);
                // A space past the break belongs to the next line.
                if (space < 0 || space > end) {
                    space = end;
                }
                String next = line.length() == 0 ? text.substring(word, space)
                        : line + " " + text.substring(word, space);
                // The first word of a line is always taken, even when wider than width.
                if (line.length() > 0 && font.stringWidth(next) > width) {
                    lines.addElement(line);
                    line = text.substring(word, space);
                } else {
                    line = next;
                }
                // Steps past the space. At the end of a line this moves past end and stops the
                // loop.
                word = space + 1;
            }
            lines.addElement(line);
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
