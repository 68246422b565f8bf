package com.drametix.tagaccess.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drametix.tagaccess.R;

/**
 * Binding for the fragment_tag_finder_setting layout that provides direct references to its views.
 *
 * Use {@link #inflate} or {@link #bind} to obtain an instance.
 */
public final class TagFinderSettingBinding {
  /**
   * This field holds the binding of an included layout rather than a View. The view found under
   * base_tag_finder becomes that binding's root.
   */
  @NonNull
  public final DataWedgeBaseBinding baseTagFinder;

  @NonNull
  private final LinearLayout rootView;

  private TagFinderSettingBinding(@NonNull LinearLayout rootView,
      @NonNull DataWedgeBaseBinding baseTagFinder) {
    this.rootView = rootView;
    this.baseTagFinder = baseTagFinder;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TagFinderSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // root is the LinearLayout itself because the inflater does not attach. A true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_tag_finder_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TagFinderSettingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.base_tag_finder;
      View baseTagFinder = rootView.findViewById(id);
      if (baseTagFinder == null) {
        break missingId;
      }
      // Only the included root was checked above. The views inside it are looked up by
      // DataWedgeBaseBinding.bind, starting from that root.
      DataWedgeBaseBinding binding_baseTagFinder = DataWedgeBaseBinding.bind(baseTagFinder);

      return new TagFinderSettingBinding((LinearLayout) rootView, binding_baseTagFinder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
