/*
 * Holds the image button and recycler view of the fragment_data_editing layout under a
 * LinearLayout root. inflate builds the layout and passes its root to bind, which finds both views
 * by id, btn_addRule first, and only then calls the private constructor; a missing one ends in a
 * NullPointerException naming its id.
 */
package com.drametix.tagaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.drametix.tagaccess.R;

public final class FragmentDataEditingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnAddRule;

  @NonNull
  public final RecyclerView recyclerViewRule;

  private FragmentDataEditingBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnAddRule, @NonNull RecyclerView recyclerViewRule) {
    this.rootView = rootView;
    this.btnAddRule = btnAddRule;
    this.recyclerViewRule = recyclerViewRule;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDataEditingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDataEditingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned value the inflated root, not the parent; attaching is done
    // below and requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_data_editing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDataEditingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // If btn_addRule is absent, the block is left before recyclerView_rule is looked up, so the
    // error names btn_addRule.
    missingId: {
      id = R.id.btn_addRule;
      ImageButton btnAddRule = rootView.findViewById(id);
      if (btnAddRule == null) {
        break missingId;
      }

      id = R.id.recyclerView_rule;
      RecyclerView recyclerViewRule = rootView.findViewById(id);
      if (recyclerViewRule == null) {
        break missingId;
      }

      // The LinearLayout cast is reached only when both lookups succeed.
      return new FragmentDataEditingBinding((LinearLayout) rootView, btnAddRule, recyclerViewRule);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
