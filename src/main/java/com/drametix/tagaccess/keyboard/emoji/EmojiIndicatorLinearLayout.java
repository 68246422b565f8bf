/*
 * Shows a horizontal row of page dots, one image per page. The dot at the selected index uses the
 * selected drawable and every other dot uses the unselected one. Both setters store their value
 * and then rebuild all children, so they can be called in either order. A selection made before
 * the count is set is kept and shown once the dots exist.
 */
package com.drametix.tagaccess.keyboard.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import com.drametix.tagaccess.R;
import com.drametix.tagaccess.util.DimensionUtils;

public class EmojiIndicatorLinearLayout extends LinearLayout {
    private final Context context;
    private int maxCount;
    /**
     * Zero-based position of the highlighted dot; starts on the first page.
     */
    private int selectedIndex = 0;

    public EmojiIndicatorLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        this.init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
    }

    private void refreshIndicators() {
        // Old dots are removed first, so a smaller count leaves no stale images behind.
        removeAllViews();
        for (int i = 0; i < maxCount; i++) {
            ImageView img = new ImageView(context);

            // 2dp of padding on the left and right gives 4dp between neighbouring dots.
            int margin = DimensionUtils.dpToPx(this.getContext(), 2.0f);
            img.setPadding(margin, 0, margin, 0);

            Drawable selected = null;
            if (i == selectedIndex) {
                selected = ResourcesCompat.getDrawable(
                        context.getResources(),
                        R.drawable.emoji_selected,
                        context.getTheme());
            } else {
                selected = ResourcesCompat.getDrawable(
                        context.getResources(),
                        R.drawable.emoji_unselected,
                        context.getTheme());
            }
            img.setImageDrawable(selected);
            addView(img);
        }
    }

    // Selected Emoji Index point
    public void setChoose(int index) {
        // Negative indexes are pulled up to 0.
        if (index < 0) index = 0;
        else if (index > maxCount) index = maxCount;

        selectedIndex = index;
        refreshIndicators();
    }


    public void setMaxCount(int count) {
        this.maxCount = count;
        refreshIndicators();
    }

}
