/*
 * Keeps typed references to the fragment_main layout's three required children, two LinearLayout
 * sections and a RecyclerView, under a LinearLayout root. Both inflate methods inflate that layout
 * and hand the root to bind, which looks up each ID in order and throws a NullPointerException
 * naming the first one missing.
 */
package com.drametix.tagaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.drametix.tagaccess.R;

public final class FragmentMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutFunction;

  @NonNull
  public final LinearLayout layoutIntroduction;

  @NonNull
  public final RecyclerView recyclerViewMain;

  private FragmentMainBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutFunction, @NonNull LinearLayout layoutIntroduction,
      @NonNull RecyclerView recyclerViewMain) {
    this.rootView = rootView;
    this.layoutFunction = layoutFunction;
    this.layoutIntroduction = layoutIntroduction;
    this.recyclerViewMain = recyclerViewMain;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach stays false so bind receives this layout's root, and the parent only shapes its
    // layout parameters; a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.layout_function;
      LinearLayout layoutFunction = rootView.findViewById(id);
      if (layoutFunction == null) {
        break missingId;
      }

      id = R.id.layout_introduction;
      LinearLayout layoutIntroduction = rootView.findViewById(id);
      if (layoutIntroduction == null) {
        break missingId;
      }

      // The ID recyclerView_main maps to the field recyclerViewMain: the underscore is dropped and
      // the next letter capitalised.
      id = R.id.recyclerView_main;
      RecyclerView recyclerViewMain = rootView.findViewById(id);
      if (recyclerViewMain == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after all three lookups succeed.
      return new FragmentMainBinding((LinearLayout) rootView, layoutFunction, layoutIntroduction,
          recyclerViewMain);
    }
    // Example: if only recyclerView_main is absent, the first two lookups pass and the message
    // ends with a name of the form package:id/recyclerView_main.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
