package com.drametix.tagaccess.keyboard.emoji;

import android.content.Context;

import androidx.emoji2.text.EmojiCompat;

public class EmojiCompatSetup {
    public static void init(Context context) {
        // emoji2's default config: the system's emoji font provider, nothing is downloaded.
        EmojiCompat.init(context);
    }
}
