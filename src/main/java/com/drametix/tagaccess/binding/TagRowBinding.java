/*
 * Binds a tag list row whose LinearLayout root holds text views for EPC, GTIN and serial number.
 * bind throws with the resource name of the first absent ID, and the root is stored twice, once as
 * rootView and once as rowLayout.
 */
package com.drametix.tagaccess.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drametix.tagaccess.R;

public final class TagRowBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView epcText;

  @NonNull
  public final TextView gtinText;

  @NonNull
  public final LinearLayout rowLayout;

  @NonNull
  public final TextView serialNumberText;

  private TagRowBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout rowLayout,
      @NonNull TextView epcText, @NonNull TextView gtinText,
      @NonNull TextView serialNumberText) {
    this.rootView = rootView;
    this.rowLayout = rowLayout;
    this.epcText = epcText;
    this.gtinText = gtinText;
    this.serialNumberText = serialNumberText;
  }

  @NonNull
  public static TagRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast happens before any lookup, so a root that isn't a LinearLayout fails with
      // ClassCastException even when all three IDs exist; rowLayout and rootView end up as the
      // same object.
      LinearLayout rowLayout = (LinearLayout) rootView;

      id = R.id.row_epc;
      TextView epcText = rootView.findViewById(id);
      if (epcText == null) {
        break missingId;
      }

      id = R.id.row_gtin;
      TextView gtinText = rootView.findViewById(id);
      if (gtinText == null) {
        break missingId;
      }

      id = R.id.row_serial_number;
      TextView serialNumberText = rootView.findViewById(id);
      if (serialNumberText == null) {
        break missingId;
      }

      return new TagRowBinding((LinearLayout) rootView, rowLayout, epcText, gtinText,
          serialNumberText);
    }
    // Only the three child IDs can reach this line, since the root itself is never looked up by
    // ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
