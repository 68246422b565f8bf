/*
 * Builds emoji categories as lists of one-code-point strings taken from fixed Unicode ranges. Each
 * loop starts at its lower bound and stops before its upper bound. getAllCategories builds new
 * lists on every call and returns them in a fixed order: faces, dingbats, transport, enclosed,
 * emoticons, supplemental.
 */
package com.drametix.tagaccess.keyboard.emoji;

import java.util.ArrayList;
import java.util.List;

// Emoji Valid Lists

public class EmojiLists {

    private static List<String> transportSymbols() {
        List<String> symbols = new ArrayList<String>();

        // 0x1F680 up to but not including 0x1F6C0 is 64 code points, so this list has 64 entries.
        for (int i = 0x1F680; i < 0x1F6C0; ++i) {
            symbols.add(codePointToString(i));
        }
        return symbols;
    }

    private static List<String> supplementalSymbols() {
        List<String> symbols = new ArrayList<String>();

        for (int i = 0x1F681; i < 0x1F6C5; ++i) {
            symbols.add(codePointToString(i));
        }
        return symbols;
    }

    private static List<String> faceSymbols() {
        List<String> symbols = new ArrayList<String>();

        for (int i = 0x1F601; i < 0x1F64F; ++i) {
            symbols.add(codePointToString(i));
        }
        return symbols;
    }

    private static List<String> enclosedSymbols() {
        List<String> symbols = new ArrayList<String>();

        // These code points lie below 0x10000, so each string is a single char; 0x24C2 through
        // 0x24FF gives 62 entries.
        for (int i = 0x24C2; i < 0x2500; ++i) {
            symbols.add(codePointToString(i));
        }
        return symbols;
    }

    private static List<String> dingbats() {
        List<String> symbols = new ArrayList<String>();

        for (int i = 0x2702; i < 0x27B0; ++i) {
            symbols.add(codePointToString(i));
        }
        return symbols;
    }

    private static List<String> emoticons() {
        List<String> symbols = new ArrayList<String>();

        for (int i = 0x1F600; i < 0x1F636; ++i) {
            symbols.add(codePointToString(i));
        }
        return symbols;
    }

    /**
     * Character.toChars returns one char for a code point up to 0xFFFF and a surrogate pair above
     * it, so the 0x1F... emoji become two-char strings.
     */
    public static String codePointToString(int i) {
        return new String(Character.toChars(i));
    }

    public static List<List<String>> getAllCategories() {
        List<List<String>> categories = new ArrayList<List<String>>();
        categories.add(faceSymbols());
        categories.add(dingbats());
        categories.add(transportSymbols());
        categories.add(enclosedSymbols());
        categories.add(emoticons());

        categories.add(supplementalSymbols());
        return categories;
    }
}
