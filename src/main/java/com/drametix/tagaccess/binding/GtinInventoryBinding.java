/*
 * Inflates or wraps the fragment_gtin_inventory layout and exposes its bottom navigation bar,
 * filter field, action icon, tag RecyclerView, count and header texts and two LinearLayouts as
 * non-null fields, with the root ConstraintLayout available through getRoot. inflate builds the
 * view without attaching it, optionally adds it to the parent, then calls bind. bind resolves each
 * child in a fixed order and throws at the first one that is absent.
 */
package com.drametix.tagaccess.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.drametix.tagaccess.R;

/**
 * Instances come only from bind through the private constructor, so every public field refers to a
 * view that was found.
 */
public final class GtinInventoryBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound from the ID bottom_nav_gtin_inventory, so an error about this field names that ID, not
   * bottomNav.
   */
  @NonNull
  public final BottomNavigationView bottomNav;

  /**
   * Bound from edit_gtin_filter_string; the field name drops the edit prefix.
   */
  @NonNull
  public final EditText gtinFilterString;

  @NonNull
  public final ImageView gtinInventoryAction;

  @NonNull
  public final TextView gtinInventoryActionTime;

  /**
   * Bound from the mixed-case ID gtin_tagListView.
   */
  @NonNull
  public final RecyclerView gtinTagListView;

  @NonNull
  public final TextView gtinTotalCount;

  @NonNull
  public final TextView headerEpcDetail;

  @NonNull
  public final TextView headerGtin;

  @NonNull
  public final TextView headerGtinDetail;

  @NonNull
  public final TextView headerSerialCount;

  @NonNull
  public final TextView headerSerialDetail;

  @NonNull
  public final LinearLayout layoutGtinInventoryAction;

  /**
   * Bound from an ID that is itself named linearLayout, so it is reported under that name.
   */
  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final TextView serialTotalCount;

  @NonNull
  public final TextView showDetail;

  @NonNull
  public final TextView txtGtinFilterType;

  @NonNull
  public final TextView txtGtinInventoryProfile;

  /**
   * Parameters follow the order of the lookups in bind. Most are TextView, so a swapped argument
   * would compile but would attach the wrong text view to a field.
   */
  private GtinInventoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView bottomNav, @NonNull EditText gtinFilterString,
      @NonNull ImageView gtinInventoryAction, @NonNull TextView gtinInventoryActionTime,
      @NonNull RecyclerView gtinTagListView, @NonNull TextView gtinTotalCount,
      @NonNull TextView headerEpcDetail, @NonNull TextView headerGtin,
      @NonNull TextView headerGtinDetail, @NonNull TextView headerSerialCount,
      @NonNull TextView headerSerialDetail, @NonNull LinearLayout layoutGtinInventoryAction,
      @NonNull LinearLayout linearLayout, @NonNull TextView serialTotalCount,
      @NonNull TextView showDetail, @NonNull TextView txtGtinFilterType,
      @NonNull TextView txtGtinInventoryProfile) {
    this.rootView = rootView;
    this.bottomNav = bottomNav;
    this.gtinFilterString = gtinFilterString;
    this.gtinInventoryAction = gtinInventoryAction;
    this.gtinInventoryActionTime = gtinInventoryActionTime;
    this.gtinTagListView = gtinTagListView;
    this.gtinTotalCount = gtinTotalCount;
    this.headerEpcDetail = headerEpcDetail;
    this.headerGtin = headerGtin;
    this.headerGtinDetail = headerGtinDetail;
    this.headerSerialCount = headerSerialCount;
    this.headerSerialDetail = headerSerialDetail;
    this.layoutGtinInventoryAction = layoutGtinInventoryAction;
    this.linearLayout = linearLayout;
    this.serialTotalCount = serialTotalCount;
    this.showDetail = showDetail;
    this.txtGtinFilterType = txtGtinFilterType;
    this.txtGtinInventoryProfile = txtGtinInventoryProfile;
  }

  /**
   * Returns the ConstraintLayout given to bind.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GtinInventoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only supplies layout params here.
    View root = inflater.inflate(R.layout.fragment_gtin_inventory, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GtinInventoryBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its resource name.
    int id;
    // id keeps the last ID tried. If both gtin_total_count and serial_total_count are absent, only
    // gtin_total_count is reported, because it is checked first.
    missingId: {
      id = R.id.bottom_nav_gtin_inventory;
      // A view with this ID but of a different type throws ClassCastException at this assignment
      // instead of reaching the null check.
      BottomNavigationView bottomNav = rootView.findViewById(id);
      if (bottomNav == null) {
        break missingId;
      }

      id = R.id.edit_gtin_filter_string;
      EditText gtinFilterString = rootView.findViewById(id);
      if (gtinFilterString == null) {
        break missingId;
      }

      id = R.id.gtin_inventory_action;
      ImageView gtinInventoryAction = rootView.findViewById(id);
      if (gtinInventoryAction == null) {
        break missingId;
      }

      id = R.id.gtin_inventory_action_time;
      TextView gtinInventoryActionTime = rootView.findViewById(id);
      if (gtinInventoryActionTime == null) {
        break missingId;
      }

      id = R.id.gtin_tagListView;
      // The list must be a RecyclerView; a plain ListView under this ID would fail at this
      // assignment.
      RecyclerView gtinTagListView = rootView.findViewById(id);
      if (gtinTagListView == null) {
        break missingId;
      }

      id = R.id.gtin_total_count;
      TextView gtinTotalCount = rootView.findViewById(id);
      if (gtinTotalCount == null) {
        break missingId;
      }

      id = R.id.header_epc_detail;
      TextView headerEpcDetail = rootView.findViewById(id);
      if (headerEpcDetail == null) {
        break missingId;
      }

      id = R.id.header_gtin;
      TextView headerGtin = rootView.findViewById(id);
      if (headerGtin == null) {
        break missingId;
      }

      id = R.id.header_gtin_detail;
      TextView headerGtinDetail = rootView.findViewById(id);
      if (headerGtinDetail == null) {
        break missingId;
      }

      id = R.id.header_serial_count;
      TextView headerSerialCount = rootView.findViewById(id);
      if (headerSerialCount == null) {
        break missingId;
      }

      id = R.id.header_serial_detail;
      TextView headerSerialDetail = rootView.findViewById(id);
      if (headerSerialDetail == null) {
        break missingId;
      }

      id = R.id.layout_gtin_inventory_action;
      LinearLayout layoutGtinInventoryAction = rootView.findViewById(id);
      if (layoutGtinInventoryAction == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = rootView.findViewById(id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.serial_total_count;
      TextView serialTotalCount = rootView.findViewById(id);
      if (serialTotalCount == null) {
        break missingId;
      }

      id = R.id.show_detail;
      TextView showDetail = rootView.findViewById(id);
      if (showDetail == null) {
        break missingId;
      }

      id = R.id.txt_gtin_filter_type;
      TextView txtGtinFilterType = rootView.findViewById(id);
      if (txtGtinFilterType == null) {
        break missingId;
      }

      // This is the last lookup; passing it means all 17 children were found.
      id = R.id.txt_gtin_inventory_profile;
      TextView txtGtinInventoryProfile = rootView.findViewById(id);
      if (txtGtinInventoryProfile == null) {
        break missingId;
      }

      // Casting requires the layout's root to be a ConstraintLayout.
      return new GtinInventoryBinding((ConstraintLayout) rootView, bottomNav, gtinFilterString,
          gtinInventoryAction, gtinInventoryActionTime, gtinTagListView, gtinTotalCount,
          headerEpcDetail, headerGtin, headerGtinDetail, headerSerialCount, headerSerialDetail,
          layoutGtinInventoryAction, linearLayout, serialTotalCount, showDetail, txtGtinFilterType,
          txtGtinInventoryProfile);
    }
    // The resource name has the package:id/entry form, for example ending in id/show_detail when
    // that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
