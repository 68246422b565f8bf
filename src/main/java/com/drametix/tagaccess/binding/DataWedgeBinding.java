/*
 * Inflates or wraps a ConstraintLayout-rooted layout and resolves a BottomNavigationView, an
 * ImageButton and a LinearLayout into public fields. inflate creates the tree and passes its root
 * to bind. bind checks bottom_nav_data_wedge, btn_scan and layout_data in that order and throws a
 * NullPointerException naming the first one absent.
 */
package com.drametix.tagaccess.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.drametix.tagaccess.R;

public final class DataWedgeBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavView;

  @NonNull
  public final ImageButton btnScan;

  @NonNull
  public final LinearLayout layoutData;

  private DataWedgeBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView bottomNavView, @NonNull ImageButton btnScan,
      @NonNull LinearLayout layoutData) {
    this.rootView = rootView;
    this.bottomNavView = bottomNavView;
    this.btnScan = btnScan;
    this.layoutData = layoutData;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DataWedgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout root, not parent; with attachToParent
    // true the root is added to parent afterwards, which then must not be null.
    View root = inflater.inflate(R.layout.fragment_data_wedge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DataWedgeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If this and btn_scan were both missing, only bottom_nav_data_wedge would be named, since
      // the first failed lookup ends the search.
      id = R.id.bottom_nav_data_wedge;
      BottomNavigationView bottomNavView = (BottomNavigationView) rootView.findViewById(id);
      if (bottomNavView == null) {
        break missingId;
      }

      id = R.id.btn_scan;
      ImageButton btnScan = (ImageButton) rootView.findViewById(id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.layout_data;
      LinearLayout layoutData = (LinearLayout) rootView.findViewById(id);
      if (layoutData == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new DataWedgeBinding((ConstraintLayout) rootView, bottomNavView, btnScan, layoutData);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
