/*
 * Wraps the row_main_item layout, exposing its image button and label as typed fields. Both
 * inflate overloads end in bind, which looks up each child and passes them with the root to the
 * private constructor.
 */
package com.drametix.tagaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.drametix.tagaccess.R;

public final class RowMainItemBinding implements ViewBinding {
    public final ImageButton btnFunction;
    public final TextView functionName;
    private final LinearLayout rootView;

    private RowMainItemBinding(LinearLayout linearLayout, ImageButton imageButton, TextView textView) {
        this.rootView = linearLayout;
        this.btnFunction = imageButton;
        this.functionName = textView;
    }

    public static RowMainItemBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, (ViewGroup) null, false);
    }

    public static RowMainItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Passing the parent with attachToRoot false gives the view the parent's layout params
        // without adding it. The add happens below only on request, so attachToParent true needs a
        // non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.row_main_item, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static RowMainItemBinding bind(View view) {
        // id tracks the lookup in progress, so a failure names the first missing view, such as
        // function_name when only the button exists.
        int id = R.id.btn_function;
        ImageButton imageButton = (ImageButton) view.findViewById(R.id.btn_function);
        if (imageButton != null) {
            id = R.id.function_name;
            TextView textView = (TextView) view.findViewById(R.id.function_name);
            if (textView != null) {
                // The given view itself must be a LinearLayout, or this cast throws
                // ClassCastException.
                return new RowMainItemBinding((LinearLayout) view, imageButton, textView);
            }
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
