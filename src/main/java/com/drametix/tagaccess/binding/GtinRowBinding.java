/*
 * Binds a GTIN row layout whose LinearLayout root also serves as the public row field, alongside
 * TextViews from row_gtin and row_serial_count. bind throws a NullPointerException naming the
 * first of those two ids that is missing.
 */
package com.drametix.tagaccess.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drametix.tagaccess.R;

public final class GtinRowBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView gtin;

  @NonNull
  public final LinearLayout row;

  @NonNull
  public final TextView serialCount;

  /**
   * The parameter order is root, row, gtin, serialCount, which differs from the field order. Both
   * root arguments are the same view.
   */
  private GtinRowBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout row,
      @NonNull TextView gtin, @NonNull TextView serialCount) {
    this.rootView = rootView;
    this.row = row;
    this.gtin = gtin;
    this.serialCount = serialCount;
  }

  @NonNull
  public static GtinRowBinding bind(@NonNull View rootView) {
    // This cast happens before any lookup. A root that is not a LinearLayout fails with
    // ClassCastException before any id is checked.
    LinearLayout row = (LinearLayout) rootView;

    int id;
    missingId: {
      id = R.id.row_gtin;
      TextView gtin = (TextView) rootView.findViewById(id);
      if (gtin == null) {
        break missingId;
      }

      id = R.id.row_serial_count;
      TextView serialCount = (TextView) rootView.findViewById(id);
      if (serialCount == null) {
        break missingId;
      }

      return new GtinRowBinding((LinearLayout) rootView, row, gtin, serialCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
