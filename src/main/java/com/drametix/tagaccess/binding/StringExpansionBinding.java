package com.drametix.tagaccess.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.drametix.tagaccess.R;
import com.drametix.tagaccess.ui.component.KeyEditText;

/**
 * Binding for a string edit layout with expansion functions that provides direct references
 * to its views.
 *
 * Use {@link #bind} to obtain an instance.
 */
public final class StringExpansionBinding {
  @NonNull
  public final KeyEditText editTextString;

  @NonNull
  public final AddTagButtonsBinding expansionFunctionString;

  @NonNull
  private final LinearLayout rootView;

  private StringExpansionBinding(@NonNull LinearLayout rootView,
      @NonNull KeyEditText editTextString,
      @NonNull AddTagButtonsBinding expansionFunctionString) {
    this.rootView = rootView;
    this.editTextString = editTextString;
    this.expansionFunctionString = expansionFunctionString;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * edittext_string is the same id that StringEditBinding looks up, but here it is cast to
   * KeyEditText. This binding therefore accepts only layouts where that view is a KeyEditText
   * instance.
   */
  @NonNull
  public static StringExpansionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.edittext_string;
      KeyEditText editTextString = (KeyEditText) rootView.findViewById(id);
      if (editTextString == null) {
        break missingId;
      }

      // The expansion functions come from an included layout. Only its root view is checked for
      // presence here.
      id = R.id.expansion_function_string;
      View expansionFunctionString = rootView.findViewById(id);
      if (expansionFunctionString == null) {
        break missingId;
      }
      // The included root is passed to AddTagButtonsBinding.bind, so its inner views are looked up
      // starting from that root, not from rootView.
      AddTagButtonsBinding binding_expansionFunctionString = AddTagButtonsBinding.bind(expansionFunctionString);

      return new StringExpansionBinding((LinearLayout) rootView, editTextString,
              binding_expansionFunctionString);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
