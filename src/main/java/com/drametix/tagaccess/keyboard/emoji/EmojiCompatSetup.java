package com.drametix.tagaccess.keyboard.emoji;

import a.k.b.a_2;

import android.content.Context;

public class EmojiCompatSetup {
    public static void init(Context context) {
        // Keeps no state; each call builds a new object from the given context.
        a.k.c.a_2.f(new a_2(context));
    }
}
