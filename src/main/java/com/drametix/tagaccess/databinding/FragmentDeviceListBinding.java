/*
 * Keeps typed references to the views of the fragment_device_list layout so callers reach them
 * without repeated lookups. Both inflate methods inflate that layout and pass its root to bind.
 * bind finds each required child by ID in a fixed order and throws a NullPointerException naming
 * the first one absent. Only a fully resolved set of views produces an instance, and its
 * references then stay fixed for that one view tree.
 */
package com.drametix.tagaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.drametix.tagaccess.R;

public final class FragmentDeviceListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView activeFw;

  @NonNull
  public final LinearLayout activeLayout;

  @NonNull
  public final TextView activeMac;

  @NonNull
  public final TextView activeName;

  @NonNull
  public final TextView activeSn;

  @NonNull
  public final TextView activeTitle;

  @NonNull
  public final MaterialButton btnActiveAction;

  @NonNull
  public final ImageView deviceTypeHome;

  @NonNull
  public final RecyclerView deviecListView;

  @NonNull
  public final ProgressBar progressBluetooth;

  /**
   * Private, so the only way in is bind, which has already checked every argument for null.
   */
  private FragmentDeviceListBinding(@NonNull LinearLayout rootView, @NonNull TextView activeFw,
      @NonNull LinearLayout activeLayout, @NonNull TextView activeMac,
      @NonNull TextView activeName, @NonNull TextView activeSn, @NonNull TextView activeTitle,
      @NonNull MaterialButton btnActiveAction, @NonNull ImageView deviceTypeHome,
      @NonNull RecyclerView deviecListView, @NonNull ProgressBar progressBluetooth) {
    this.rootView = rootView;
    this.activeFw = activeFw;
    this.activeLayout = activeLayout;
    this.activeMac = activeMac;
    this.activeName = activeName;
    this.activeSn = activeSn;
    this.activeTitle = activeTitle;
    this.btnActiveAction = btnActiveAction;
    this.deviceTypeHome = deviceTypeHome;
    this.deviecListView = deviecListView;
    this.progressBluetooth = progressBluetooth;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceListBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout parameters from, so the
    // root's XML layout parameters are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed but attach is always false. The inflater can then build layout
    // parameters for that parent type while still returning the layout's own root, which bind
    // needs; attaching is done by hand below.
    View root = inflater.inflate(R.layout.fragment_device_list, parent, false);
    // When attachToParent is true and parent is null, this fails with a NullPointerException, so a
    // parent is required in that case.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceListBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the ID of the lookup
    // that failed.
    int id;
    missingId: {
      id = R.id.active_fw;
      // findViewById also checks rootView itself, so the search covers the root and all its
      // descendants.
      TextView activeFw = rootView.findViewById(id);
      if (activeFw == null) {
        break missingId;
      }

      id = R.id.active_layout;
      LinearLayout activeLayout = rootView.findViewById(id);
      if (activeLayout == null) {
        break missingId;
      }

      id = R.id.active_mac;
      TextView activeMac = rootView.findViewById(id);
      if (activeMac == null) {
        break missingId;
      }

      id = R.id.active_name;
      TextView activeName = rootView.findViewById(id);
      if (activeName == null) {
        break missingId;
      }

      id = R.id.active_sn;
      TextView activeSn = rootView.findViewById(id);
      if (activeSn == null) {
        break missingId;
      }

      id = R.id.active_title;
      TextView activeTitle = rootView.findViewById(id);
      if (activeTitle == null) {
        break missingId;
      }

      id = R.id.btn_active_action;
      MaterialButton btnActiveAction = rootView.findViewById(id);
      if (btnActiveAction == null) {
        break missingId;
      }

      id = R.id.device_type_home;
      ImageView deviceTypeHome = rootView.findViewById(id);
      if (deviceTypeHome == null) {
        break missingId;
      }

      id = R.id.deviecListView;
      RecyclerView deviecListView = rootView.findViewById(id);
      if (deviecListView == null) {
        break missingId;
      }

      id = R.id.progress_bluetooth;
      ProgressBar progressBluetooth = rootView.findViewById(id);
      if (progressBluetooth == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; it runs only after all ten lookups
      // succeed.
      return new FragmentDeviceListBinding((LinearLayout) rootView, activeFw, activeLayout,
          activeMac, activeName, activeSn, activeTitle, btnActiveAction, deviceTypeHome,
          deviecListView, progressBluetooth);
    }
    // Example: if active_mac is absent, the block is left with id set to R.id.active_mac, and the
    // message ends with a name of the form package:id/active_mac.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
