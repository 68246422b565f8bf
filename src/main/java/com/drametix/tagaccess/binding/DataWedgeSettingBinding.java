/*
 * Inflates or wraps a FrameLayout-rooted settings layout and resolves twenty-five entries into
 * public final fields: switches, a button, a toggle button, a plain TextView, many TitleTextView
 * rows, and one nested DataWedgeBaseBinding. inflate creates the view tree and passes its root to
 * bind. bind looks up each ID in a fixed order. For base_data_wedge it runs
 * DataWedgeBaseBinding.bind on the found view, so that nested layout's three children are checked
 * in the middle of the outer sequence. Any missing ID ends bind with a NullPointerException naming
 * it; success returns a binding whose fields are all non-null.
 */
package com.drametix.tagaccess.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drametix.tagaccess.R;
import com.drametix.tagaccess.ui.component.TitleTextView;

public final class DataWedgeSettingBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView actionAdvancedEditingView;

  /**
   * Unlike the other fields this is a binding, not a view; its own fields give the three children
   * resolved beneath base_data_wedge.
   */
  @NonNull
  public final DataWedgeBaseBinding baseDataWedge;

  /**
   * This and every view field below are non-null once constructed, because bind aborts before the
   * constructor on any missing ID.
   */
  @NonNull
  public final Switch beepOnReadSwitch;

  @NonNull
  public final Button buttonOutputEncoding;

  @NonNull
  public final TitleTextView durationView;

  @NonNull
  public final Switch enableDataWedgeSwitch;

  @NonNull
  public final TitleTextView findView;

  @NonNull
  public final TitleTextView intentActionView;

  @NonNull
  public final TitleTextView intentByteArrayView;

  @NonNull
  public final TitleTextView intentExtrasView;

  @NonNull
  public final TitleTextView intentKeyView;

  @NonNull
  public final TitleTextView intentLengthView;

  @NonNull
  public final TitleTextView intentRssiView;

  @NonNull
  public final TitleTextView intentTimestampView;

  @NonNull
  public final TitleTextView intentTypeView;

  @NonNull
  public final TitleTextView outputMethodView;

  @NonNull
  public final TitleTextView prefixView;

  @NonNull
  public final Switch readOnceSwitch;

  @NonNull
  public final TitleTextView replaceByView;

  @NonNull
  public final TitleTextView sgtinFormatEditingView;

  @NonNull
  public final TitleTextView suffixView;

  @NonNull
  public final TitleTextView terminatorView;

  @NonNull
  public final TitleTextView timestampDataEditingView;

  @NonNull
  public final ToggleButton toggleDataEditingType;

  @NonNull
  public final Switch vibrateOnReadSwitch;

  /**
   * Private so the only caller is bind; arguments arrive in the same order as the lookups, with
   * the nested binding second.
   */
  private DataWedgeSettingBinding(@NonNull FrameLayout rootView,
      @NonNull TextView actionAdvancedEditingView, @NonNull DataWedgeBaseBinding baseDataWedge,
      @NonNull Switch beepOnReadSwitch, @NonNull Button buttonOutputEncoding,
      @NonNull TitleTextView durationView, @NonNull Switch enableDataWedgeSwitch,
      @NonNull TitleTextView findView, @NonNull TitleTextView intentActionView,
      @NonNull TitleTextView intentByteArrayView, @NonNull TitleTextView intentExtrasView,
      @NonNull TitleTextView intentKeyView, @NonNull TitleTextView intentLengthView,
      @NonNull TitleTextView intentRssiView, @NonNull TitleTextView intentTimestampView,
      @NonNull TitleTextView intentTypeView, @NonNull TitleTextView outputMethodView,
      @NonNull TitleTextView prefixView, @NonNull Switch readOnceSwitch,
      @NonNull TitleTextView replaceByView, @NonNull TitleTextView sgtinFormatEditingView,
      @NonNull TitleTextView suffixView, @NonNull TitleTextView terminatorView,
      @NonNull TitleTextView timestampDataEditingView, @NonNull ToggleButton toggleDataEditingType,
      @NonNull Switch vibrateOnReadSwitch) {
    this.rootView = rootView;
    this.actionAdvancedEditingView = actionAdvancedEditingView;
    this.baseDataWedge = baseDataWedge;
    this.beepOnReadSwitch = beepOnReadSwitch;
    this.buttonOutputEncoding = buttonOutputEncoding;
    this.durationView = durationView;
    this.enableDataWedgeSwitch = enableDataWedgeSwitch;
    this.findView = findView;
    this.intentActionView = intentActionView;
    this.intentByteArrayView = intentByteArrayView;
    this.intentExtrasView = intentExtrasView;
    this.intentKeyView = intentKeyView;
    this.intentLengthView = intentLengthView;
    this.intentRssiView = intentRssiView;
    this.intentTimestampView = intentTimestampView;
    this.intentTypeView = intentTypeView;
    this.outputMethodView = outputMethodView;
    this.prefixView = prefixView;
    this.readOnceSwitch = readOnceSwitch;
    this.replaceByView = replaceByView;
    this.sgtinFormatEditingView = sgtinFormatEditingView;
    this.suffixView = suffixView;
    this.terminatorView = terminatorView;
    this.timestampDataEditingView = timestampDataEditingView;
    this.toggleDataEditingType = toggleDataEditingType;
    this.vibrateOnReadSwitch = vibrateOnReadSwitch;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DataWedgeSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached makes inflate return the FrameLayout root itself rather than parent,
    // which is the view bind casts and searches.
    View root = inflater.inflate(R.layout.fragment_data_wedge_setting, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DataWedgeSettingBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks out of this block to the throw below with id still holding the
    // failed ID; a full run returns from inside.
    missingId: {
      id = R.id.action_advanced_editing;
      TextView actionAdvancedEditingView = (TextView) rootView.findViewById(id);
      if (actionAdvancedEditingView == null) {
        break missingId;
      }

      // Typed only as View because it is not used as a widget here; it is handed to the nested
      // bind, which casts it to LinearLayout.
      id = R.id.base_data_wedge;
      View baseDataWedge = rootView.findViewById(id);
      if (baseDataWedge == null) {
        break missingId;
      }
      // The nested bind searches only beneath baseDataWedge and throws its own
      // NullPointerException naming active_module, active_profile or assistant if one is missing.
      // That error surfaces before any later outer ID is checked, so a missing beep_on_read goes
      // unreported while assistant is also missing.
      DataWedgeBaseBinding binding_baseDataWedge = DataWedgeBaseBinding.bind(baseDataWedge);

      // This and the enable_data_wedge, read_once and vibrate_on_read lookups cast to
      // android.widget.Switch; a different widget class under these IDs fails at the cast, not at
      // the null check.
      id = R.id.beep_on_read;
      Switch beepOnReadSwitch = (Switch) rootView.findViewById(id);
      if (beepOnReadSwitch == null) {
        break missingId;
      }

      id = R.id.button_output_encoding;
      Button buttonOutputEncoding = (Button) rootView.findViewById(id);
      if (buttonOutputEncoding == null) {
        break missingId;
      }

      // Most remaining lookups cast to TitleTextView, which succeeds only if the layout declares
      // that class or a subclass for the ID.
      id = R.id.duration;
      TitleTextView durationView = (TitleTextView) rootView.findViewById(id);
      if (durationView == null) {
        break missingId;
      }

      id = R.id.enable_data_wedge;
      Switch enableDataWedgeSwitch = (Switch) rootView.findViewById(id);
      if (enableDataWedgeSwitch == null) {
        break missingId;
      }

      id = R.id.find;
      TitleTextView findView = (TitleTextView) rootView.findViewById(id);
      if (findView == null) {
        break missingId;
      }

      id = R.id.intent_action;
      TitleTextView intentActionView = (TitleTextView) rootView.findViewById(id);
      if (intentActionView == null) {
        break missingId;
      }

      id = R.id.intent_byte_array;
      TitleTextView intentByteArrayView = (TitleTextView) rootView.findViewById(id);
      if (intentByteArrayView == null) {
        break missingId;
      }

      id = R.id.intent_extras;
      TitleTextView intentExtrasView = (TitleTextView) rootView.findViewById(id);
      if (intentExtrasView == null) {
        break missingId;
      }

      id = R.id.intent_key;
      TitleTextView intentKeyView = (TitleTextView) rootView.findViewById(id);
      if (intentKeyView == null) {
        break missingId;
      }

      id = R.id.intent_length;
      TitleTextView intentLengthView = (TitleTextView) rootView.findViewById(id);
      if (intentLengthView == null) {
        break missingId;
      }

      id = R.id.intent_rssi;
      TitleTextView intentRssiView = (TitleTextView) rootView.findViewById(id);
      if (intentRssiView == null) {
        break missingId;
      }

      id = R.id.intent_timestamp;
      TitleTextView intentTimestampView = (TitleTextView) rootView.findViewById(id);
      if (intentTimestampView == null) {
        break missingId;
      }

      id = R.id.intent_type;
      TitleTextView intentTypeView = (TitleTextView) rootView.findViewById(id);
      if (intentTypeView == null) {
        break missingId;
      }

      id = R.id.output_method;
      TitleTextView outputMethodView = (TitleTextView) rootView.findViewById(id);
      if (outputMethodView == null) {
        break missingId;
      }

      id = R.id.prefix;
      TitleTextView prefixView = (TitleTextView) rootView.findViewById(id);
      if (prefixView == null) {
        break missingId;
      }

      id = R.id.read_once;
      Switch readOnceSwitch = (Switch) rootView.findViewById(id);
      if (readOnceSwitch == null) {
        break missingId;
      }

      id = R.id.replace_by;
      TitleTextView replaceByView = (TitleTextView) rootView.findViewById(id);
      if (replaceByView == null) {
        break missingId;
      }

      id = R.id.sgtin_format_editing;
      TitleTextView sgtinFormatEditingView = (TitleTextView) rootView.findViewById(id);
      if (sgtinFormatEditingView == null) {
        break missingId;
      }

      id = R.id.suffix;
      TitleTextView suffixView = (TitleTextView) rootView.findViewById(id);
      if (suffixView == null) {
        break missingId;
      }

      id = R.id.terminator;
      TitleTextView terminatorView = (TitleTextView) rootView.findViewById(id);
      if (terminatorView == null) {
        break missingId;
      }

      id = R.id.timestamp_data_editing;
      TitleTextView timestampDataEditingView = (TitleTextView) rootView.findViewById(id);
      if (timestampDataEditingView == null) {
        break missingId;
      }

      // The only ToggleButton in the layout; a plain Button under this ID would fail the cast.
      id = R.id.toggle_data_editing_type;
      ToggleButton toggleDataEditingType = (ToggleButton) rootView.findViewById(id);
      if (toggleDataEditingType == null) {
        break missingId;
      }

      id = R.id.vibrate_on_read;
      Switch vibrateOnReadSwitch = (Switch) rootView.findViewById(id);
      if (vibrateOnReadSwitch == null) {
        break missingId;
      }

      // The nested binding is passed, not the raw base_data_wedge view, so callers reach its
      // children through baseDataWedge's fields.
      return new DataWedgeSettingBinding((FrameLayout) rootView, actionAdvancedEditingView,
          binding_baseDataWedge, beepOnReadSwitch, buttonOutputEncoding, durationView,
          enableDataWedgeSwitch, findView, intentActionView, intentByteArrayView, intentExtrasView,
          intentKeyView, intentLengthView, intentRssiView, intentTimestampView, intentTypeView,
          outputMethodView, prefixView, readOnceSwitch, replaceByView, sgtinFormatEditingView,
          suffixView, terminatorView, timestampDataEditingView, toggleDataEditingType,
          vibrateOnReadSwitch);
    }
    // Only outer IDs reach this message; a missing child of the nested layout is reported by
    // DataWedgeBaseBinding's own throw instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
