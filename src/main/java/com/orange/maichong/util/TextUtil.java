package com.orange.maichong.util;

/**
 * Line rules of JustifyTextView.
 */
public class TextUtil {

    /**
     * A line is drawn as it is, not stretched, when it has fewer than two visible characters:
     * there is no gap between characters to widen.
     */
    public static boolean skipJustify(String line) {
        return line.trim().codePointCount(0, line.trim().length()) < 2;
    }
}
