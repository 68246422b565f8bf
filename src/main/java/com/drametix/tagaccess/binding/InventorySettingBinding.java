/*
 * Inflates or binds the fragment_inventory_setting layout, whose root is a ScrollView, into a
 * holder of its switches, TitleTextView fields and a nested DataWedgeBaseBinding for an included
 * block. inflate hands the new tree to bind, which resolves six ids in order, binding the included
 * block before the rest. bind throws a NullPointerException naming the first id that is absent.
 */
package com.drametix.tagaccess.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drametix.tagaccess.R;
import com.drametix.tagaccess.ui.component.TitleTextView;

public final class InventorySettingBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * A nested binding rather than a View: its own children are resolved by
   * DataWedgeBaseBinding.bind during this class's bind.
   */
  @NonNull
  public final DataWedgeBaseBinding baseInventory;

  @NonNull
  public final TitleTextView epcFilterVariable;

  @NonNull
  public final Switch inventoryBeeper;

  @NonNull
  public final Switch inventoryEpcFilter;

  @NonNull
  public final TitleTextView outputString;

  @NonNull
  public final TitleTextView timestamp;

  private InventorySettingBinding(@NonNull ScrollView rootView,
      @NonNull DataWedgeBaseBinding baseInventory, @NonNull TitleTextView epcFilterVariable,
      @NonNull Switch inventoryBeeper, @NonNull Switch inventoryEpcFilter,
      @NonNull TitleTextView outputString, @NonNull TitleTextView timestamp) {
    this.rootView = rootView;
    this.baseInventory = baseInventory;
    this.epcFilterVariable = epcFilterVariable;
    this.inventoryBeeper = inventoryBeeper;
    this.inventoryEpcFilter = inventoryEpcFilter;
    this.outputString = outputString;
    this.timestamp = timestamp;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static InventorySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given for layout params only. Attaching, when asked for, is done explicitly below
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_inventory_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InventorySettingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.base_inventory;
      // Kept as a plain View so DataWedgeBaseBinding decides what type the included root must be.
      View baseInventory = rootView.findViewById(id);
      if (baseInventory == null) {
        break missingId;
      }
      // Runs before the remaining five lookups, so any exception from the nested bind surfaces
      // before a missing epc_filter_variable or later id would be reported.
      DataWedgeBaseBinding binding_baseInventory = DataWedgeBaseBinding.bind(baseInventory);

      id = R.id.epc_filter_variable;
      TitleTextView epcFilterVariable = rootView.findViewById(id);
      if (epcFilterVariable == null) {
        break missingId;
      }

      id = R.id.inventory_beeper;
      Switch inventoryBeeper = rootView.findViewById(id);
      if (inventoryBeeper == null) {
        break missingId;
      }

      id = R.id.inventory_epc_filter;
      Switch inventoryEpcFilter = rootView.findViewById(id);
      if (inventoryEpcFilter == null) {
        break missingId;
      }

      id = R.id.output_string;
      TitleTextView outputString = rootView.findViewById(id);
      if (outputString == null) {
        break missingId;
      }

      id = R.id.timestamp;
      TitleTextView timestamp = rootView.findViewById(id);
      if (timestamp == null) {
        break missingId;
      }

      // The ScrollView cast comes only after every lookup succeeds; a root of another type gives
      // ClassCastException.
      return new InventorySettingBinding((ScrollView) rootView, binding_baseInventory,
          epcFilterVariable, inventoryBeeper, inventoryEpcFilter, outputString, timestamp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
