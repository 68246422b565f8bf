package com.drametix.lib.reader.params;

/**
 * A key event from the reader: raw key type and key state codes (KeyType, KeyState).
 */
public class KeyEventItem {
    private final int keyType;
    private final int keyState;

    public KeyEventItem(int keyType, int keyState) {
        this.keyType = keyType;
        this.keyState = keyState;
    }

    public int getKeyType() {
        return keyType;
    }

    public int getKeyState() {
        return keyState;
    }

    @Override
    public String toString() {
        return keyType + ", " + keyState;
    }
}
