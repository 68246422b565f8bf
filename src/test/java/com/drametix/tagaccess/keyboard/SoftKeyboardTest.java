/*
 * Runs the SoftKeyboard input method as a service bound to Field, an input connection that records
 * committed text and the codes of key-down events, so each test reads back what the keyboard
 * typed. The keyboard is fed through its key handler, text input, the keyboard-input broadcast
 * that MainService's wedge sends, and touches on its scan button. The scan test also starts the
 * app with the RP902 so the background wedge can read tags into the field.
 */
package com.drametix.tagaccess.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethod;

import com.drametix.stuhfl.sim.ShadowRp902BluetoothDevice;
import com.drametix.tagaccess.AppStarter;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.config2.OutputMode;
import com.drametix.tagaccess.service.MainService;

import androidx.test.platform.app.InstrumentationRegistry;

import app.reader.setting.TagOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRp902BluetoothDevice.class)
public class SoftKeyboardTest {

    /** The focused field: keeps what is committed to it. */
    public static class Field extends InputConnectionWrapper {
        /**
         * text holds the field's content; composing counts how many of its last characters are the
         * composing text that the next setComposingText replaces.
         */
        public final StringBuffer text = new StringBuffer();
        final StringBuffer keys = new StringBuffer();
        int composing;

        public Field() {
            // Calls not overridden here are passed on to this null target.
            super(null, false);
        }

        @Override
        public boolean commitText(CharSequence s, int newCursorPosition) {
            // A commit first replaces the composing text, then resets composing to 0 so the
            // committed characters stay put.
            setComposingText(s, newCursorPosition);
            composing = 0;
            return true;
        }

        /** Replaces the earlier composing text, as a commit does. */
        @Override
        public boolean setComposingText(CharSequence s, int newCursorPosition) {
            // E.g. with text ab and composing 1, setting xy gives axy and composing 2.
            text.setLength(text.length() - composing);
            text.append(s);
            composing = s.length();
            return true;
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only key-down codes are kept, each followed by a space, so one press appears once.
            if (event.getAction() == KeyEvent.ACTION_DOWN) keys.append(event.getKeyCode()).append(' ');
            return true;
        }
    }

    /** The TagAccess keyboard as the device's input method, typing into field. */
    public static SoftKeyboard keyboardOn(Field field) {
        // create runs the service's onCreate; binding an InputBinding for field makes it the
        // connection the keyboard types into.
        SoftKeyboard ime = Robolectric.buildService(SoftKeyboard.class).create().get();
        ((InputMethod) ime.onCreateInputMethodInterface()).bindInput(new InputBinding(field, null, 0, 0));
        return ime;
    }

    /** Sends text as MainService's wedge does, typed key by key, and waits until field holds as many characters. */
    private static void wedge(SoftKeyboard ime, Field field, String data) {
        // setPackage limits the broadcast to the keyboard's package, and the wait ends when field
        // holds data.length() characters, e.g. 8 for 3034F8A1.
        ime.sendBroadcast(new Intent("drametix.service.keyboard.input").setPackage(ime.getPackageName())
                .putExtra("data", data)
                .putExtra("outputMethod", OutputMode.KeyEmulator.toString())
                .putExtra("number", 0));
        AppStarter.await(() -> field.text.length() == data.length());
    }

    @Test
    public void typesTheWedgeTextIntoTheFocusedField() {
        Field field = new Field();
        SoftKeyboard ime = keyboardOn(field);

        wedge(ime, field, "3034F8A1");

        assertEquals("3034F8A1", field.text.toString());
    }

    @Test
    public void typesTheWedgeTextAfterTheKeyboardIsClosedAndShownTwice() {
        Field field = new Field();
        SoftKeyboard ime = keyboardOn(field);
        // The input view is created, then closed with the cancel key and started again twice
        // before the wedge text is sent.
        ime.onInitializeInterface();
        ime.onCreateInputView();
        for (int i = 0; i < 2; i++) {
            ime.onKey(Keyboard.KEYCODE_CANCEL, null);
            ime.onStartInputView(new EditorInfo(), false);
        }

        wedge(ime, field, "3034F8A1");

        assertEquals("3034F8A1", field.text.toString());
    }

    @Test
    public void keysTypeIntoTheFocusedField() {
        Field field = new Field();
        SoftKeyboard ime = keyboardOn(field);
        // the codes of the qwerty keys h, i, space, delete, 7, enter
        for (int code : new int[]{'h', 'i', ' ', Keyboard.KEYCODE_DELETE, '7', '\n'}) {
            // Field only records key events, so the delete key, sent as KEYCODE_DEL, removes
            // nothing from text: h, i, space and 7 give hi 7, while keys holds the delete and
            // enter codes.
            ime.onKey(code, new int[]{code});
        }

        assertEquals("hi 7", field.text.toString());
        assertEquals(KeyEvent.KEYCODE_DEL + " " + KeyEvent.KEYCODE_ENTER + " ", field.keys.toString());
    }

    @Test
    public void emojiKeyOpensThePanelWithNoEmojiFontProvider() {
        SoftKeyboard ime = keyboardOn(new Field());
        ime.onInitializeInterface();
        View keyboard = ime.onCreateInputView();
        // in a window, where the panel makes its pages of emoji
        Robolectric.setupActivity(Activity.class).setContentView(keyboard);
        ime.onKey(-102, new int[]{-102}); // the :-) key
        // Idling the main looper lets the panel build its pages before the pager's children are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, keyboard.findViewById(R.id.emojiKeyboard).getVisibility());
        assertTrue(((ViewGroup) keyboard.findViewById(R.id.viewpager_emojikeyboard)).getChildCount() > 0);
    }

    @Test
    public void emojiTypeIntoTheFocusedField() {
        Field field = new Field();
        SoftKeyboard ime = keyboardOn(field);
        // After the first two emoji the delete text removes only the second; the two later emoji,
        // each two UTF-16 characters, and the key a then follow the first one in order.
        ime.onTextInput("✂");
        ime.onTextInput("✈");
        ime.onTextInput("-1"); // the panel's delete key
        assertEquals("✂", field.text.toString());

        ime.onTextInput("😂");
        ime.onTextInput("🚀");
        ime.onKey('a', new int[]{'a'});
        assertEquals("✂😂🚀a", field.text.toString());
    }

    @Test
    public void scanButtonStartsAndStopsTheBackgroundWedge() throws Exception {
        // Registers the keyboard as the default input method in secure settings before the app
        // starts.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD, "com.drametix.tagaccess/.keyboard.SoftKeyboard");
        Field field = new Field();
        SoftKeyboard ime = keyboardOn(field);
        MainActivity activity = AppStarter.startWithRp902();
        // Stopping the activity puts the app in the background before the wait below.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        // the wedge has set up the reader's DataWedge profile
        AppStarter.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(activity.getString(R.string.finished)));
        ime.onInitializeInterface();
        View keyboard = ime.onCreateInputView();
        // Choosing the scan mode must show the scan image.
        keyboard.findViewById(R.id.radio_scan).performClick();
        View scan = keyboard.findViewById(R.id.img_scan);
        assertEquals(View.VISIBLE, scan.getVisibility());

        // A down on the scan image starts reading; the wait ends once field holds 24 hex capitals
        // in a row, as the EPCs read here do.
        scan.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        AppStarter.await(() -> field.text.toString().matches("(?s).*[0-9A-F]{24}.*"));
        scan.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        AppStarter.await(() -> MainService.reader.getReader().getState() == TagOperation.Stop);
        AppStarter.idle(300);
        // After the up, once the reader is at Stop and 300 ms more have passed, the length is
        // recorded; 500 ms later it must be unchanged, so nothing is typed after the stop.
        int typed = field.text.length();
        AppStarter.idle(500);

        assertEquals(typed, field.text.length());
    }
}
