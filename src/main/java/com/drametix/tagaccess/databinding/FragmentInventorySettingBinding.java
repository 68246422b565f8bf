/*
 * Keeps typed references to the fragment_inventory_setting layout: a Switch, plus a nested
 * ViewBaseSettingBinding for the base_inventory view. bind finds base_inventory and wraps it with
 * ViewBaseSettingBinding.bind, then finds inventory_beeper. It throws a NullPointerException
 * naming the first ID absent from the LinearLayout root.
 */
package com.drametix.tagaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drametix.tagaccess.R;

public final class FragmentInventorySettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the binding object built from the base_inventory view, not the view itself.
   */
  @NonNull
  public final ViewBaseSettingBinding baseInventory;

  @NonNull
  public final Switch inventoryBeeper;

  private FragmentInventorySettingBinding(@NonNull LinearLayout rootView,
      @NonNull ViewBaseSettingBinding baseInventory, @NonNull Switch inventoryBeeper) {
    this.rootView = rootView;
    this.baseInventory = baseInventory;
    this.inventoryBeeper = inventoryBeeper;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInventorySettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInventorySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_inventory_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInventorySettingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.base_inventory;
      // Found as a plain View and handed to ViewBaseSettingBinding.bind; the inventory_beeper
      // lookup runs only after that call returns.
      View baseInventory = rootView.findViewById(id);
      if (baseInventory == null) {
        break missingId;
      }
      ViewBaseSettingBinding binding_baseInventory = ViewBaseSettingBinding.bind(baseInventory);

      id = R.id.inventory_beeper;
      Switch inventoryBeeper = rootView.findViewById(id);
      if (inventoryBeeper == null) {
        break missingId;
      }

      // The LinearLayout cast runs after both lookups; any other root type throws
      // ClassCastException here.
      return new FragmentInventorySettingBinding((LinearLayout) rootView, binding_baseInventory,
          inventoryBeeper);
    }
    // Example: with base_inventory present but inventory_beeper absent, id holds
    // R.id.inventory_beeper and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
