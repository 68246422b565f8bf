package com.drametix.tagaccess.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drametix.tagaccess.R;

/**
 * Binding for a number edit layout with a unit label that provides direct references to its views.
 *
 * Use {@link #bind} to obtain an instance.
 */
public final class NumberUnitBinding {
  @NonNull
  public final EditText editTextNumber;

  @NonNull
  public final TextView unit;

  @NonNull
  private final LinearLayout rootView;

  private NumberUnitBinding(@NonNull LinearLayout rootView, @NonNull EditText editTextNumber,
      @NonNull TextView unit) {
    this.rootView = rootView;
    this.editTextNumber = editTextNumber;
    this.unit = unit;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Requires editTextNumber, then unit. If both are absent, only editTextNumber is reported, since
   * the lookups stop at the first null.
   */
  @NonNull
  public static NumberUnitBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.editTextNumber;
      EditText editTextNumber = (EditText) rootView.findViewById(id);
      if (editTextNumber == null) {
        break missingId;
      }

      id = R.id.unit;
      TextView unit = (TextView) rootView.findViewById(id);
      if (unit == null) {
        break missingId;
      }

      return new NumberUnitBinding((LinearLayout) rootView, editTextNumber, unit);
    }
    // id names whichever of the two lookups returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
