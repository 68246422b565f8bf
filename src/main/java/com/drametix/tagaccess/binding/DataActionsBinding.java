/*
 * Collects three text views for export, import and reset from under a LinearLayout root into a
 * binding object. bind looks them up in that order, throws NullPointerException naming the first
 * absent ID, and only then casts the root and builds the instance.
 */
package com.drametix.tagaccess.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drametix.tagaccess.R;

public final class DataActionsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView exportText;

  @NonNull
  public final TextView importText;

  @NonNull
  public final TextView resetText;

  private DataActionsBinding(@NonNull LinearLayout rootView, @NonNull TextView exportText,
      @NonNull TextView importText, @NonNull TextView resetText) {
    this.rootView = rootView;
    this.exportText = exportText;
    this.importText = importText;
    this.resetText = resetText;
  }

  @NonNull
  public static DataActionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.action_export;
      TextView exportText = rootView.findViewById(id);
      if (exportText == null) {
        break missingId;
      }

      id = R.id.action_import;
      TextView importText = rootView.findViewById(id);
      if (importText == null) {
        break missingId;
      }

      id = R.id.action_reset;
      TextView resetText = rootView.findViewById(id);
      if (resetText == null) {
        break missingId;
      }

      // The LinearLayout cast follows the three successful lookups, so a wrong root type surfaces
      // as ClassCastException, not as a missing-ID error.
      return new DataActionsBinding((LinearLayout) rootView, exportText, importText, resetText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
