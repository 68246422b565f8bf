/*
 * Binds the row_tag_list layout, a LinearLayout row with three text views for count, EPC and RSSI.
 * inflate delegates to bind, which finds the three text views in order and builds the binding. The
 * root is stored twice, as rootView and as tagRow.
 */
package com.drametix.tagaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.drametix.tagaccess.R;

public final class RowTagListBinding implements ViewBinding {
    public final TextView rowCount;
    public final TextView rowEpc;
    public final TextView rowRssi;
    private final LinearLayout rootView;
    public final LinearLayout tagRow;

    private RowTagListBinding(LinearLayout linearLayout, TextView textView, TextView textView2, TextView textView3, LinearLayout linearLayout2) {
        this.rootView = linearLayout;
        this.rowCount = textView;
        this.rowEpc = textView2;
        this.rowRssi = textView3;
        this.tagRow = linearLayout2;
    }

    public static RowTagListBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, (ViewGroup) null, false);
    }

    public static RowTagListBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Giving the parent with attachToRoot false applies its layout params without adding the
        // view. When attachToParent is true, viewGroup must be non-null for the add below.
        View inflate = layoutInflater.inflate(R.layout.row_tag_list, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static RowTagListBinding bind(View view) {
        // id is set before each lookup, so the exception names the first missing view. If row_epc
        // is absent, row_rssi is never searched and the message names row_epc.
        int id = R.id.row_count;
        TextView textView = (TextView) view.findViewById(R.id.row_count);
        if (textView != null) {
            id = R.id.row_epc;
            TextView textView2 = (TextView) view.findViewById(R.id.row_epc);
            if (textView2 != null) {
                id = R.id.row_rssi;
                TextView textView3 = (TextView) view.findViewById(R.id.row_rssi);
                if (textView3 != null) {
                    // A root that is not a LinearLayout fails here with ClassCastException, even
                    // after all three children were found.
                    LinearLayout linearLayout = (LinearLayout) view;
                    return new RowTagListBinding(linearLayout, textView, textView2, textView3, linearLayout);
                }
            }
        }
        // getResourceName resolves the failed integer ID into a readable name for the message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
