/*
 * Gives typed access to the five TextViews of the dialog_scanner_info layout, whose root is a
 * LinearLayout. An instance comes from inflate, which inflates the layout and passes the root to
 * bind, or from bind called on a view already inflated from that layout. The private constructor
 * runs only after bind has found every view.
 */
package com.drametix.tagaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drametix.tagaccess.R;

public final class DialogScannerInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView infoBattery;

  @NonNull
  public final TextView infoBt;

  @NonNull
  public final TextView infoFw;

  @NonNull
  public final TextView infoName;

  @NonNull
  public final TextView infoSn;

  private DialogScannerInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView infoBattery,
      @NonNull TextView infoBt, @NonNull TextView infoFw, @NonNull TextView infoName,
      @NonNull TextView infoSn) {
    this.rootView = rootView;
    this.infoBattery = infoBattery;
    this.infoBt = infoBt;
    this.infoFw = infoFw;
    this.infoName = infoName;
    this.infoSn = infoSn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogScannerInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no layout parameters are taken from a container, and the root comes back
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogScannerInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view as the layout's root; addView then
    // attaches it when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_scanner_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogScannerInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Lookups run in the listed order and stop at the first miss, so only that one id is reported
    // even if more are absent.
    missingId: {
      id = R.id.info_battery;
      TextView infoBattery = rootView.findViewById(id);
      if (infoBattery == null) {
        break missingId;
      }

      id = R.id.info_bt;
      TextView infoBt = rootView.findViewById(id);
      if (infoBt == null) {
        break missingId;
      }

      id = R.id.info_fw;
      TextView infoFw = rootView.findViewById(id);
      if (infoFw == null) {
        break missingId;
      }

      id = R.id.info_name;
      TextView infoName = rootView.findViewById(id);
      if (infoName == null) {
        break missingId;
      }

      id = R.id.info_sn;
      TextView infoSn = rootView.findViewById(id);
      if (infoSn == null) {
        break missingId;
      }

      // The root is cast only after all five lookups pass; a root that is not a LinearLayout
      // throws ClassCastException here.
      return new DialogScannerInfoBinding((LinearLayout) rootView, infoBattery, infoBt, infoFw,
          infoName, infoSn);
    }
    // The id is turned into its resource name so the message names the missing view, for example
    // one ending in id/info_fw.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
