package com.drametix.tagaccess.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.drametix.tagaccess.R;

/**
 * Binding for a string edit layout that provides direct references to its views.
 *
 * Use {@link #bind} to obtain an instance.
 */
public final class StringEditBinding {
  @NonNull
  public final EditText editTextString;

  @NonNull
  private final LinearLayout rootView;

  private StringEditBinding(@NonNull LinearLayout rootView, @NonNull EditText editTextString) {
    this.rootView = rootView;
    this.editTextString = editTextString;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * There is no inflate here: the caller supplies an already inflated tree. Its root must be a
   * LinearLayout, and it must contain an EditText with id edittext_string.
   */
  @NonNull
  public static StringEditBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.edittext_string;
      EditText editTextString = (EditText) rootView.findViewById(id);
      if (editTextString == null) {
        break missingId;
      }

      return new StringEditBinding((LinearLayout) rootView, editTextString);
    }
    // Reached only when edittext_string was not found, so the message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
