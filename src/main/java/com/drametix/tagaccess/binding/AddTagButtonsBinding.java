/*
 * Resolves the four MaterialButton children of an existing LinearLayout into public fields so
 * callers reach them without repeated lookups. There is no inflate method, so the caller must pass
 * a view that is already inflated.
 */
package com.drametix.tagaccess.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;
import com.drametix.tagaccess.R;

public final class AddTagButtonsBinding {
  /**
   * This is the exact view passed to bind, cast to LinearLayout; it is kept only so getRoot can
   * return it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnAddGtinTag;

  @NonNull
  public final MaterialButton btnAddRssiTag;

  @NonNull
  public final MaterialButton btnAddSerialTag;

  @NonNull
  public final MaterialButton btnAddTimestampTag;

  /**
   * Private, so bind is the only way to get an instance; bind reaches this only after every lookup
   * has returned non-null.
   */
  private AddTagButtonsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnAddGtinTag, @NonNull MaterialButton btnAddRssiTag,
      @NonNull MaterialButton btnAddSerialTag, @NonNull MaterialButton btnAddTimestampTag) {
    this.rootView = rootView;
    this.btnAddGtinTag = btnAddGtinTag;
    this.btnAddRssiTag = btnAddRssiTag;
    this.btnAddSerialTag = btnAddSerialTag;
    this.btnAddTimestampTag = btnAddTimestampTag;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddTagButtonsBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the throw below with break, while
    // a full run returns from inside the block; id always holds the ID of the latest lookup.
    missingId: {
      id = R.id.btn_add_gtin_tag;
      MaterialButton btnAddGtinTag = (MaterialButton) rootView.findViewById(id);
      if (btnAddGtinTag == null) {
        break missingId;
      }

      id = R.id.btn_add_rssi_tag;
      MaterialButton btnAddRssiTag = (MaterialButton) rootView.findViewById(id);
      if (btnAddRssiTag == null) {
        break missingId;
      }

      id = R.id.btn_add_serial_tag;
      MaterialButton btnAddSerialTag = (MaterialButton) rootView.findViewById(id);
      if (btnAddSerialTag == null) {
        break missingId;
      }

      id = R.id.btn_add_timestamp_tag;
      MaterialButton btnAddTimestampTag = (MaterialButton) rootView.findViewById(id);
      if (btnAddTimestampTag == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if bind was given something other than a
      // LinearLayout, even when all four buttons were found.
      return new AddTagButtonsBinding((LinearLayout) rootView, btnAddGtinTag, btnAddRssiTag,
          btnAddSerialTag, btnAddTimestampTag);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
