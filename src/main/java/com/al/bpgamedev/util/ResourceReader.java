package com.al.bpgamedev.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Reads a string table from the resource "/strings" + name + ".txt": UTF-8 lines of the form
 * key=value, where "\n" in a value stands for a line break.
 */
public final class ResourceReader {
    private final Hashtable strings = new Hashtable();

    public void open(String name) throws IOException {
        // The name is joined as is: "_en" reads "/strings_en.txt".
        InputStream in = getClass().getResourceAsStream("/strings" + name + ".txt");
        if (in == null) {
            throw new IOException("no strings " + name);
        }
        StringBuffer buffer = new StringBuffer();
        InputStreamReader reader = new InputStreamReader(in, "UTF-8");
        try {
            // The whole file is read before parsing.
            for (int c = reader.read(); c != -1; c = reader.read()) {
                buffer.append((char) c);
            }
        } finally {
            reader.close();
        }
        String text = buffer.toString();
        // Cleared only after a good read, so a failed open keeps the previous table. Only the last
        // opened file's strings are held.
        strings.clear();
        int start = 0;
        while (start < text.length()) {
            // A "\r" before the break is removed by the trims below.
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            int split = line.indexOf('=');
            // Lines with no "=", or starting with it, are skipped. A repeated key keeps the later
            // value.
            if (split > 0) {
                strings.put(line.substring(0, split).trim(),
                        replace(line.substring(split + 1).trim(), "\\n", "\n"));
            }
            start = end + 1;
        }
    }

    /** @return the string of the key, or null when the open table has none */
    public String getString(String key) {
        return (String) strings.get(key);
    }

    public void close() {
        strings.clear();
    }

    private static String replace(String text, String from, String to) {
        int index = text.indexOf(from);
        while (index >= 0) {
            text = text.substring(0, index) + to + text.substring(index + from.length());
            // Searching goes on after the inserted text, so a replacement is never scanned again.
            index = text.indexOf(from, index + to.length());
        }
        return text;
    }
}
