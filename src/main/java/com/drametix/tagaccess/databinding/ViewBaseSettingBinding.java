/*
 * Binds the view_base_setting layout, exposing a LinearLayout and two text views, named for an
 * active profile and an assistant, as fields. inflate builds the view and calls bind, which
 * resolves the three children in order and passes them with the root to the private constructor.
 */
package com.drametix.tagaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.drametix.tagaccess.R;

public final class ViewBaseSettingBinding implements ViewBinding {
    public final LinearLayout actionActiveProfile;
    public final TextView activeProfile;
    public final TextView assistant;
    private final LinearLayout rootView;

    private ViewBaseSettingBinding(LinearLayout linearLayout, LinearLayout linearLayout2, TextView textView, TextView textView2) {
        this.rootView = linearLayout;
        this.actionActiveProfile = linearLayout2;
        this.activeProfile = textView;
        this.assistant = textView2;
    }

    public static ViewBaseSettingBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, (ViewGroup) null, false);
    }

    public static ViewBaseSettingBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Passing the parent with attachToRoot false gives the view that parent's layout params.
        // Only a true attachToParent adds it, which then requires a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.view_base_setting, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static ViewBaseSettingBinding bind(View view) {
        // id always names the lookup in progress. If action_active_profile is missing, the other
        // two are never searched and the exception names action_active_profile.
        int id = R.id.action_active_profile;
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.action_active_profile);
        if (linearLayout != null) {
            id = R.id.active_profile;
            TextView textView = (TextView) view.findViewById(R.id.active_profile);
            if (textView != null) {
                id = R.id.assistant;
                TextView textView2 = (TextView) view.findViewById(R.id.assistant);
                if (textView2 != null) {
                    // The root must itself be a LinearLayout. actionActiveProfile is whatever view
                    // carries that ID, found by searching the root and its descendants.
                    return new ViewBaseSettingBinding((LinearLayout) view, linearLayout, textView, textView2);
                }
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
