/*
 * Inflates or binds the fragment_inventory layout, a ConstraintLayout root, into a holder of
 * public final view references for the summary figures, list headers, tag list, action control and
 * bottom navigation. inflate builds the tree and passes it to bind, which resolves sixteen ids in
 * a fixed order and throws a NullPointerException naming the first missing one. A successful bind
 * yields a holder whose fields are all non-null; it sets no text, adapter or listener itself.
 */
package com.drametix.tagaccess.binding;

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

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.drametix.tagaccess.R;

public final class InventoryBinding {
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

  /**
   * Named layoutSummary but resolved from R.id.linearLayout, so a missing-view message for this
   * field names linearLayout.
   */
  @NonNull
  public final LinearLayout layoutSummary;

  @NonNull
  public final TextView maxReadRate;

  @NonNull
  public final TextView minReadRate;

  /**
   * Only the RecyclerView itself is located; this class sets no adapter or layout manager on it.
   */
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
   * Sixteen views plus the root arrive already resolved. The argument order must match the call in
   * bind: many neighbours share the type TextView, so a swap would still compile.
   */
  private InventoryBinding(@NonNull ConstraintLayout rootView, @NonNull TextView actionTime,
      @NonNull TextView avgReadRate, @NonNull BottomNavigationView bottomNavInventory,
      @NonNull TextView headerCount, @NonNull TextView headerEpc, @NonNull TextView headerRssi,
      @NonNull ImageView inventoryAction, @NonNull LinearLayout layoutInventoryAction,
      @NonNull LinearLayout layoutSummary, @NonNull TextView maxReadRate,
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
    this.layoutSummary = layoutSummary;
    this.maxReadRate = maxReadRate;
    this.minReadRate = minReadRate;
    this.tagListView = tagListView;
    this.temperature = temperature;
    this.totalTags = totalTags;
    this.txtInventoryProfile = txtInventoryProfile;
    this.uniqueTags = uniqueTags;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The inflater sees parent only for layout params. Attaching is done by addView, and parent must
   * be non-null when attachToParent is true.
   */
  @NonNull
  public static InventoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_inventory, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If a view is missing, the exception comes after addView, so an attached root stays in
    // parent.
    return bind(root);
  }

  @NonNull
  public static InventoryBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // The labeled block lets every check share one error path; id always holds the id of the
    // latest lookup, which is the failing one when a break occurs.
    missingId: {
      id = R.id.action_time;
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
      LinearLayout layoutSummary = rootView.findViewById(id);
      if (layoutSummary == null) {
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

      // This id is tagListView in camel case, unlike the snake_case ids around it, and the error
      // message would show it exactly that way.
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

      // Reached only when all sixteen lookups passed. The ConstraintLayout cast comes last, so a
      // wrongly typed root throws ClassCastException instead.
      return new InventoryBinding((ConstraintLayout) rootView, actionTime, avgReadRate,
          bottomNavInventory, headerCount, headerEpc, headerRssi, inventoryAction,
          layoutInventoryAction, layoutSummary, maxReadRate, minReadRate, tagListView, temperature,
          totalTags, txtInventoryProfile, uniqueTags);
    }
    // For the layoutSummary field, the reported name ends in id/linearLayout, since the resource
    // name is taken from id, not from the field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
