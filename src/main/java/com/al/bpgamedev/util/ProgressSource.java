package com.al.bpgamedev.util;

/** Something whose loading progress can be shown. */
public interface ProgressSource {
    /** @return the progress from 0 to 100 */
    int getProgress();
}
