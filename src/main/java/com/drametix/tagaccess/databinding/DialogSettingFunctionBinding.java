/*
 * Gives typed access to the three TextViews of the dialog_setting_function layout under a
 * LinearLayout root. inflate inflates the layout without attaching it and passes the root to bind.
 * bind looks up each view by id and constructs the binding only when all three are present;
 * otherwise it throws with the name of the first missing id.
 */
package com.drametix.tagaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drametix.tagaccess.R;

public final class DialogSettingFunctionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView actionExport;

  @NonNull
  public final TextView actionImport;

  @NonNull
  public final TextView actionReset;

  private DialogSettingFunctionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView actionExport, @NonNull TextView actionImport, @NonNull TextView actionReset) {
    this.rootView = rootView;
    this.actionExport = actionExport;
    this.actionImport = actionImport;
    this.actionReset = actionReset;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSettingFunctionBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root receives no container layout parameters and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSettingFunctionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflate call never attaches, so bind gets the layout's root; attaching happens through
    // addView, which requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_setting_function, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSettingFunctionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Example: if action_export exists but action_import does not, the break leaves id as
    // R.id.action_import, and action_reset is never searched.
    missingId: {
      id = R.id.action_export;
      TextView actionExport = rootView.findViewById(id);
      if (actionExport == null) {
        break missingId;
      }

      id = R.id.action_import;
      TextView actionImport = rootView.findViewById(id);
      if (actionImport == null) {
        break missingId;
      }

      id = R.id.action_reset;
      TextView actionReset = rootView.findViewById(id);
      if (actionReset == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed, so a root of the wrong type fails here
      // with ClassCastException.
      return new DialogSettingFunctionBinding((LinearLayout) rootView, actionExport, actionImport,
          actionReset);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
