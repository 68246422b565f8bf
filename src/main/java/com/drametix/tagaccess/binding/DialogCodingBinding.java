/*
 * Binds a dialog layout with a LinearLayout root into a holder exposing two TextViews and one
 * EditText; bind resolves the three ids in order and throws a NullPointerException naming the
 * first one it cannot find.
 */
package com.drametix.tagaccess.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drametix.tagaccess.R;

public final class DialogCodingBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogCoding;

  @NonNull
  public final TextView editInfo;

  @NonNull
  public final EditText editTagData;

  private DialogCodingBinding(@NonNull LinearLayout rootView, @NonNull TextView dialogCoding,
      @NonNull TextView editInfo, @NonNull EditText editTagData) {
    this.rootView = rootView;
    this.dialogCoding = dialogCoding;
    this.editInfo = editInfo;
    this.editTagData = editTagData;
  }

  @NonNull
  public static DialogCodingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.dialog_coding;
      TextView dialogCoding = rootView.findViewById(id);
      if (dialogCoding == null) {
        break missingId;
      }

      id = R.id.edit_info;
      TextView editInfo = rootView.findViewById(id);
      if (editInfo == null) {
        break missingId;
      }

      id = R.id.edit_tag_data;
      EditText editTagData = rootView.findViewById(id);
      if (editTagData == null) {
        break missingId;
      }

      // Reached only after all three lookups pass. The LinearLayout cast is applied last, so a
      // wrongly typed root fails with ClassCastException.
      return new DialogCodingBinding((LinearLayout) rootView, dialogCoding, editInfo, editTagData);
    }
    // If only edit_tag_data is missing, id was last set to it, so the message names edit_tag_data
    // rather than an earlier id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
