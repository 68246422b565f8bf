package com.drametix.tagaccess.keyboard.emoji;

/**
 * Emoji checks for the keyboard's composing text.
 */
public class EmojiUtils {

    /**
     * True when the text is exactly one emoji above U+FFFF, i.e. one surrogate pair, so a delete
     * must remove both chars.
     */
    public static boolean isEmoji(String text) {
        return text != null && text.length() == 2
                && Character.isSurrogatePair(text.charAt(0), text.charAt(1));
    }
}
