/*
 * Inflates or wraps a LinearLayout-rooted layout and resolves an ImageButton and a RecyclerView
 * into public fields. inflate creates the view and passes its root to bind, which checks
 * btn_addRule first and recyclerView_rule second and throws a NullPointerException naming the
 * first ID it cannot find.
 */
package com.drametix.tagaccess.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.drametix.tagaccess.R;

public final class DataEditingRulesBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnAddRule;

  @NonNull
  public final RecyclerView ruleRecyclerView;

  private DataEditingRulesBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnAddRule,
      @NonNull RecyclerView ruleRecyclerView) {
    this.rootView = rootView;
    this.btnAddRule = btnAddRule;
    this.ruleRecyclerView = ruleRecyclerView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DataEditingRulesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the returned view is the layout root that bind expects; attaching
    // happens separately just below.
    View root = inflater.inflate(R.layout.fragment_data_editing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DataEditingRulesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_addRule;
      ImageButton btnAddRule = (ImageButton) rootView.findViewById(id);
      if (btnAddRule == null) {
        break missingId;
      }

      id = R.id.recyclerView_rule;
      RecyclerView ruleRecyclerView = (RecyclerView) rootView.findViewById(id);
      if (ruleRecyclerView == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded; the root must be a LinearLayout or the cast
      // throws.
      return new DataEditingRulesBinding((LinearLayout) rootView, btnAddRule, ruleRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
