/*
 * Binds a LinearLayout-rooted row with length and offset EditTexts and a TextView label into a
 * holder; bind checks the three ids in order and throws a NullPointerException naming the first
 * missing one.
 */
package com.drametix.tagaccess.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drametix.tagaccess.R;

public final class LengthOffsetBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText edtLength;

  @NonNull
  public final EditText edtOffset;

  /**
   * Resolved from R.id.textView2, so a missing label is reported under that id name, not as label.
   */
  @NonNull
  public final TextView label;

  private LengthOffsetBinding(@NonNull LinearLayout rootView, @NonNull EditText edtLength,
      @NonNull EditText edtOffset, @NonNull TextView label) {
    this.rootView = rootView;
    this.edtLength = edtLength;
    this.edtOffset = edtOffset;
    this.label = label;
  }

  @NonNull
  public static LengthOffsetBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.edt_length;
      EditText edtLength = rootView.findViewById(id);
      if (edtLength == null) {
        break missingId;
      }

      id = R.id.edt_offset;
      EditText edtOffset = rootView.findViewById(id);
      if (edtOffset == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView label = rootView.findViewById(id);
      if (label == null) {
        break missingId;
      }

      // All three lookups passed. The LinearLayout cast is the last step and fails with
      // ClassCastException for any other root type.
      return new LengthOffsetBinding((LinearLayout) rootView, edtLength, edtOffset, label);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
