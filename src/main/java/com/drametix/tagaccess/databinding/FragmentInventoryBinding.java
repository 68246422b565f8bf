/*
 * Keeps typed references to the views of the fragment_inventory layout, whose root is a
 * ConstraintLayout, including a RecyclerView, a Material BottomNavigationView, and text and image
 * views. The inflate methods inflate that layout and pass its root to bind. bind resolves all
 * sixteen required children by ID in a fixed order and throws a NullPointerException naming the
 * first absent one. Once built, an instance's references are final and tied to that one view tree.
 */
package com.drametix.tagaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.drametix.tagaccess.R;

/**
 * Each public field's name follows its view ID with underscores turned into camel case, such as
 * max_read_rate to maxReadRate; IDs already in camel case, like tagListView and linearLayout, keep
 * their spelling.
 */
public final class FragmentInventoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView actionTime;

  @NonNull
  public final TextView avgReadRate;

  @NonNull
  public final BottomNavigationView bottomNavInventory;

  @NonNull
  public final TextView headerCount;

  @NonNull
  public final TextView headerEpc;

  @NonNull
  public final TextView headerRssi;

  @NonNull
  public final ImageView inventoryAction;

  @NonNull
  public final LinearLayout layoutInventoryAction;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final TextView maxReadRate;

  @NonNull
  public final TextView minReadRate;

  @NonNull
  public final RecyclerView tagListView;

  @NonNull
  public final TextView temperature;

  @NonNull
  public final TextView totalTags;

  @NonNull
  public final TextView txtInventoryProfile;

  @NonNull
  public final TextView uniqueTags;

  /**
   * Private; bind is the single place that checks the sixteen views and calls it.
   */
  private FragmentInventoryBinding(@NonNull ConstraintLayout rootView, @NonNull TextView actionTime,
      @NonNull TextView avgReadRate, @NonNull BottomNavigationView bottomNavInventory,
      @NonNull TextView headerCount, @NonNull TextView headerEpc, @NonNull TextView headerRssi,
      @NonNull ImageView inventoryAction, @NonNull LinearLayout layoutInventoryAction,
      @NonNull LinearLayout linearLayout, @NonNull TextView maxReadRate,
      @NonNull TextView minReadRate, @NonNull RecyclerView tagListView,
      @NonNull TextView temperature, @NonNull TextView totalTags,
      @NonNull TextView txtInventoryProfile, @NonNull TextView uniqueTags) {
    this.rootView = rootView;
    this.actionTime = actionTime;
    this.avgReadRate = avgReadRate;
    this.bottomNavInventory = bottomNavInventory;
    this.headerCount = headerCount;
    this.headerEpc = headerEpc;
    this.headerRssi = headerRssi;
    this.inventoryAction = inventoryAction;
    this.layoutInventoryAction = layoutInventoryAction;
    this.linearLayout = linearLayout;
    this.maxReadRate = maxReadRate;
    this.minReadRate = minReadRate;
    this.tagListView = tagListView;
    this.temperature = temperature;
    this.totalTags = totalTags;
    this.txtInventoryProfile = txtInventoryProfile;
    this.uniqueTags = uniqueTags;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInventoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root's XML layout parameters are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInventoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is passed as false so inflate returns this layout's ConstraintLayout root, which bind
    // expects, rather than the parent; the parent only shapes the root's layout parameters.
    View root = inflater.inflate(R.layout.fragment_inventory, parent, false);
    // A true attachToParent with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInventoryBinding bind(@NonNull View rootView) {
    // Declared before the labeled block so its last value survives a break and names the view that
    // was not found.
    int id;
    // Leaving this block by break skips the return and reaches the exception; the lookups stop at
    // the first miss, so only one missing ID is reported per call.
    missingId: {
      id = R.id.action_time;
      // findViewById searches rootView and everything under it, the root included.
      TextView actionTime = rootView.findViewById(id);
      if (actionTime == null) {
        break missingId;
      }

      id = R.id.avg_read_rate;
      TextView avgReadRate = rootView.findViewById(id);
      if (avgReadRate == null) {
        break missingId;
      }

      id = R.id.bottom_nav_inventory;
      BottomNavigationView bottomNavInventory = rootView.findViewById(id);
      if (bottomNavInventory == null) {
        break missingId;
      }

      id = R.id.header_count;
      TextView headerCount = rootView.findViewById(id);
      if (headerCount == null) {
        break missingId;
      }

      id = R.id.header_epc;
      TextView headerEpc = rootView.findViewById(id);
      if (headerEpc == null) {
        break missingId;
      }

      id = R.id.header_rssi;
      TextView headerRssi = rootView.findViewById(id);
      if (headerRssi == null) {
        break missingId;
      }

      id = R.id.inventory_action;
      ImageView inventoryAction = rootView.findViewById(id);
      if (inventoryAction == null) {
        break missingId;
      }

      id = R.id.layout_inventory_action;
      LinearLayout layoutInventoryAction = rootView.findViewById(id);
      if (layoutInventoryAction == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = rootView.findViewById(id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.max_read_rate;
      TextView maxReadRate = rootView.findViewById(id);
      if (maxReadRate == null) {
        break missingId;
      }

      id = R.id.min_read_rate;
      TextView minReadRate = rootView.findViewById(id);
      if (minReadRate == null) {
        break missingId;
      }

      id = R.id.tagListView;
      RecyclerView tagListView = rootView.findViewById(id);
      if (tagListView == null) {
        break missingId;
      }

      id = R.id.temperature;
      TextView temperature = rootView.findViewById(id);
      if (temperature == null) {
        break missingId;
      }

      id = R.id.total_tags;
      TextView totalTags = rootView.findViewById(id);
      if (totalTags == null) {
        break missingId;
      }

      id = R.id.txt_inventory_profile;
      TextView txtInventoryProfile = rootView.findViewById(id);
      if (txtInventoryProfile == null) {
        break missingId;
      }

      id = R.id.unique_tags;
      TextView uniqueTags = rootView.findViewById(id);
      if (uniqueTags == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs only after all lookups succeed, so a root of another type
      // surfaces as ClassCastException here.
      return new FragmentInventoryBinding((ConstraintLayout) rootView, actionTime, avgReadRate,
          bottomNavInventory, headerCount, headerEpc, headerRssi, inventoryAction,
          layoutInventoryAction, linearLayout, maxReadRate, minReadRate, tagListView, temperature,
          totalTags, txtInventoryProfile, uniqueTags);
    }
    // Example: with bottom_nav_inventory missing, actionTime and avgReadRate are found first. The
    // third lookup then breaks with id set to R.id.bottom_nav_inventory, and the message ends with
    // a name of the form package:id/bottom_nav_inventory.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
