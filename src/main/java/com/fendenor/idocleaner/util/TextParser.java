/*
 * Small string helpers: extracting the first integer embedded in a line, and trimming leading
 * whitespace including the no-break space.
 */
package com.fendenor.idocleaner.util;

public class TextParser {

    /**
     * Parses the first run of ASCII digits anywhere in text, so "MemTotal: 2048 kB" gives 2048 and
     * "-5" gives 5 because the sign is skipped. defValue is returned only when there is no digit
     * at all, and a run too long for an int makes parseInt throw.
     */
    public static int parseLeadingInt(String text, int defValue) {
        final int N = text.length();
        for (int i = 0; i < N; i++) {
            char ch = text.charAt(i);
            if (ch >= '0' && ch <= '9') {
                int end = i + 1;
                while (end < N) {
                    ch = text.charAt(end);
                    if (ch < '0' || ch > '9') {
                        break;
                    }
                    end++;
                }
                String numberString = text.substring(i, end);
                return Integer.parseInt(numberString);
            }
        }
        return defValue;
    }

    public static String trimLeadingWhitespace(String input) {
        int start = 0;
        int len = input.length();
        // Skips every character at or below space, which covers space and ASCII control codes,
        // plus U+00A0; returns the same instance when nothing is skipped.
        while (start < len && (input.charAt(start) <= ' ' || input.charAt(start) == '\u00A0')) {
            start++;
        }
        if (start > 0) {
            return input.substring(start);
        } else {
            return input;
        }
    }

}
