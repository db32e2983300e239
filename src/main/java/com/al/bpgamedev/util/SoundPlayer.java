package com.al.bpgamedev.util;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays sound clips from the resources, one at a time. A clip that cannot be played is skipped.
 */
public final class SoundPlayer {
    /**
     * One prefetched player per clip name, kept for the life of this object.
     */
    private final Hashtable players = new Hashtable();
    private Player current;

    /** Makes the clip ready to play; @return its player, or null when it cannot play */
    public Player load(String clip) {
        Player player = (Player) players.get(clip);
        // A failed load is not cached, so each later call tries again.
        if (player == null) {
            try {
                InputStream in = getClass().getResourceAsStream(clip);
                // Only ".wav" names are treated as WAV. Every other clip is opened as MIDI.
                player = Manager.createPlayer(in, clip.endsWith(".wav") ? "audio/x-wav" : "audio/midi");
                player.prefetch();
                players.put(clip, player);
            } catch (Exception e) {
                return null;
            }
        }
        return player;
    }

    public void play(String clip) {
        play(clip, true, 100, 1);
    }

    /**
     * Plays the clip loopCount times (-1 for ever) at the volume from 0 to 100, stopping the
     * clip that plays first when stopCurrent is set.
     */
    public void play(String clip, boolean stopCurrent, int volume, int loopCount) {
        if (stopCurrent) {
            // Without stopCurrent the old clip plays on, but current moves to the new one.
            pause();
        }
        Player player = load(clip);
        if (player == null) {
            return;
        }
        try {
            // Stop and rewind, so a clip that is already playing restarts from its beginning.
            player.stop();
            player.setMediaTime(0L);
            // A loop count of 0 makes MMAPI throw, which lands in the catch below.
            player.setLoopCount(loopCount);
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            // Without a volume control the clip plays at the level it has.
            if (control != null) {
                control.setLevel(volume);
            }
            player.start();
            current = player;
        } catch (Exception e) {
            // On any failure nothing is current, so pause and resume do nothing.
            current = null;
        }
    }

    public void pause() {
        if (current != null) {
            try {
                current.stop();
            } catch (Exception e) {
            }
        }
    }

    public void resume() {
        if (current != null) {
            try {
                current.start();
            } catch (Exception e) {
            }
        }
    }

    public void stop() {
        pause();
        // Forgetting current makes a later resume do nothing.
        current = null;
    }
}
