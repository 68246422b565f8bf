/*
 * Binds one device row under a LinearLayout root: an action Button, an ImageView for the device
 * type, and text views for last connection, MAC and name. bind fetches the five by ID, throws with
 * the resource name of the first one absent, and otherwise returns the filled binding.
 */
package com.drametix.tagaccess.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drametix.tagaccess.R;

public final class DeviceRowBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final ImageView deviceTypeImage;

  @NonNull
  public final TextView lastConnectedText;

  @NonNull
  public final TextView macText;

  @NonNull
  public final TextView nameText;

  private DeviceRowBinding(@NonNull LinearLayout rootView, @NonNull Button actionButton,
      @NonNull ImageView deviceTypeImage, @NonNull TextView lastConnectedText,
      @NonNull TextView macText, @NonNull TextView nameText) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.deviceTypeImage = deviceTypeImage;
    this.lastConnectedText = lastConnectedText;
    this.macText = macText;
    this.nameText = nameText;
  }

  @NonNull
  public static DeviceRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_action;
      // The found view is cast to Button on assignment; a different widget under btn_action raises
      // ClassCastException here instead of the missing-view message.
      Button actionButton = rootView.findViewById(id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.device_type;
      ImageView deviceTypeImage = rootView.findViewById(id);
      if (deviceTypeImage == null) {
        break missingId;
      }

      id = R.id.row_last_connected;
      TextView lastConnectedText = rootView.findViewById(id);
      if (lastConnectedText == null) {
        break missingId;
      }

      id = R.id.row_mac;
      TextView macText = rootView.findViewById(id);
      if (macText == null) {
        break missingId;
      }

      id = R.id.row_name;
      TextView nameText = rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after the five lookups pass, and the resulting
      // fields stay fixed for the life of the binding.
      return new DeviceRowBinding((LinearLayout) rootView, actionButton, deviceTypeImage,
          lastConnectedText, macText, nameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
