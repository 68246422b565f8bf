package com.drametix.tagaccess.keyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethod;

import com.drametix.tagaccess.config2.OutputMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoftKeyboardTest {

    /** The focused field: keeps what is committed to it. */
    private static class Field extends InputConnectionWrapper {
        final StringBuilder text = new StringBuilder();

        Field() {
            super(null, false);
        }

        @Override
        public boolean commitText(CharSequence s, int newCursorPosition) {
            text.append(s);
            return true;
        }
    }

    @Test
    public void typesTheWedgeTextIntoTheFocusedField() {
        SoftKeyboard ime = Robolectric.buildService(SoftKeyboard.class).create().get();
        Field field = new Field();
        ((InputMethod) ime.onCreateInputMethodInterface()).bindInput(new InputBinding(field, null, 0, 0));

        ime.sendBroadcast(new Intent("drametix.service.keyboard.input").setPackage(ime.getPackageName())
                .putExtra("data", "3034F8A1")
                .putExtra("outputMethod", OutputMode.KeyEmulator.toString())
                .putExtra("number", 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("3034F8A1", field.text.toString());
    }
}
