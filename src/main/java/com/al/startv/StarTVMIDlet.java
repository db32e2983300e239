/*
 * Creates the canvas once, on the first startApp, after loading the saved state. Three records are
 * kept in a RecordStoreCache under the keys progress, settings and scores, each a DataOutputStream
 * byte image. Setters change only fields; saveProgress, storeScores and storeSettings rebuild a
 * whole record from the fields and put it back, and the last two flush at once. Clearing the
 * canvas in destroyApp ends its frame loop, which runs only while getCanvas returns it.
 */
package com.al.startv;

import com.al.bpgamedev.BaseMidlet;
import com.al.startv.util.RecordStoreCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;

/**
 * The game's MIDlet: starts the canvas and keeps the saved round, the high-score table and the
 * settings in the record store.
 */
public final class StarTVMIDlet extends BaseMidlet {
    private RecordStoreCache store;
    private int savedRound = -1;
    private int savedScore = 0;
    private int lastRound = -1;
    /**
     * These defaults stand when no scores record is stored; the stored record is read back into
     * these same five slots.
     */
    private int[] scores = { 5000, 4000, 3000, 2000, 1000 };
    private String[] names = { "ANNA", "BEN", "CLEO", "DAN", "EVE" };
    private boolean soundOn = true;
    private boolean vibrationOn = true;
    private boolean cheatMode = false;
    private boolean billingRequested = false;

    protected void startApp() {
        // startApp runs again after a pause, so the null check keeps the state from reloading and
        // stops a second canvas from being made.
        if (canvas == null) {
            load();
            canvas = new MainCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            ((MainCanvas) canvas).openStartup();
        }
    }

    protected void pauseApp() {
    }

    /** Lets the canvas go, which ends its frame loop. */
    protected void destroyApp(boolean unconditional) {
        canvas = null;
    }

    private void load() {
        store = RecordStoreCache.getInstance();
        // Each record is read in the order its writer stored it. An IOException, such as one from
        // a record shorter than expected, stops loading and keeps the values read so far, with
        // defaults for the rest.
        try {
            DataInputStream in = read("progress");
            if (in != null) {
                savedRound = in.readInt();
                savedScore = in.readInt();
                lastRound = in.readInt();
            }
            in = read("settings");
            if (in != null) {
                soundOn = in.readBoolean();
                vibrationOn = in.readBoolean();
                cheatMode = in.readBoolean();
                billingRequested = in.readBoolean();
            }
            in = read("scores");
            if (in != null) {
                // Reads as many entries as the current scores array holds, alternating an int
                // score and a UTF name.
                for (int i = 0; i < scores.length; ++i) {
                    scores[i] = in.readInt();
                    names[i] = in.readUTF();
                }
            }
        } catch (IOException e) {
        }
    }

    private DataInputStream read(String key) {
        byte[] data = store.get(key);
        // A missing key gives null, which load takes as no saved record.
        return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
    }

    /** @return the saved round, -1 when none is saved */
    public int getSavedRound() {
        return savedRound;
    }

    public void setSavedRound(int round) {
        savedRound = round;
    }

    public int getSavedScore() {
        return savedScore;
    }

    public void setSavedScore(int score) {
        savedScore = score;
    }

    public void setLastRound(int round) {
        lastRound = round;
    }

    public void saveProgress(boolean flush) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // The record is always three ints: saved round, saved score and last round. With flush
            // false it is only put and not flushed here.
            out.writeInt(savedRound);
            out.writeInt(savedScore);
            out.writeInt(lastRound);
        } catch (IOException e) {
        }
        store.put("progress", bytes.toByteArray());
        if (flush) {
            store.flush();
        }
    }

    /** @return the high scores, best first */
    public int[] getScores() {
        return scores;
    }

    public String[] getNames() {
        return names;
    }

    public void setScores(int[] scores) {
        // Writes the whole table, so the names already held are stored along with the new scores.
        this.scores = scores;
        storeScores();
    }

    public void setNames(String[] names) {
        this.names = names;
        storeScores();
    }

    private void storeScores() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // One int and one UTF string per entry: the layout that load reads back.
            for (int i = 0; i < scores.length; ++i) {
                out.writeInt(scores[i]);
                out.writeUTF(names[i]);
            }
        } catch (IOException e) {
        }
        store.put("scores", bytes.toByteArray());
        store.flush();
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    public boolean isVibrationOn() {
        return vibrationOn;
    }

    public boolean isCheatMode() {
        return cheatMode;
    }

    public void setCheatMode(boolean on) {
        // Only the field changes; storeSettings writes it out.
        cheatMode = on;
    }

    public void setBillingRequested(boolean requested) {
        billingRequested = requested;
    }

    public void storeSettings() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // Four booleans, in the order load reads them; a new setting must be appended both
            // here and in load.
            out.writeBoolean(soundOn);
            out.writeBoolean(vibrationOn);
            out.writeBoolean(cheatMode);
            out.writeBoolean(billingRequested);
        } catch (IOException e) {
        }
        store.put("settings", bytes.toByteArray());
        store.flush();
    }
}
