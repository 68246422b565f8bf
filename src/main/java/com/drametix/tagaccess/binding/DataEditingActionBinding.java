/*
 * Inflates or wraps a ScrollView-rooted layout and resolves thirteen child widgets (buttons, a
 * checkbox, two edit fields, three linear layouts and a RecyclerView) into public final fields.
 * inflate builds the view tree and hands its root to bind. bind looks up each ID in a fixed order
 * and either returns a fully populated binding or throws a NullPointerException naming the first
 * missing ID. Fields are never reassigned, so one binding stays tied to one view tree.
 */
package com.drametix.tagaccess.binding;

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

import com.drametix.tagaccess.R;

public final class DataEditingActionBinding {
  @NonNull
  private final ScrollView rootView;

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
   * Private so instances come only from bind, which passes each of the thirteen child views only
   * after its null check.
   */
  private DataEditingActionBinding(@NonNull ScrollView rootView, @NonNull Button btnAddInput,
      @NonNull Button btnAddReg, @NonNull Button btnAddReplace, @NonNull Button btnAddSwitch,
      @NonNull Button btnCancel, @NonNull Button btnConfirm, @NonNull CheckBox checkboxFilter,
      @NonNull EditText editRegex, @NonNull EditText editRuleName,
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

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DataEditingActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout's own root rather than
    // parent, and that root is the view bind must receive; parent, when given, still supplies the
    // root's layout parameters.
    View root = inflater.inflate(R.layout.fragment_data_editing_action, parent, false);
    // When attachToParent is true, parent must be non-null because it is used directly here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DataEditingActionBinding bind(@NonNull View rootView) {
    int id;
    // break from any failed lookup skips the return and lands on the throw after the block, with
    // id still set to the ID that failed.
    missingId: {
      // Lookups run in this fixed order, so when several IDs are absent the earliest is reported;
      // for example, if both btn_cancel and edit_regex are missing, the message names btn_cancel.
      id = R.id.btn_addInput;
      Button btnAddInput = (Button) rootView.findViewById(id);
      if (btnAddInput == null) {
        break missingId;
      }

      id = R.id.btn_addReg;
      Button btnAddReg = (Button) rootView.findViewById(id);
      if (btnAddReg == null) {
        break missingId;
      }

      id = R.id.btn_addReplace;
      Button btnAddReplace = (Button) rootView.findViewById(id);
      if (btnAddReplace == null) {
        break missingId;
      }

      id = R.id.btn_addSwitch;
      Button btnAddSwitch = (Button) rootView.findViewById(id);
      if (btnAddSwitch == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      Button btnCancel = (Button) rootView.findViewById(id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      Button btnConfirm = (Button) rootView.findViewById(id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.checkbox_filter;
      CheckBox checkboxFilter = (CheckBox) rootView.findViewById(id);
      if (checkboxFilter == null) {
        break missingId;
      }

      id = R.id.edit_regex;
      EditText editRegex = (EditText) rootView.findViewById(id);
      if (editRegex == null) {
        break missingId;
      }

      id = R.id.edit_ruleName;
      EditText editRuleName = (EditText) rootView.findViewById(id);
      if (editRuleName == null) {
        break missingId;
      }

      id = R.id.layout_filterOn;
      LinearLayout layoutFilterOn = (LinearLayout) rootView.findViewById(id);
      if (layoutFilterOn == null) {
        break missingId;
      }

      id = R.id.layout_input_switch_replace;
      LinearLayout layoutInputSwitchReplace = (LinearLayout) rootView.findViewById(id);
      if (layoutInputSwitchReplace == null) {
        break missingId;
      }

      id = R.id.layout_replace_regex;
      LinearLayout layoutReplaceRegex = (LinearLayout) rootView.findViewById(id);
      if (layoutReplaceRegex == null) {
        break missingId;
      }

      id = R.id.recyclerView_action;
      RecyclerView recyclerViewAction = (RecyclerView) rootView.findViewById(id);
      if (recyclerViewAction == null) {
        break missingId;
      }

      // The root cast requires the layout's top-level view to be a ScrollView, otherwise
      // ClassCastException is thrown here.
      return new DataEditingActionBinding((ScrollView) rootView, btnAddInput, btnAddReg,
          btnAddReplace, btnAddSwitch, btnCancel, btnConfirm, checkboxFilter, editRegex,
          editRuleName, layoutFilterOn, layoutInputSwitchReplace, layoutReplaceRegex,
          recyclerViewAction);
    }
    // getResourceName turns the failed ID into its package:type/entry name, e.g. one ending in
    // id/recyclerView_action, which is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
