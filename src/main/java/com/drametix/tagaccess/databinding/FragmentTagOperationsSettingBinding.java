/*
 * Wraps the settings screen's layout in typed view references. inflate builds the tree from
 * R.layout.fragment_tag_operations_setting and passes its root to bind. bind finds the text view
 * and the included view by id and returns an immutable holder. The included view is wrapped by
 * ViewBaseSettingBinding.bind, so its children are reached through baseTagOperation, not from this
 * root.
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

public final class FragmentTagOperationsSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView actionReadWriteOptions;

  /**
   * Holds the wrapper that ViewBaseSettingBinding.bind built around the view found under
   * R.id.base_tag_operation, not that view itself.
   */
  @NonNull
  public final ViewBaseSettingBinding baseTagOperation;

  private FragmentTagOperationsSettingBinding(@NonNull LinearLayout rootView,
      @NonNull TextView actionReadWriteOptions, @NonNull ViewBaseSettingBinding baseTagOperation) {
    this.rootView = rootView;
    this.actionReadWriteOptions = actionReadWriteOptions;
    this.baseTagOperation = baseTagOperation;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTagOperationsSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTagOperationsSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False here lets the parent supply layout parameters without attaching. Attaching happens
    // below only when asked, so a true flag needs a non-null parent or addView throws.
    View root = inflater.inflate(R.layout.fragment_tag_operations_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTagOperationsSettingBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.action_read_write_options;
      TextView actionReadWriteOptions = rootView.findViewById(id);
      if (actionReadWriteOptions == null) {
        break missingId;
      }

      id = R.id.base_tag_operation;
      View baseTagOperation = rootView.findViewById(id);
      if (baseTagOperation == null) {
        break missingId;
      }
      ViewBaseSettingBinding binding_baseTagOperation = ViewBaseSettingBinding.bind(baseTagOperation);

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new FragmentTagOperationsSettingBinding((LinearLayout) rootView,
          actionReadWriteOptions, binding_baseTagOperation);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
