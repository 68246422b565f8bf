/*
 * Holds the bottom navigation view, image button and linear layout of the fragment_data_wedge
 * layout under a ConstraintLayout root. inflate builds the layout and passes its root to bind.
 * bind finds the three views by id in a fixed order and constructs the binding only if all are
 * present; otherwise it throws a NullPointerException naming the first missing id.
 */
package com.drametix.tagaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.drametix.tagaccess.R;

public final class FragmentDataWedgeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavDataWedge;

  @NonNull
  public final ImageButton btnScan;

  @NonNull
  public final LinearLayout layoutData;

  private FragmentDataWedgeBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView bottomNavDataWedge, @NonNull ImageButton btnScan,
      @NonNull LinearLayout layoutData) {
    this.rootView = rootView;
    this.bottomNavDataWedge = bottomNavDataWedge;
    this.btnScan = btnScan;
    this.layoutData = layoutData;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDataWedgeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout params on the layout root are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDataWedgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so bind gets the inflated root; when attachToParent
    // is true the root is added to the parent below, which must then be non-null.
    View root = inflater.inflate(R.layout.fragment_data_wedge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDataWedgeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups stop at the first null: with bottom_nav_data_wedge present and btn_scan absent, id
    // is R.id.btn_scan at the break and layout_data is never checked.
    missingId: {
      id = R.id.bottom_nav_data_wedge;
      BottomNavigationView bottomNavDataWedge = rootView.findViewById(id);
      if (bottomNavDataWedge == null) {
        break missingId;
      }

      id = R.id.btn_scan;
      ImageButton btnScan = rootView.findViewById(id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.layout_data;
      LinearLayout layoutData = rootView.findViewById(id);
      if (layoutData == null) {
        break missingId;
      }

      return new FragmentDataWedgeBinding((ConstraintLayout) rootView, bottomNavDataWedge, btnScan,
          layoutData);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
