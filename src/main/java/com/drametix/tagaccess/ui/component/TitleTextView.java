/*
 * A compound view that inflates a title and subtitle layout into itself and fills both lines from
 * XML attributes. The constructor reads the attributes before inflating, so the strings are ready
 * when the bound views are set. Callers reach only the subtitle, through getTextView.
 */
package com.drametix.tagaccess.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drametix.tagaccess.R;
import com.drametix.tagaccess.binding.TitleSubtitleBinding;

public class TitleTextView extends LinearLayout {

    private TitleSubtitleBinding binding;
    private String title = "";
    private String text = "";

    public TitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Indices below follow R.styleable.TitleTextView; reordering that array swaps title and
        // text.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleTextView);

        readAttributes(a);
        inflateLayout(context);
    }

    private void readAttributes(TypedArray a) {
        // getString returns null for an unset attribute, which replaces the "" default.
        title = a.getString(1);
        text = a.getString(0);
        // The TypedArray is released here and must not be read after this point.
        a.recycle();
    }

    private void inflateLayout(Context context) {
        TitleTextView.inflate(context, R.layout.component_title_text_view, this);

        // Binding works on this view because the layout was inflated with this view as its parent.
        binding = TitleSubtitleBinding.bind(this);

        binding.txtTitle.setText(title);
        binding.txtSubtitle.setText(text);
    }

    public TextView getTextView() {
        return binding.txtSubtitle;
    }
}
