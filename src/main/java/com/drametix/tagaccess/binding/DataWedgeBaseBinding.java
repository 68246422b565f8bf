/*
 * Resolves a Spinner, a TitleTextView and a TextView beneath a LinearLayout root. It has no
 * inflate method; in this document DataWedgeSettingBinding.bind calls it on the view found under
 * base_data_wedge and keeps the result as a nested binding. A missing child ends bind with a
 * NullPointerException naming that child's ID.
 */
package com.drametix.tagaccess.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drametix.tagaccess.R;
import com.drametix.tagaccess.ui.component.TitleTextView;

public final class DataWedgeBaseBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner activeModuleSpinner;

  @NonNull
  public final TitleTextView activeProfileView;

  @NonNull
  public final TextView assistantView;

  private DataWedgeBaseBinding(@NonNull LinearLayout rootView,
      @NonNull Spinner activeModuleSpinner, @NonNull TitleTextView activeProfileView,
      @NonNull TextView assistantView) {
    this.rootView = rootView;
    this.activeModuleSpinner = activeModuleSpinner;
    this.activeProfileView = activeProfileView;
    this.assistantView = assistantView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DataWedgeBaseBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.active_module;
      Spinner activeModuleSpinner = (Spinner) rootView.findViewById(id);
      if (activeModuleSpinner == null) {
        break missingId;
      }

      // The cast targets the ui.component TitleTextView class, so a plain TextView declared under
      // active_profile would throw ClassCastException.
      id = R.id.active_profile;
      TitleTextView activeProfileView = (TitleTextView) rootView.findViewById(id);
      if (activeProfileView == null) {
        break missingId;
      }

      id = R.id.assistant;
      TextView assistantView = (TextView) rootView.findViewById(id);
      if (assistantView == null) {
        break missingId;
      }

      // The view passed in must itself be a LinearLayout, so the nested view in the setting layout
      // has to be declared with that type.
      return new DataWedgeBaseBinding((LinearLayout) rootView, activeModuleSpinner,
          activeProfileView, assistantView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
