/*
 * Holds typed references to the views of the fragment_data_wedge_setting layout, whose root must
 * be a FrameLayout: LinearLayouts, TextViews, Switches, ToggleButtons and a nested
 * ViewBaseSettingBinding for the base_data_wedge view. inflate builds the layout and passes its
 * root to bind, which can also take a tree inflated elsewhere. bind finds each view by id in a
 * fixed order, wraps base_data_wedge with ViewBaseSettingBinding.bind, and builds the instance
 * only when all lookups succeed; the first missing id ends the method with a NullPointerException
 * naming it.
 */
package com.drametix.tagaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drametix.tagaccess.R;

public final class FragmentDataWedgeSettingBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot as a FrameLayout, narrowing the View return type that
   * ViewBinding declares.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * A TextView, unlike the other action_ fields, which are LinearLayouts; changing its view type
   * in the layout needs a matching change here and in bind, or the assignment in bind fails with
   * ClassCastException.
   */
  @NonNull
  public final TextView actionAdvancedEditing;

  /**
   * Each action_ LinearLayout is stored as found, and bind returns only after checking it is
   * non-null, so callers can use it without null checks.
   */
  @NonNull
  public final LinearLayout actionDuration;

  @NonNull
  public final LinearLayout actionFind;

  @NonNull
  public final LinearLayout actionIntentAction;

  @NonNull
  public final LinearLayout actionIntentByteArray;

  @NonNull
  public final LinearLayout actionIntentExtras;

  @NonNull
  public final LinearLayout actionIntentKey;

  @NonNull
  public final LinearLayout actionIntentLength;

  @NonNull
  public final LinearLayout actionIntentType;

  @NonNull
  public final LinearLayout actionOutputMethod;

  @NonNull
  public final LinearLayout actionPrefix;

  @NonNull
  public final LinearLayout actionReplaceBy;

  @NonNull
  public final LinearLayout actionSuffix;

  @NonNull
  public final LinearLayout actionTerminator;

  /**
   * A nested binding, not a raw View: bind looks up the base_data_wedge view and passes it to
   * ViewBaseSettingBinding.bind, and only that result is stored.
   */
  @NonNull
  public final ViewBaseSettingBinding baseDataWedge;

  /**
   * The view declared in the layout under this id must be compatible with android.widget.Switch,
   * since bind assigns the found view to this type.
   */
  @NonNull
  public final Switch beepOnRead;

  @NonNull
  public final TextView duration;

  @NonNull
  public final Switch enableDataWedge;

  @NonNull
  public final TextView find;

  @NonNull
  public final TextView intentAction;

  @NonNull
  public final TextView intentByteArray;

  @NonNull
  public final TextView intentExtras;

  @NonNull
  public final TextView intentKey;

  @NonNull
  public final TextView intentLength;

  @NonNull
  public final TextView intentType;

  @NonNull
  public final TextView outputMethod;

  @NonNull
  public final TextView prefix;

  @NonNull
  public final Switch readOnce;

  @NonNull
  public final TextView replaceBy;

  @NonNull
  public final TextView suffix;

  @NonNull
  public final TextView terminator;

  /**
   * Both toggle fields are ToggleButtons and, like the other fields, are set once and non-null
   * after bind.
   */
  @NonNull
  public final ToggleButton toggleDataEditingType;

  @NonNull
  public final ToggleButton toggleOutputEncoding;

  @NonNull
  public final Switch vibrateOnRead;

  /**
   * Private and positional: many arguments share a type, so two swapped TextViews still compile
   * but wire fields to the wrong views, and the call at the end of bind must match this order.
   */
  private FragmentDataWedgeSettingBinding(@NonNull FrameLayout rootView,
      @NonNull TextView actionAdvancedEditing, @NonNull LinearLayout actionDuration,
      @NonNull LinearLayout actionFind, @NonNull LinearLayout actionIntentAction,
      @NonNull LinearLayout actionIntentByteArray, @NonNull LinearLayout actionIntentExtras,
      @NonNull LinearLayout actionIntentKey, @NonNull LinearLayout actionIntentLength,
      @NonNull LinearLayout actionIntentType, @NonNull LinearLayout actionOutputMethod,
      @NonNull LinearLayout actionPrefix, @NonNull LinearLayout actionReplaceBy,
      @NonNull LinearLayout actionSuffix, @NonNull LinearLayout actionTerminator,
      @NonNull ViewBaseSettingBinding baseDataWedge, @NonNull Switch beepOnRead,
      @NonNull TextView duration, @NonNull Switch enableDataWedge, @NonNull TextView find,
      @NonNull TextView intentAction, @NonNull TextView intentByteArray,
      @NonNull TextView intentExtras, @NonNull TextView intentKey, @NonNull TextView intentLength,
      @NonNull TextView intentType, @NonNull TextView outputMethod, @NonNull TextView prefix,
      @NonNull Switch readOnce, @NonNull TextView replaceBy, @NonNull TextView suffix,
      @NonNull TextView terminator, @NonNull ToggleButton toggleDataEditingType,
      @NonNull ToggleButton toggleOutputEncoding, @NonNull Switch vibrateOnRead) {
    // Only assignments here; all checks happen in bind before this point.
    this.rootView = rootView;
    this.actionAdvancedEditing = actionAdvancedEditing;
    this.actionDuration = actionDuration;
    this.actionFind = actionFind;
    this.actionIntentAction = actionIntentAction;
    this.actionIntentByteArray = actionIntentByteArray;
    this.actionIntentExtras = actionIntentExtras;
    this.actionIntentKey = actionIntentKey;
    this.actionIntentLength = actionIntentLength;
    this.actionIntentType = actionIntentType;
    this.actionOutputMethod = actionOutputMethod;
    this.actionPrefix = actionPrefix;
    this.actionReplaceBy = actionReplaceBy;
    this.actionSuffix = actionSuffix;
    this.actionTerminator = actionTerminator;
    this.baseDataWedge = baseDataWedge;
    this.beepOnRead = beepOnRead;
    this.duration = duration;
    this.enableDataWedge = enableDataWedge;
    this.find = find;
    this.intentAction = intentAction;
    this.intentByteArray = intentByteArray;
    this.intentExtras = intentExtras;
    this.intentKey = intentKey;
    this.intentLength = intentLength;
    this.intentType = intentType;
    this.outputMethod = outputMethod;
    this.prefix = prefix;
    this.readOnce = readOnce;
    this.replaceBy = replaceBy;
    this.suffix = suffix;
    this.terminator = terminator;
    this.toggleDataEditingType = toggleDataEditingType;
    this.toggleOutputEncoding = toggleOutputEncoding;
    this.vibrateOnRead = vibrateOnRead;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDataWedgeSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout params on the root element of the layout are not applied, and the
    // root is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDataWedgeSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the result is the inflated root even when a parent is
    // given; attachment happens below.
    View root = inflater.inflate(R.layout.fragment_data_wedge_setting, parent, false);
    if (attachToParent) {
      // Reached only with attachToParent true, which needs a non-null parent.
      parent.addView(root);
    }
    // A lookup failure in bind surfaces here as a NullPointerException after the root has already
    // been added to the parent when attachToParent is true.
    return bind(root);
  }

  @NonNull
  public static FragmentDataWedgeSettingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each failed lookup jumps past the return to the throw at the end, so the lookups form a
    // chain in which the first missing view stops the rest.
    missingId: {
      // Checked first, so if it is missing the error names action_advanced_editing regardless of
      // any other absent views.
      id = R.id.action_advanced_editing;
      TextView actionAdvancedEditing = rootView.findViewById(id);
      if (actionAdvancedEditing == null) {
        break missingId;
      }

      id = R.id.action_duration;
      LinearLayout actionDuration = rootView.findViewById(id);
      if (actionDuration == null) {
        break missingId;
      }

      id = R.id.action_find;
      LinearLayout actionFind = rootView.findViewById(id);
      if (actionFind == null) {
        break missingId;
      }

      id = R.id.action_intent_action;
      LinearLayout actionIntentAction = rootView.findViewById(id);
      if (actionIntentAction == null) {
        break missingId;
      }

      id = R.id.action_intent_byte_array;
      LinearLayout actionIntentByteArray = rootView.findViewById(id);
      if (actionIntentByteArray == null) {
        break missingId;
      }

      id = R.id.action_intent_extras;
      LinearLayout actionIntentExtras = rootView.findViewById(id);
      if (actionIntentExtras == null) {
        break missingId;
      }

      id = R.id.action_intent_key;
      LinearLayout actionIntentKey = rootView.findViewById(id);
      if (actionIntentKey == null) {
        break missingId;
      }

      id = R.id.action_intent_length;
      LinearLayout actionIntentLength = rootView.findViewById(id);
      if (actionIntentLength == null) {
        break missingId;
      }

      id = R.id.action_intent_type;
      LinearLayout actionIntentType = rootView.findViewById(id);
      if (actionIntentType == null) {
        break missingId;
      }

      id = R.id.action_output_method;
      LinearLayout actionOutputMethod = rootView.findViewById(id);
      if (actionOutputMethod == null) {
        break missingId;
      }

      id = R.id.action_prefix;
      LinearLayout actionPrefix = rootView.findViewById(id);
      if (actionPrefix == null) {
        break missingId;
      }

      id = R.id.action_replace_by;
      LinearLayout actionReplaceBy = rootView.findViewById(id);
      if (actionReplaceBy == null) {
        break missingId;
      }

      id = R.id.action_suffix;
      LinearLayout actionSuffix = rootView.findViewById(id);
      if (actionSuffix == null) {
        break missingId;
      }

      id = R.id.action_terminator;
      LinearLayout actionTerminator = rootView.findViewById(id);
      if (actionTerminator == null) {
        break missingId;
      }

      id = R.id.base_data_wedge;
      // Fetched as a plain View, which is all that the null check and ViewBaseSettingBinding.bind
      // below need.
      View baseDataWedge = rootView.findViewById(id);
      if (baseDataWedge == null) {
        break missingId;
      }
      // Called only after the null check, so it never receives null; its return value becomes the
      // baseDataWedge field, and anything it throws leaves this method without reaching the throw
      // below.
      ViewBaseSettingBinding binding_baseDataWedge = ViewBaseSettingBinding.bind(baseDataWedge);

      // Lookups after the nested bind continue from the same rootView, so the order of this chain,
      // not the layout nesting, decides which missing id is reported.
      id = R.id.beep_on_read;
      Switch beepOnRead = rootView.findViewById(id);
      if (beepOnRead == null) {
        break missingId;
      }

      id = R.id.duration;
      TextView duration = rootView.findViewById(id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.enable_data_wedge;
      Switch enableDataWedge = rootView.findViewById(id);
      if (enableDataWedge == null) {
        break missingId;
      }

      id = R.id.find;
      TextView find = rootView.findViewById(id);
      if (find == null) {
        break missingId;
      }

      id = R.id.intent_action;
      TextView intentAction = rootView.findViewById(id);
      if (intentAction == null) {
        break missingId;
      }

      id = R.id.intent_byte_array;
      TextView intentByteArray = rootView.findViewById(id);
      if (intentByteArray == null) {
        break missingId;
      }

      id = R.id.intent_extras;
      TextView intentExtras = rootView.findViewById(id);
      if (intentExtras == null) {
        break missingId;
      }

      id = R.id.intent_key;
      TextView intentKey = rootView.findViewById(id);
      if (intentKey == null) {
        break missingId;
      }

      id = R.id.intent_length;
      TextView intentLength = rootView.findViewById(id);
      if (intentLength == null) {
        break missingId;
      }

      id = R.id.intent_type;
      TextView intentType = rootView.findViewById(id);
      if (intentType == null) {
        break missingId;
      }

      id = R.id.output_method;
      TextView outputMethod = rootView.findViewById(id);
      if (outputMethod == null) {
        break missingId;
      }

      // If every lookup up to output_method succeeds and prefix is missing, id is R.id.prefix at
      // the break, so the message names prefix even if read_once or suffix are also missing.
      id = R.id.prefix;
      TextView prefix = rootView.findViewById(id);
      if (prefix == null) {
        break missingId;
      }

      id = R.id.read_once;
      Switch readOnce = rootView.findViewById(id);
      if (readOnce == null) {
        break missingId;
      }

      id = R.id.replace_by;
      TextView replaceBy = rootView.findViewById(id);
      if (replaceBy == null) {
        break missingId;
      }

      id = R.id.suffix;
      TextView suffix = rootView.findViewById(id);
      if (suffix == null) {
        break missingId;
      }

      id = R.id.terminator;
      TextView terminator = rootView.findViewById(id);
      if (terminator == null) {
        break missingId;
      }

      id = R.id.toggle_data_editing_type;
      ToggleButton toggleDataEditingType = rootView.findViewById(id);
      if (toggleDataEditingType == null) {
        break missingId;
      }

      id = R.id.toggle_output_encoding;
      ToggleButton toggleOutputEncoding = rootView.findViewById(id);
      if (toggleOutputEncoding == null) {
        break missingId;
      }

      id = R.id.vibrate_on_read;
      Switch vibrateOnRead = rootView.findViewById(id);
      if (vibrateOnRead == null) {
        break missingId;
      }

      // The FrameLayout cast runs only once all lookups succeed, so a full set of ids under a
      // different root type ends in ClassCastException, not the NullPointerException below.
      return new FragmentDataWedgeSettingBinding((FrameLayout) rootView, actionAdvancedEditing,
          actionDuration, actionFind, actionIntentAction, actionIntentByteArray, actionIntentExtras,
          actionIntentKey, actionIntentLength, actionIntentType, actionOutputMethod, actionPrefix,
          actionReplaceBy, actionSuffix, actionTerminator, binding_baseDataWedge, beepOnRead,
          duration, enableDataWedge, find, intentAction, intentByteArray, intentExtras, intentKey,
          intentLength, intentType, outputMethod, prefix, readOnce, replaceBy, suffix, terminator,
          toggleDataEditingType, toggleOutputEncoding, vibrateOnRead);
    }
    // Resolves the last id tried into its full resource name; the local variable shares the
    // label's spelling, but labels and variables live in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
