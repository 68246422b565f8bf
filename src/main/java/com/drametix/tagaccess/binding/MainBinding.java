/*
 * Inflates or binds the fragment_main layout, a LinearLayout root holding two LinearLayout
 * sections and a RecyclerView, into a holder of public final references. inflate passes the new
 * tree to bind, which checks the three ids in order and throws a NullPointerException naming the
 * first missing one.
 */
package com.drametix.tagaccess.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.drametix.tagaccess.R;

public final class MainBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutFunction;

  @NonNull
  public final LinearLayout layoutIntroduction;

  /**
   * Only located here; this class sets no adapter or layout manager on the list.
   */
  @NonNull
  public final RecyclerView recyclerViewMain;

  private MainBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layoutFunction,
      @NonNull LinearLayout layoutIntroduction, @NonNull RecyclerView recyclerViewMain) {
    this.rootView = rootView;
    this.layoutFunction = layoutFunction;
    this.layoutIntroduction = layoutIntroduction;
    this.recyclerViewMain = recyclerViewMain;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent supplies layout params while attaching is left to addView, which needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing view leaves the root already attached when the
    // exception is thrown.
    return bind(root);
  }

  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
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

      id = R.id.recyclerView_main;
      RecyclerView recyclerViewMain = rootView.findViewById(id);
      if (recyclerViewMain == null) {
        break missingId;
      }

      return new MainBinding((LinearLayout) rootView, layoutFunction, layoutIntroduction,
          recyclerViewMain);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
