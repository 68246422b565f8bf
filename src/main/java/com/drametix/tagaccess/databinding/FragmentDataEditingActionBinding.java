/*
 * Holds direct references to the views of the fragment_data_editing_action layout, whose root must
 * be a ScrollView. inflate builds that layout and hands the tree to bind, and bind can also take a
 * tree inflated elsewhere. bind looks each view up by id in a fixed order and either passes them
 * all to the private constructor or throws on the first missing one, so no instance holds a null
 * view.
 */
package com.drametix.tagaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.drametix.tagaccess.R;

public final class FragmentDataEditingActionBinding implements ViewBinding {
  /**
   * Exposed through getRoot, which narrows the View return type that ViewBinding declares to
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Set once in the constructor, and bind checks each lookup for null first, so this and the other
   * public fields are never null.
   */
  @NonNull
  public final Button btnAddInput;

  @NonNull
  public final Button btnAddReg;

  @NonNull
  public final Button btnAddReplace;

  @NonNull
  public final Button btnAddSwitch;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final CheckBox checkboxFilter;

  @NonNull
  public final EditText editRegex;

  @NonNull
  public final EditText editRuleName;

  @NonNull
  public final LinearLayout layoutFilterOn;

  @NonNull
  public final LinearLayout layoutInputSwitchReplace;

  @NonNull
  public final LinearLayout layoutReplaceRegex;

  @NonNull
  public final RecyclerView recyclerViewAction;

  /**
   * Private, so instances come only from bind.
   */
  private FragmentDataEditingActionBinding(@NonNull ScrollView rootView,
      @NonNull Button btnAddInput, @NonNull Button btnAddReg, @NonNull Button btnAddReplace,
      @NonNull Button btnAddSwitch, @NonNull Button btnCancel, @NonNull Button btnConfirm,
      @NonNull CheckBox checkboxFilter, @NonNull EditText editRegex, @NonNull EditText editRuleName,
      @NonNull LinearLayout layoutFilterOn, @NonNull LinearLayout layoutInputSwitchReplace,
      @NonNull LinearLayout layoutReplaceRegex, @NonNull RecyclerView recyclerViewAction) {
    this.rootView = rootView;
    this.btnAddInput = btnAddInput;
    this.btnAddReg = btnAddReg;
    this.btnAddReplace = btnAddReplace;
    this.btnAddSwitch = btnAddSwitch;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.checkboxFilter = checkboxFilter;
    this.editRegex = editRegex;
    this.editRuleName = editRuleName;
    this.layoutFilterOn = layoutFilterOn;
    this.layoutInputSwitchReplace = layoutInputSwitchReplace;
    this.layoutReplaceRegex = layoutReplaceRegex;
    this.recyclerViewAction = recyclerViewAction;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDataEditingActionBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, layout params declared on the layout root are not applied, and the
    // caller adds the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDataEditingActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attachToParent is true, so the parent only supplies
    // layout params and bind receives the inflated root, not the parent; attaching happens below
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_data_editing_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDataEditingActionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block past the return and lands on the throw, with id
    // still set to the id that was not found.
    missingId: {
      id = R.id.btn_addInput;
      Button btnAddInput = rootView.findViewById(id);
      if (btnAddInput == null) {
        break missingId;
      }

      id = R.id.btn_addReg;
      Button btnAddReg = rootView.findViewById(id);
      if (btnAddReg == null) {
        break missingId;
      }

      // Only the first absent view is reported: if btn_addInput and btn_addReg are found but
      // btn_addReplace is not, id stays R.id.btn_addReplace and the later lookups never run.
      id = R.id.btn_addReplace;
      Button btnAddReplace = rootView.findViewById(id);
      if (btnAddReplace == null) {
        break missingId;
      }

      id = R.id.btn_addSwitch;
      Button btnAddSwitch = rootView.findViewById(id);
      if (btnAddSwitch == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      Button btnCancel = rootView.findViewById(id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      Button btnConfirm = rootView.findViewById(id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.checkbox_filter;
      CheckBox checkboxFilter = rootView.findViewById(id);
      if (checkboxFilter == null) {
        break missingId;
      }

      id = R.id.edit_regex;
      EditText editRegex = rootView.findViewById(id);
      if (editRegex == null) {
        break missingId;
      }

      id = R.id.edit_ruleName;
      EditText editRuleName = rootView.findViewById(id);
      if (editRuleName == null) {
        break missingId;
      }

      id = R.id.layout_filterOn;
      LinearLayout layoutFilterOn = rootView.findViewById(id);
      if (layoutFilterOn == null) {
        break missingId;
      }

      id = R.id.layout_input_switch_replace;
      LinearLayout layoutInputSwitchReplace = rootView.findViewById(id);
      if (layoutInputSwitchReplace == null) {
        break missingId;
      }

      id = R.id.layout_replace_regex;
      LinearLayout layoutReplaceRegex = rootView.findViewById(id);
      if (layoutReplaceRegex == null) {
        break missingId;
      }

      id = R.id.recyclerView_action;
      RecyclerView recyclerViewAction = rootView.findViewById(id);
      if (recyclerViewAction == null) {
        break missingId;
      }

      // The cast runs only after all lookups succeed, so a tree with all ids present but a root
      // that is not a ScrollView fails with ClassCastException instead.
      return new FragmentDataEditingActionBinding((ScrollView) rootView, btnAddInput, btnAddReg,
          btnAddReplace, btnAddSwitch, btnCancel, btnConfirm, checkboxFilter, editRegex, editRuleName,
          layoutFilterOn, layoutInputSwitchReplace, layoutReplaceRegex, recyclerViewAction);
    }
    // Turns the last id tried into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
