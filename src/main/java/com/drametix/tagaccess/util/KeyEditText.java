/*
 * An AppCompat edit text that changes how the soft keyboard deletes and can strip a tag that ends
 * at the cursor. Its input connection wraps the default one and turns each one-character backspace
 * into DEL key down and up events. Other deletes pass through unchanged. deleteTagsMatching works
 * on the current text and cursor and runs on its own.
 */
package com.drametix.tagaccess.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

import org.tinylog.Logger;

public class KeyEditText extends AppCompatEditText {

    public KeyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private class BackspaceInputConnection extends InputConnectionWrapper {

        public BackspaceInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {

            // A single-character backspace from the soft keyboard is turned into DEL key events
            if (beforeLength == 1 && afterLength == 0) {
                // Returns true only if both events were accepted; if the down event fails, &&
                // skips the up event.
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        return new BackspaceInputConnection(super.onCreateInputConnection(editorInfo), true);
    }

    // If the text just before the cursor ends with one of the given tags, removes it except for its leading '<'
    public void deleteTagsMatching(String[] tags) {
        try {
            int selectPosition = getSelectionStart();
            // A cursor at 0 makes charAt(-1) below throw; the catch logs it and deletes nothing.
            String clearText = getText().toString().substring(0, selectPosition);

            char tagsEndChar = '>';
            if (clearText.charAt(selectPosition - 1) == tagsEndChar) {
                char tagStartChar = '<';
                // Scans back for the nearest '<'. For example, with text "a<b>" and cursor 4, it
                // is found at 1 and temp is "<b>".
                for (int start = selectPosition - 2; start >= 0; start--) {
                    if (clearText.charAt(start) == tagStartChar) {
                        String temp = clearText.substring(start, selectPosition);
                        for (String tag : tags) {
                            if (temp.equals(tag)) {
                                // Removes everything after the '<', so "a<b>" becomes "a<".
                                getText().delete(start + 1, selectPosition);
                            }
                        }
                        // Only the nearest '<' is tried, whether or not a tag matched.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is only logged; it is not thrown to the caller.
            Logger.error(e.getMessage());
        }
    }
}
