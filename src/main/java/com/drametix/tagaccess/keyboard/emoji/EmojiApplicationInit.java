/*
 * Initializes the EmojiCompat singleton with the bundled emoji font, so init must run before any
 * emoji is rendered.
 */
package com.drametix.tagaccess.keyboard.emoji;

import android.content.Context;

import androidx.emoji.bundled.BundledEmojiCompatConfig;
import androidx.emoji.text.EmojiCompat;

public class EmojiApplicationInit {
    public static void init(Context context) {
        EmojiCompat.Config config = new BundledEmojiCompatConfig(context);
        EmojiCompat.init(config);
    }
}
