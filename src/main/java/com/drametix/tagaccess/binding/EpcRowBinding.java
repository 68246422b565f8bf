/*
 * Binds one EPC row layout: a LinearLayout root with count, EPC and RSSI TextViews. bind looks
 * these up in that order and throws a NullPointerException naming the first missing id.
 */
package com.drametix.tagaccess.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drametix.tagaccess.R;

public final class EpcRowBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView rowCount;

  @NonNull
  public final TextView rowEpc;

  @NonNull
  public final TextView rowRssi;

  /**
   * This is the root view itself, not a child found by id.
   */
  @NonNull
  public final LinearLayout row;

  private EpcRowBinding(@NonNull LinearLayout rootView, @NonNull TextView rowCount,
      @NonNull TextView rowEpc, @NonNull TextView rowRssi, @NonNull LinearLayout row) {
    this.rootView = rootView;
    this.rowCount = rowCount;
    this.rowEpc = rowEpc;
    this.rowRssi = rowRssi;
    this.row = row;
  }

  @NonNull
  public static EpcRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.row_count;
      TextView rowCount = (TextView) rootView.findViewById(id);
      if (rowCount == null) {
        break missingId;
      }

      id = R.id.row_epc;
      TextView rowEpc = (TextView) rootView.findViewById(id);
      if (rowEpc == null) {
        break missingId;
      }

      id = R.id.row_rssi;
      TextView rowRssi = (TextView) rootView.findViewById(id);
      if (rowRssi == null) {
        break missingId;
      }

      // The root is cast only after the three id checks pass. It is then passed as both rootView
      // and row, so row is the public handle on the root.
      LinearLayout row = (LinearLayout) rootView;

      return new EpcRowBinding(row, rowCount, rowEpc, rowRssi, row);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
