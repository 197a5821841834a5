/*
 * Escapes a string character by character in the JavaScript escape() format.
 */
package com.example.enjoylife.util;

/**
 * JavaScript-style escape(): ASCII letters, digits and @*_+-./ stay, other chars up to 0xFF
 * become %XX and the rest %uXXXX.
 */
public class Escape {

    public static String escape(String src) {
        StringBuilder sb = new StringBuilder(src.length() * 6);
        for (int i = 0; i < src.length(); i++) {
            char c = src.charAt(i);
            // Checking c < 128 keeps non-ASCII letters such as "é" from passing isLetterOrDigit.
            if ((c < 128 && Character.isLetterOrDigit(c)) || "@*_+-./".indexOf(c) >= 0) {
                sb.append(c);
            } else if (c < 256) {
                // A space (0x20) becomes "%20" and "é" (0xE9) becomes "%E9".
                sb.append(String.format("%%%02X", (int) c));
            } else {
                // Characters from 0x100 up use four hex digits: "中" (0x4E2D) becomes "%u4E2D".
                sb.append(String.format("%%u%04X", (int) c));
            }
        }
        return sb.toString();
    }
}
