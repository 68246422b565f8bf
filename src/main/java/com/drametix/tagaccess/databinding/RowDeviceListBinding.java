/*
 * Binds one row of R.layout.row_device_list to typed references: a Button, an ImageView and three
 * TextViews under a LinearLayout root. inflate builds the row and passes it to bind. bind resolves
 * the five ids in order and returns an immutable holder. If any id is absent, it throws for the
 * first missing one. Each inflated row gets its own holder, so references never cross between
 * rows.
 */
package com.drametix.tagaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drametix.tagaccess.R;

public final class RowDeviceListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAction;

  @NonNull
  public final ImageView deviceType;

  @NonNull
  public final TextView rowLastConnected;

  @NonNull
  public final TextView rowMac;

  @NonNull
  public final TextView rowName;

  private RowDeviceListBinding(@NonNull LinearLayout rootView, @NonNull Button btnAction,
      @NonNull ImageView deviceType, @NonNull TextView rowLastConnected, @NonNull TextView rowMac,
      @NonNull TextView rowName) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.deviceType = deviceType;
    this.rowLastConnected = rowLastConnected;
    this.rowMac = rowMac;
    this.rowName = rowName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowDeviceListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowDeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a parent, the row takes that parent's layout parameters but is not attached by the
    // inflater. It is added only when attachToParent is true, which then requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.row_device_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowDeviceListBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookups start at the root and search its descendants, in the order written. The first id
      // not found ends the block and is the one reported.
      id = R.id.btn_action;
      // Assigning to Button casts the found view, so a view with this id that is not a Button
      // throws ClassCastException instead of reaching the break.
      Button btnAction = rootView.findViewById(id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.device_type;
      ImageView deviceType = rootView.findViewById(id);
      if (deviceType == null) {
        break missingId;
      }

      id = R.id.row_last_connected;
      TextView rowLastConnected = rootView.findViewById(id);
      if (rowLastConnected == null) {
        break missingId;
      }

      id = R.id.row_mac;
      TextView rowMac = rootView.findViewById(id);
      if (rowMac == null) {
        break missingId;
      }

      id = R.id.row_name;
      TextView rowName = rootView.findViewById(id);
      if (rowName == null) {
        break missingId;
      }

      // At this point all five views are non-null. The cast requires the row's root to be a
      // LinearLayout.
      return new RowDeviceListBinding((LinearLayout) rootView, btnAction, deviceType,
          rowLastConnected, rowMac, rowName);
    }
    // id still holds the lookup that failed, and getResourceName turns it into a readable name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
