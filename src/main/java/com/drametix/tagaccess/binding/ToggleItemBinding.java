/*
 * Wraps a view that is already inflated, expecting a LinearLayout root with a title TextView and a
 * ToggleButton, and fails fast by naming the first required ID that is absent. There is no inflate
 * here, so the caller supplies the view and bind is the only factory.
 */
package com.drametix.tagaccess.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;

import com.drametix.tagaccess.R;

public final class ToggleItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView toggleTitle;

  @NonNull
  public final ToggleButton toggleView;

  private ToggleItemBinding(@NonNull LinearLayout rootView, @NonNull TextView toggleTitle,
      @NonNull ToggleButton toggleView) {
    this.rootView = rootView;
    this.toggleTitle = toggleTitle;
    this.toggleView = toggleView;
  }

  /**
   * The title is checked first, so if both views are absent the error names toggle_title.
   */
  @NonNull
  public static ToggleItemBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.toggle_title;
      TextView toggleTitle = rootView.findViewById(id);
      if (toggleTitle == null) {
        break missingId;
      }

      id = R.id.toggle_view;
      // If the view under toggle_view is not a ToggleButton, this assignment throws
      // ClassCastException.
      ToggleButton toggleView = rootView.findViewById(id);
      if (toggleView == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws.
      return new ToggleItemBinding((LinearLayout) rootView, toggleTitle, toggleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
