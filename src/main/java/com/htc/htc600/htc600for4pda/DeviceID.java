/*
 * Builds a random 15-character identifier by drawing each character from a fixed alphabet with
 * java.util.Random.
 */
package com.htc.htc600.htc600for4pda;

import java.util.Random;

public class DeviceID {
    public static String DevicecID() {
        return generateString("adef123456789", 15);
    }
    protected static String generateString(final String characters, int size) {
        Random rng = new Random();
        final char[] text = new char[size];
        for (int i = 0; i < size; i++) {
            // Picks are independent and uniform, so characters may repeat; size zero yields an
            // empty string.
            text[i] = characters.charAt(rng.nextInt(characters.length()));
        }
        return new String(text);
    }
}
