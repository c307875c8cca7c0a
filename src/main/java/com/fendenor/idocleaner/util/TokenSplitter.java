/*
 * Walks a string one UTF-16 char at a time and groups chars by class into tokens. Chars below 256
 * form LATIN runs, other non-Han chars form UNKNOWN runs, and each Han char becomes its own token
 * carrying its transliteration. One lazily built shared instance holds a single ICU
 * Transliterator; when that can't be built, Han chars fall back to UNKNOWN tokens.
 */
package com.fendenor.idocleaner.util;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits a name into tokens: runs of Latin text, single Han characters with their pinyin, and
 * runs of anything else. Whitespace only separates tokens.
 */
public class TokenSplitter {
    public static final int LATIN = 1;
    public static final int PINYIN = 2;
    public static final int UNKNOWN = 3;

    /**
     * upper holds the source text; lower holds the pinyin of a PINYIN token, else the source.
     */
    public static class Token {
        public int type;
        public String upper;
        public String lower;

        Token(int type, String upper, String lower) {
            this.type = type;
            this.upper = upper;
            this.lower = lower;
        }
    }

    private static TokenSplitter instance;

    private Transliterator hanToLatin;

    public static synchronized TokenSplitter getInstance() {
        if (instance == null) {
            instance = new TokenSplitter();
        }
        return instance;
    }

    private TokenSplitter() {
        try {
            hanToLatin = Transliterator.getInstance("Han-Latin/Names; Latin-Ascii");
        } catch (RuntimeException | LinkageError e) {
            // no transliterator (before API 29) or no data: Han characters become UNKNOWN tokens
            hanToLatin = null;
        }
    }

    /**
     * Returns an empty list for null, and whitespace never enters a token. For "Ab1Вх" no space is
     * needed: the switch from LATIN to UNKNOWN at "В" flushes "Ab1", and "Вх" is flushed as
     * UNKNOWN after the loop.
     */
    public ArrayList<Token> split(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null) {
            return tokens;
        }
        StringBuilder run = new StringBuilder();
        int runType = LATIN;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (Character.isWhitespace(c)) {
                addRun(tokens, run, runType);
                continue;
            }
            // A char outside the Basic Multilingual Plane arrives as two surrogate units, and
            // neither unit is HAN, so such a character lands in an UNKNOWN run.
            int type = c < 256 ? LATIN
                    : Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN ? PINYIN : UNKNOWN;
            if (type == PINYIN) {
                addRun(tokens, run, runType);
                String pinyin = hanToLatin == null ? null : hanToLatin.transliterate(String.valueOf(c));
                // An unchanged result means no transliteration applied, so the char is kept as
                // UNKNOWN with the same text in both fields.
                if (pinyin == null || pinyin.equals(String.valueOf(c))) {
                    tokens.add(new Token(UNKNOWN, String.valueOf(c), String.valueOf(c)));
                } else {
                    tokens.add(new Token(PINYIN, String.valueOf(c), pinyin));
                }
                continue;
            }
            if (type != runType) {
                addRun(tokens, run, runType);
                runType = type;
            }
            run.append(c);
        }
        addRun(tokens, run, runType);
        return tokens;
    }

    /**
     * Skips empty runs, so repeated whitespace or two Han chars in a row yield no empty tokens. It
     * also clears the builder for the next run.
     */
    private static void addRun(ArrayList<Token> tokens, StringBuilder run, int type) {
        if (run.length() > 0) {
            tokens.add(new Token(type, run.toString(), run.toString()));
            run.setLength(0);
        }
    }
}
