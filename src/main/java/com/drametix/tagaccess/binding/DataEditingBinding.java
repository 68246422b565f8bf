/*
 * Binds an already-inflated data-editing layout into a holder with one public final reference per
 * child view, including a nested AddTagButtonsBinding for an included block. bind checks fourteen
 * ids in a fixed order, stops at the first one that is absent and throws a NullPointerException
 * that names it; only a fully resolved set reaches the private constructor. No inflate or getRoot
 * is offered here, so callers supply a root inflated elsewhere, and that root must be a
 * LinearLayout.
 */
package com.drametix.tagaccess.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drametix.tagaccess.R;
import com.drametix.tagaccess.ui.component.KeyEditText;

/**
 * Instances are immutable: every field is final and assigned once in the private constructor, so a
 * holder never points at a partly found set of views.
 */
public final class DataEditingBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final KeyEditText editContent;

  @NonNull
  public final EditText editIndex;

  @NonNull
  public final EditText editRange;

  @NonNull
  public final EditText editRegexReplace;

  /**
   * Holds a binding, not a View: the included block is resolved into its own holder during bind.
   */
  @NonNull
  public final AddTagButtonsBinding expansionFunction;

  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final LinearLayout layoutIndex;

  @NonNull
  public final LinearLayout layoutRange;

  @NonNull
  public final LinearLayout layoutRegexReplace;

  @NonNull
  public final LinearLayout layoutSymbol;

  @NonNull
  public final TextView msgDataEditing;

  @NonNull
  public final ScrollView scrollDataEditingAction;

  @NonNull
  public final Spinner spinnerSymbol;

  @NonNull
  public final TextView titleDataEditing;

  private DataEditingBinding(@NonNull LinearLayout rootView, @NonNull KeyEditText editContent,
      @NonNull EditText editIndex, @NonNull EditText editRange, @NonNull EditText editRegexReplace,
      @NonNull AddTagButtonsBinding expansionFunction, @NonNull LinearLayout layoutContent,
      @NonNull LinearLayout layoutIndex, @NonNull LinearLayout layoutRange,
      @NonNull LinearLayout layoutRegexReplace, @NonNull LinearLayout layoutSymbol,
      @NonNull TextView msgDataEditing, @NonNull ScrollView scrollDataEditingAction,
      @NonNull Spinner spinnerSymbol, @NonNull TextView titleDataEditing) {
    // Plain assignments with no checks; the non-null guarantee comes from bind, which is the only
    // caller.
    this.rootView = rootView;
    this.editContent = editContent;
    this.editIndex = editIndex;
    this.editRange = editRange;
    this.editRegexReplace = editRegexReplace;
    this.expansionFunction = expansionFunction;
    this.layoutContent = layoutContent;
    this.layoutIndex = layoutIndex;
    this.layoutRange = layoutRange;
    this.layoutRegexReplace = layoutRegexReplace;
    this.layoutSymbol = layoutSymbol;
    this.msgDataEditing = msgDataEditing;
    this.scrollDataEditingAction = scrollDataEditingAction;
    this.spinnerSymbol = spinnerSymbol;
    this.titleDataEditing = titleDataEditing;
  }

  /**
   * Each findViewById searches the hierarchy under rootView, so a matching id at any depth
   * satisfies the lookup, not only a direct child.
   */
  @NonNull
  public static DataEditingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // The labeled block gives every failed lookup a single exit: a break skips the return and
    // lands on the error path below, with id holding whichever lookup failed.
    missingId: {
      id = R.id.edit_content;
      KeyEditText editContent = rootView.findViewById(id);
      if (editContent == null) {
        break missingId;
      }

      id = R.id.edit_index;
      EditText editIndex = rootView.findViewById(id);
      if (editIndex == null) {
        break missingId;
      }

      id = R.id.edit_range;
      EditText editRange = rootView.findViewById(id);
      if (editRange == null) {
        break missingId;
      }

      id = R.id.edit_regexReplace;
      EditText editRegexReplace = rootView.findViewById(id);
      if (editRegexReplace == null) {
        break missingId;
      }

      id = R.id.expansion_function;
      // Looked up as a plain View so the type of the included layout's root is left to
      // AddTagButtonsBinding.
      View expansionFunction = rootView.findViewById(id);
      if (expansionFunction == null) {
        break missingId;
      }
      // The nested bind runs before the later lookups, so any exception it throws surfaces ahead
      // of a missing view further down the list, such as layout_content.
      AddTagButtonsBinding binding_expansionFunction = AddTagButtonsBinding.bind(expansionFunction);

      id = R.id.layout_content;
      LinearLayout layoutContent = rootView.findViewById(id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.layout_index;
      LinearLayout layoutIndex = rootView.findViewById(id);
      if (layoutIndex == null) {
        break missingId;
      }

      id = R.id.layout_range;
      LinearLayout layoutRange = rootView.findViewById(id);
      if (layoutRange == null) {
        break missingId;
      }

      id = R.id.layout_regex_replace;
      LinearLayout layoutRegexReplace = rootView.findViewById(id);
      if (layoutRegexReplace == null) {
        break missingId;
      }

      id = R.id.layout_symbol;
      LinearLayout layoutSymbol = rootView.findViewById(id);
      if (layoutSymbol == null) {
        break missingId;
      }

      id = R.id.msg_data_editing;
      TextView msgDataEditing = rootView.findViewById(id);
      if (msgDataEditing == null) {
        break missingId;
      }

      id = R.id.scroll_data_editing_action;
      ScrollView scrollDataEditingAction = rootView.findViewById(id);
      if (scrollDataEditingAction == null) {
        break missingId;
      }

      id = R.id.spinner_symbol;
      Spinner spinnerSymbol = rootView.findViewById(id);
      if (spinnerSymbol == null) {
        break missingId;
      }

      id = R.id.title_data_editing;
      TextView titleDataEditing = rootView.findViewById(id);
      if (titleDataEditing == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded. The cast to LinearLayout happens here,
      // so a root of another type throws ClassCastException even though every child was found.
      return new DataEditingBinding((LinearLayout) rootView, editContent, editIndex, editRange,
          editRegexReplace, binding_expansionFunction, layoutContent, layoutIndex, layoutRange,
          layoutRegexReplace, layoutSymbol, msgDataEditing, scrollDataEditingAction, spinnerSymbol,
          titleDataEditing);
    }
    // Only the first missing id is reported. If edit_index and spinner_symbol were both absent,
    // the message names edit_index, because the break happens at that lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
