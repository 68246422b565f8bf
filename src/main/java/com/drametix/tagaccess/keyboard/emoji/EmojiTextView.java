/*
 * A text view that hands its text handling to emoji2's EmojiTextViewHelper, so emoji are processed
 * by EmojiCompat once it has been initialised. The constructors chain into the three-argument one,
 * which installs the helper's transformation method.
 */
package com.drametix.tagaccess.keyboard.emoji;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.emoji2.viewsintegration.EmojiTextViewHelper;

public class EmojiTextView extends AppCompatTextView {

    private EmojiTextViewHelper helper;

    public EmojiTextView(Context context) {
        this(context, null);
    }

    public EmojiTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public EmojiTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        getEmojiTextViewHelper().updateTransformationMethod();
    }

    /**
     * Created on demand because the superclass constructor may call the overridden setters before
     * this class's fields are assigned.
     */
    private EmojiTextViewHelper getEmojiTextViewHelper() {
        if (this.helper == null) {
            // false: with no emoji font provider EmojiCompat stays uninitialised and the platform's fonts draw the text.
            this.helper = new EmojiTextViewHelper(this, false);
        }
        return this.helper;
    }

    @Override
    public void setAllCaps(boolean z) {
        super.setAllCaps(z);
        getEmojiTextViewHelper().setAllCaps(z);
    }

    @Override
    public void setFilters(InputFilter[] inputFilterArr) {
        // The helper returns the given filters with its emoji input filter added.
        super.setFilters(getEmojiTextViewHelper().getFilters(inputFilterArr));
    }
}
