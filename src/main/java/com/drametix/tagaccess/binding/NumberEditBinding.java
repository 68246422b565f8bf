package com.drametix.tagaccess.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.drametix.tagaccess.R;

/**
 * Binding for a number edit layout that provides direct references to its views.
 *
 * Use {@link #bind} to obtain an instance.
 */
public final class NumberEditBinding {
  @NonNull
  public final EditText editTextNumber;

  @NonNull
  private final LinearLayout rootView;

  private NumberEditBinding(@NonNull LinearLayout rootView, @NonNull EditText editTextNumber) {
    this.rootView = rootView;
    this.editTextNumber = editTextNumber;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NumberEditBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // NumberUnitBinding looks up this same id, editTextNumber, for its own EditText.
      id = R.id.editTextNumber;
      EditText editTextNumber = (EditText) rootView.findViewById(id);
      if (editTextNumber == null) {
        break missingId;
      }

      return new NumberEditBinding((LinearLayout) rootView, editTextNumber);
    }
    // Reached only when editTextNumber was not found, so the message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
