/*
 * An edit text whose soft-keyboard input connection is wrapped so that a single-character
 * backspace arrives as DEL key events rather than as a text deletion, and which can strip the
 * inside of a tag that ends at the cursor. onCreateInputConnection passes the framework's
 * connection into the inner wrapper. removeMatchingTags reads the current text and selection and
 * edits the Editable directly. The two parts share nothing but the view's text.
 */
package com.drametix.tagaccess.ui.component;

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

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The wrapper is mutable, so its target connection could later be replaced.
        return new DeleteKeyInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    // If the text before the cursor ends with one of the given tags, removes the tag's content after its '<'.
    public void removeMatchingTags(String[] matchingTags) {
        try {
            int endTagPosition = this.getSelectionStart();
            String temp = this.getText().toString();

            // With the cursor at 0, left is empty and charAt(-1) below throws; the catch only logs
            // it.
            String left = temp.substring(0, endTagPosition);
            int rightIndex = left.length() - 1;
            int leftIndex = rightIndex - 1;

            if (left.charAt(rightIndex) == '>') {
                // Scans back to the nearest '<'. With "a<b>" and the cursor at 4, it finds '<' at
                // 1 and tag is "<b>", so the entries in matchingTags must include both brackets.
                for (int j = leftIndex; j >= 0; j--) {
                    if (left.charAt(j) == '<') {
                        int startTagPosition = j;
                        String tag = left.substring(startTagPosition, endTagPosition);

                        for (String match : matchingTags) {
                            if (tag.equals(match)) {
                                // For "<b>" this deletes indices 2 to 4, leaving "a<" before the
                                // cursor. The comparison is exact and case-sensitive.
                                this.getText().delete(startTagPosition + 1, endTagPosition);
                            }
                        }
                        // Only the nearest tag is checked, whether or not it matched.
                        return;
                    }
                }
            }

        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    private class DeleteKeyInputConnection extends InputConnectionWrapper {
        public DeleteKeyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        // A single backspace from the soft keyboard is turned into DEL key events.
        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            if (beforeLength == 1 && afterLength == 0) {
                // The up event is sent only if the down event succeeded, and true is returned only
                // when both succeed.
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            return super.sendKeyEvent(event);
        }
    }
}
