package com.al.bpgamedev;

import com.al.bpgamedev.util.ResourceReader;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet: holds the string reader and the canvas that the game runs on.
 */
public abstract class BaseMidlet extends MIDlet {
    private final ResourceReader resourceReader = new ResourceReader();
    /**
     * BaseCanvas runs only while getCanvas returns it, so clearing this ends the frame loop.
     */
    protected BaseCanvas canvas;

    public final ResourceReader getResourceReader() {
        return resourceReader;
    }

    public final Displayable getCanvas() {
        return canvas;
    }
}
