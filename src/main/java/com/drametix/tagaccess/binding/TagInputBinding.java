/*
 * Binds a tag-input form under a ScrollView root: three MaterialButtons for adding EPC, GTIN and
 * serial tags, a KeyEditText for input, a terminator Spinner, and two text views for the
 * terminator label and the output preview. bind resolves each view by ID, throws
 * NullPointerException naming the first absent one, and otherwise builds the binding with all
 * seven views.
 */
package com.drametix.tagaccess.binding;

import android.view.View;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.ui.component.KeyEditText;

public final class TagInputBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton addEpcTagButton;

  @NonNull
  public final MaterialButton addGtinTagButton;

  @NonNull
  public final MaterialButton addSerialTagButton;

  /**
   * Typed as the app's KeyEditText, so the layout must use that class under edt_input; a plain
   * EditText there fails the cast in bind.
   */
  @NonNull
  public final KeyEditText inputEditText;

  @NonNull
  public final Spinner terminatorSpinner;

  @NonNull
  public final TextView insertTerminatorText;

  @NonNull
  public final TextView outputPreviewText;

  private TagInputBinding(@NonNull ScrollView rootView, @NonNull MaterialButton addEpcTagButton,
      @NonNull MaterialButton addGtinTagButton, @NonNull MaterialButton addSerialTagButton,
      @NonNull KeyEditText inputEditText, @NonNull Spinner terminatorSpinner,
      @NonNull TextView insertTerminatorText, @NonNull TextView outputPreviewText) {
    this.rootView = rootView;
    this.addEpcTagButton = addEpcTagButton;
    this.addGtinTagButton = addGtinTagButton;
    this.addSerialTagButton = addSerialTagButton;
    this.inputEditText = inputEditText;
    this.terminatorSpinner = terminatorSpinner;
    this.insertTerminatorText = insertTerminatorText;
    this.outputPreviewText = outputPreviewText;
  }

  @NonNull
  public static TagInputBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_add_epc_tag;
      MaterialButton addEpcTagButton = rootView.findViewById(id);
      if (addEpcTagButton == null) {
        break missingId;
      }

      id = R.id.btn_add_gtin_tag;
      MaterialButton addGtinTagButton = rootView.findViewById(id);
      if (addGtinTagButton == null) {
        break missingId;
      }

      id = R.id.btn_add_serial_tag;
      MaterialButton addSerialTagButton = rootView.findViewById(id);
      if (addSerialTagButton == null) {
        break missingId;
      }

      id = R.id.edt_input;
      // The generic findViewById casts to KeyEditText on assignment, so a wrong widget type throws
      // ClassCastException here before the null check.
      KeyEditText inputEditText = rootView.findViewById(id);
      if (inputEditText == null) {
        break missingId;
      }

      id = R.id.spinner_terminator;
      Spinner terminatorSpinner = rootView.findViewById(id);
      if (terminatorSpinner == null) {
        break missingId;
      }

      id = R.id.text_insert_terminator;
      TextView insertTerminatorText = rootView.findViewById(id);
      if (insertTerminatorText == null) {
        break missingId;
      }

      id = R.id.text_output_preview;
      TextView outputPreviewText = rootView.findViewById(id);
      if (outputPreviewText == null) {
        break missingId;
      }

      // The root is cast to ScrollView only after all seven lookups succeed.
      return new TagInputBinding((ScrollView) rootView, addEpcTagButton, addGtinTagButton,
          addSerialTagButton, inputEditText, terminatorSpinner, insertTerminatorText,
          outputPreviewText);
    }
    // Reports the ID left by the last assignment; e.g. it is R.id.spinner_terminator when the four
    // views before it were found but the spinner was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
