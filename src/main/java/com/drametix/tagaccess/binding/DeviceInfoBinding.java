/*
 * Binds a device-information panel: five text views for battery, Bluetooth, firmware, name and
 * serial number, plus three LinearLayout containers for battery, Bluetooth and serial number. bind
 * finds each by ID beneath a LinearLayout root and fails fast with the resource name of the first
 * one missing. The constructor then stores the views as final public fields.
 */
package com.drametix.tagaccess.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drametix.tagaccess.R;

public final class DeviceInfoBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView batteryText;

  @NonNull
  public final TextView bluetoothText;

  @NonNull
  public final TextView firmwareText;

  @NonNull
  public final LinearLayout batteryLayout;

  @NonNull
  public final LinearLayout bluetoothLayout;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final LinearLayout serialNumberLayout;

  @NonNull
  public final TextView serialNumberText;

  /**
   * Parameter order puts the five text views before the three layouts, matching the bind call
   * rather than the field declarations; two same-typed arguments given in the wrong order would
   * compile and silently swap views.
   */
  private DeviceInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView batteryText,
      @NonNull TextView bluetoothText, @NonNull TextView firmwareText,
      @NonNull TextView nameText, @NonNull TextView serialNumberText,
      @NonNull LinearLayout batteryLayout, @NonNull LinearLayout bluetoothLayout,
      @NonNull LinearLayout serialNumberLayout) {
    this.rootView = rootView;
    this.batteryText = batteryText;
    this.bluetoothText = bluetoothText;
    this.firmwareText = firmwareText;
    this.nameText = nameText;
    this.serialNumberText = serialNumberText;
    this.batteryLayout = batteryLayout;
    this.bluetoothLayout = bluetoothLayout;
    this.serialNumberLayout = serialNumberLayout;
  }

  @NonNull
  public static DeviceInfoBinding bind(@NonNull View rootView) {
    // After a break, id still holds the ID that failed; e.g. with info_fw absent, the battery and
    // Bluetooth text views are found, id becomes R.id.info_fw, and the throw reports that name.
    int id;
    missingId: {
      id = R.id.info_battery;
      TextView batteryText = rootView.findViewById(id);
      if (batteryText == null) {
        break missingId;
      }

      id = R.id.info_bt;
      TextView bluetoothText = rootView.findViewById(id);
      if (bluetoothText == null) {
        break missingId;
      }

      id = R.id.info_fw;
      TextView firmwareText = rootView.findViewById(id);
      if (firmwareText == null) {
        break missingId;
      }

      id = R.id.info_name;
      TextView nameText = rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.info_sn;
      TextView serialNumberText = rootView.findViewById(id);
      if (serialNumberText == null) {
        break missingId;
      }

      id = R.id.layout_battery;
      // The three container lookups come after all the text lookups, so if a layout and a text
      // view are both missing, the text view's ID is reported.
      LinearLayout batteryLayout = rootView.findViewById(id);
      if (batteryLayout == null) {
        break missingId;
      }

      id = R.id.layout_bt;
      LinearLayout bluetoothLayout = rootView.findViewById(id);
      if (bluetoothLayout == null) {
        break missingId;
      }

      id = R.id.layout_sn;
      LinearLayout serialNumberLayout = rootView.findViewById(id);
      if (serialNumberLayout == null) {
        break missingId;
      }

      return new DeviceInfoBinding((LinearLayout) rootView, batteryText, bluetoothText,
          firmwareText, nameText, serialNumberText, batteryLayout, bluetoothLayout,
          serialNumberLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
