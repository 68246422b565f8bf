/*
 * Binds a LinearLayout that contains one nested section and exposes that section through its own
 * ViewBaseSettingBinding instead of through direct widget fields. bind finds the nested section's
 * root by id and hands it to ViewBaseSettingBinding.bind, then wraps the result together with the
 * outer root.
 */
package com.drametix.tagaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drametix.tagaccess.R;

public final class FragmentTagFinderSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds a binding object rather than a view; callers reach the nested widgets through it.
   */
  @NonNull
  public final ViewBaseSettingBinding baseTagFinder;

  private FragmentTagFinderSettingBinding(@NonNull LinearLayout rootView,
      @NonNull ViewBaseSettingBinding baseTagFinder) {
    this.rootView = rootView;
    this.baseTagFinder = baseTagFinder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTagFinderSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTagFinderSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout parameters during inflation. addView attaches the root when
    // asked and throws a NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.fragment_tag_finder_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTagFinderSettingBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    missingId: {
      id = R.id.base_tag_finder;
      // Looked up as a plain View, so this null check covers only the nested section's root;
      // anything inside it is left to ViewBaseSettingBinding.bind.
      View baseTagFinder = rootView.findViewById(id);
      if (baseTagFinder == null) {
        break missingId;
      }
      // Runs only after the nested root was found, so it never receives null.
      ViewBaseSettingBinding binding_baseTagFinder = ViewBaseSettingBinding.bind(baseTagFinder);

      return new FragmentTagFinderSettingBinding((LinearLayout) rootView, binding_baseTagFinder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
