package com.al.bpgamedev.util;

/**
 * A request to change screen: the name of the screen and its data.
 */
public final class Message {
    private final String name;
    private final byte[] data;

    /**
     * type and source are not kept.
     */
    public Message(int type, String name, byte[] data, Object source) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public byte[] getData() {
        return data;
    }

    /** @return the data read as a decimal number, 0 without data */
    public int getValue() {
        if (data == null) {
            return 0;
        }
        // Decodes in the platform charset and trims. The bytes of " 3" give 3, and text that is
        // not a number throws NumberFormatException.
        return Integer.parseInt(new String(data).trim());
    }
}
