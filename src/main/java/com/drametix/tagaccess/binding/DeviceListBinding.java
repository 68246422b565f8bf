/*
 * Inflates or wraps a LinearLayout-rooted layout and resolves ten child views into public fields:
 * six TextViews and a LinearLayout under active IDs, a MaterialButton, an ImageView, a
 * RecyclerView and a ProgressBar. inflate creates the tree and passes its root to bind. bind looks
 * up each ID in a fixed order, returns a binding only when all ten are found, and otherwise throws
 * a NullPointerException naming the first missing ID.
 */
package com.drametix.tagaccess.binding;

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

import com.google.android.material.button.MaterialButton;
import com.drametix.tagaccess.R;

public final class DeviceListBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView activeFwView;

  @NonNull
  public final LinearLayout activeLayout;

  @NonNull
  public final TextView activeMacView;

  @NonNull
  public final TextView activeNameView;

  @NonNull
  public final TextView activeSnView;

  @NonNull
  public final TextView activeTitleView;

  /**
   * Looked up under R.id.btn_active_action; the field name and the ID differ, so searching the
   * layout for this field's name finds nothing.
   */
  @NonNull
  public final MaterialButton activeUnlockButton;

  @NonNull
  public final ImageView deviceTypeView;

  /**
   * Bound to R.id.deviecListView; the field and the ID share that spelling, and the ID must keep
   * it for the lookup below to compile.
   */
  @NonNull
  public final RecyclerView deviecListRecyclerView;

  @NonNull
  public final ProgressBar progressBluetooth;

  /**
   * Private so instances come only from bind, after each of the ten lookups has returned non-null.
   */
  private DeviceListBinding(@NonNull LinearLayout rootView, @NonNull TextView activeFwView,
      @NonNull LinearLayout activeLayout, @NonNull TextView activeMacView,
      @NonNull TextView activeNameView, @NonNull TextView activeSnView,
      @NonNull TextView activeTitleView, @NonNull MaterialButton activeUnlockButton,
      @NonNull ImageView deviceTypeView, @NonNull RecyclerView deviecListRecyclerView,
      @NonNull ProgressBar progressBluetooth) {
    this.rootView = rootView;
    this.activeFwView = activeFwView;
    this.activeLayout = activeLayout;
    this.activeMacView = activeMacView;
    this.activeNameView = activeNameView;
    this.activeSnView = activeSnView;
    this.activeTitleView = activeTitleView;
    this.activeUnlockButton = activeUnlockButton;
    this.deviceTypeView = deviceTypeView;
    this.deviecListRecyclerView = deviecListRecyclerView;
    this.progressBluetooth = progressBluetooth;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns this layout's root, which bind needs, instead of
    // parent.
    View root = inflater.inflate(R.layout.fragment_device_list, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceListBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks to the throw below with id set to the ID that returned null; success
    // returns from inside the block.
    missingId: {
      id = R.id.active_fw;
      TextView activeFwView = (TextView) rootView.findViewById(id);
      if (activeFwView == null) {
        break missingId;
      }

      id = R.id.active_layout;
      LinearLayout activeLayout = (LinearLayout) rootView.findViewById(id);
      if (activeLayout == null) {
        break missingId;
      }

      id = R.id.active_mac;
      TextView activeMacView = (TextView) rootView.findViewById(id);
      if (activeMacView == null) {
        break missingId;
      }

      id = R.id.active_name;
      TextView activeNameView = (TextView) rootView.findViewById(id);
      if (activeNameView == null) {
        break missingId;
      }

      id = R.id.active_sn;
      TextView activeSnView = (TextView) rootView.findViewById(id);
      if (activeSnView == null) {
        break missingId;
      }

      id = R.id.active_title;
      TextView activeTitleView = (TextView) rootView.findViewById(id);
      if (activeTitleView == null) {
        break missingId;
      }

      id = R.id.btn_active_action;
      MaterialButton activeUnlockButton = (MaterialButton) rootView.findViewById(id);
      if (activeUnlockButton == null) {
        break missingId;
      }

      // The ID device_type_home backs the field deviceTypeView, so the two names do not match.
      id = R.id.device_type_home;
      ImageView deviceTypeView = (ImageView) rootView.findViewById(id);
      if (deviceTypeView == null) {
        break missingId;
      }

      // Reached only if the nine earlier IDs were found; with both this and progress_bluetooth
      // absent, only deviecListView is reported.
      id = R.id.deviecListView;
      RecyclerView deviecListRecyclerView = (RecyclerView) rootView.findViewById(id);
      if (deviecListRecyclerView == null) {
        break missingId;
      }

      id = R.id.progress_bluetooth;
      ProgressBar progressBluetooth = (ProgressBar) rootView.findViewById(id);
      if (progressBluetooth == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new DeviceListBinding((LinearLayout) rootView, activeFwView, activeLayout,
          activeMacView, activeNameView, activeSnView, activeTitleView, activeUnlockButton,
          deviceTypeView, deviecListRecyclerView, progressBluetooth);
    }
    // getResourceName turns the failed ID into its package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
