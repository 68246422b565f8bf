/*
 * Holds shared keyboard limits; the custom key codes are negative, and OUT_OF_BOUNDS is -1.
 */
package com.drametix.tagaccess.keyboard;

public interface KeyboardConfig {
    int MAX_SUGGESTIONS = 32;
    int SCROLL_PIXELS = 20;

    int KEYCODE_OPTIONS = -100;
    int KEYCODE_EMOJI = -102;

    int KEYCODE_LANGUAGE_SWITCH = -101;

    int OUT_OF_BOUNDS = -1;
}
