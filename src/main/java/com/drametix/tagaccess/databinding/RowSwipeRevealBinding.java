/*
 * Binds the row_swipe_reveal layout, whose root is a SwipeRevealLayout with a delete button, a
 * container, an icon, a title, a summary, a switch and a widget frame. inflate creates the view
 * and hands it to bind, which resolves the seven children in a fixed order and passes them with
 * the root to the private constructor. Callers then reach each part of the swipeable row through
 * typed fields.
 */
package com.drametix.tagaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.ui.editing.SwipeRevealLayout;

public final class RowSwipeRevealBinding implements ViewBinding {
    public final MaterialButton btnDelete;
    public final LinearLayout itemContainer;
    public final ImageView itemIcon;
    public final TextView itemSummary;
    public final Switch itemSwitch;
    public final TextView itemTitle;
    private final SwipeRevealLayout rootView;
    /**
     * Holds the same object as rootView, because bind passes the root view for both.
     */
    public final SwipeRevealLayout swipeLayout;
    public final LinearLayout widgetFrame;

    private RowSwipeRevealBinding(SwipeRevealLayout swipeRevealLayout, MaterialButton materialButton, LinearLayout linearLayout, ImageView imageView, TextView textView, Switch switchView, TextView textView2, SwipeRevealLayout swipeRevealLayout2, LinearLayout linearLayout2) {
        this.rootView = swipeRevealLayout;
        this.btnDelete = materialButton;
        this.itemContainer = linearLayout;
        this.itemIcon = imageView;
        this.itemSummary = textView;
        this.itemSwitch = switchView;
        this.itemTitle = textView2;
        this.swipeLayout = swipeRevealLayout2;
        this.widgetFrame = linearLayout2;
    }

    public static RowSwipeRevealBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, (ViewGroup) null, false);
    }

    public static RowSwipeRevealBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // The parent supplies layout params here while attachToRoot stays false. A true
        // attachToParent then adds the view itself and needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.row_swipe_reveal, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static RowSwipeRevealBinding bind(View view) {
        // Lookups run as btn_delete, item_container, item_icon, item_summary, item_switch,
        // item_title, widget_frame, and id is updated before each. The exception therefore names
        // the first absent view: if the icon is missing, later views are never searched and the
        // message names item_icon.
        int id = R.id.btn_delete;
        MaterialButton materialButton = (MaterialButton) view.findViewById(R.id.btn_delete);
        if (materialButton != null) {
            id = R.id.item_container;
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.item_container);
            if (linearLayout != null) {
                id = R.id.item_icon;
                ImageView imageView = (ImageView) view.findViewById(R.id.item_icon);
                if (imageView != null) {
                    id = R.id.item_summary;
                    TextView textView = (TextView) view.findViewById(R.id.item_summary);
                    if (textView != null) {
                        id = R.id.item_switch;
                        Switch switchView = (Switch) view.findViewById(R.id.item_switch);
                        if (switchView != null) {
                            id = R.id.item_title;
                            TextView textView2 = (TextView) view.findViewById(R.id.item_title);
                            if (textView2 != null) {
                                // This cast runs before widget_frame is checked. A root that is
                                // not a SwipeRevealLayout throws ClassCastException here rather
                                // than the missing-view exception.
                                SwipeRevealLayout swipeRevealLayout = (SwipeRevealLayout) view;
                                // widget_frame uses the platform's android.R.id rather than this
                                // app's resources, so the layout must give that child the
                                // framework ID.
                                id = android.R.id.widget_frame;
                                LinearLayout linearLayout2 = (LinearLayout) view.findViewById(android.R.id.widget_frame);
                                if (linearLayout2 != null) {
                                    return new RowSwipeRevealBinding((SwipeRevealLayout) view, materialButton, linearLayout, imageView, textView, switchView, textView2, swipeRevealLayout, linearLayout2);
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the integer ID into its full resource name for the message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override // androidx.viewbinding.ViewBinding
    public SwipeRevealLayout getRoot() {
        return this.rootView;
    }
}
