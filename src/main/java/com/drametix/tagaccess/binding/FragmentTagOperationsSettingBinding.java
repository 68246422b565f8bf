/*
 * Binds a settings fragment whose LinearLayout root holds one text view and an included
 * sub-layout. bind looks up the text view, then the included view, and hands the latter to
 * DataWedgeBaseBinding.bind, so the nested binding is built as part of this one. inflate creates
 * the layout from its resource before binding.
 */
package com.drametix.tagaccess.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drametix.tagaccess.R;

public final class FragmentTagOperationsSettingBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView actionReadWriteOptions;

  @NonNull
  public final DataWedgeBaseBinding baseTagOperation;

  private FragmentTagOperationsSettingBinding(@NonNull LinearLayout rootView,
      @NonNull TextView actionReadWriteOptions, @NonNull DataWedgeBaseBinding baseTagOperation) {
    this.rootView = rootView;
    this.actionReadWriteOptions = actionReadWriteOptions;
    this.baseTagOperation = baseTagOperation;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTagOperationsSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_tag_operations_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTagOperationsSettingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.action_read_write_options;
      TextView actionReadWriteOptions = rootView.findViewById(id);
      if (actionReadWriteOptions == null) {
        break missingId;
      }

      id = R.id.base_tag_operation;
      // Looked up as a plain View, because its children are bound by the nested binding, not here.
      View baseTagOperation = rootView.findViewById(id);
      if (baseTagOperation == null) {
        break missingId;
      }
      // Any exception from the nested bind propagates out unchanged; only the two lookups in this
      // method feed the missing-ID message below.
      DataWedgeBaseBinding binding_baseTagOperation = DataWedgeBaseBinding.bind(baseTagOperation);

      return new FragmentTagOperationsSettingBinding((LinearLayout) rootView,
          actionReadWriteOptions, binding_baseTagOperation);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
