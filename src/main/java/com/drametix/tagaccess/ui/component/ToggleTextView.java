/*
 * A compound view that pairs a label with a ToggleButton and fills both from XML attributes. The
 * attributes are read and recycled before the layout is inflated and bound. Callers reach the
 * button through getToggleButton to read or watch its checked state.
 */
package com.drametix.tagaccess.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.drametix.tagaccess.R;
import com.drametix.tagaccess.binding.ToggleItemBinding;

public class ToggleTextView extends LinearLayout {

    private ToggleItemBinding binding;
    private String label = "";
    private String textOn = "";
    private String textOff = "";

    public ToggleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Indices follow R.styleable.ToggleTextView: 0 label, 1 textOff, 2 textOn. Reordering that
        // array mixes them up.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToggleTextView);

        readAttributes(a);
        inflateLayout(context);
    }

    private void readAttributes(TypedArray a) {
        // An unset attribute yields null, replacing the "" default.
        label = a.getString(0);

        textOn = a.getString(2);
        textOff = a.getString(1);
        a.recycle();
    }

    private void inflateLayout(Context context) {
        ToggleTextView.inflate(context, R.layout.component_toggle_text_view, this);

        binding = ToggleItemBinding.bind(this);

        binding.toggleTitle.setText(label);
        // The button shows textOn when it is checked and textOff when it is not.
        binding.toggleView.setTextOn(textOn);
        binding.toggleView.setTextOff(textOff);
    }

    /**
     * Only the button is exposed, so the label cannot be changed after construction.
     */
    public ToggleButton getToggleButton() {
        return binding.toggleView;
    }
}
