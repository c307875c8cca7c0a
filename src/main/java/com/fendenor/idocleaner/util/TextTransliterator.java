/*
 * Rebuilds a string from TokenSplitter's tokens, lowercasing one token kind and uppercasing the
 * rest, and falls back to the input when the result is empty.
 */
package com.fendenor.idocleaner.util;

import android.text.TextUtils;

import java.util.ArrayList;

public class TextTransliterator {

    public static String transliterate(String src) {
        ArrayList<TokenSplitter.Token> tokens =
                TokenSplitter.getInstance().split(src);
        StringBuilder builder = new StringBuilder();
        if (null != tokens && tokens.size() > 0) {
            for (TokenSplitter.Token token : tokens) {
                // Type 2 tokens contribute their lower text in lowercase; every other type
                // contributes its upper text in uppercase.
                if (2 == token.type) {
                    builder.append(token.lower.toLowerCase());
                } else {
                    builder.append(token.upper.toUpperCase());
                }
            }
        }
        if (TextUtils.isEmpty(builder.toString())) {
            builder.append(src);
        }
        return builder.toString();
    }

}
