/*
 * Collects typed references to the six named views of an output-string layout whose top-level view
 * is a ScrollView. bind looks each id up once, in a fixed order, and either builds the binding
 * from all six views or throws a NullPointerException naming the first id it could not find. There
 * is no inflate method here, so the caller supplies an already inflated hierarchy.
 */
package com.drametix.tagaccess.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drametix.tagaccess.R;
import com.drametix.tagaccess.ui.component.KeyEditText;

/**
 * Binding for an output string layout that provides direct references to its views.
 *
 * Use {@link #bind} to obtain an instance.
 */
public final class OutputStringBinding {
  @NonNull
  public final TextView btnInsertCount;

  @NonNull
  public final TextView btnInsertEpc;

  @NonNull
  public final TextView btnInsertRssi;

  @NonNull
  public final TextView btnInsertTimestamp;

  @NonNull
  public final KeyEditText edtInputOutputString;

  @NonNull
  public final EditText edtOutputPreviewOutputString;

  /**
   * Typed as ScrollView by the cast in bind, so the view passed to bind must itself be a
   * ScrollView or a subclass.
   */
  @NonNull
  private final ScrollView rootView;

  private OutputStringBinding(@NonNull ScrollView rootView, @NonNull TextView btnInsertCount,
      @NonNull TextView btnInsertEpc, @NonNull TextView btnInsertRssi,
      @NonNull TextView btnInsertTimestamp, @NonNull KeyEditText edtInputOutputString,
      @NonNull EditText edtOutputPreviewOutputString) {
    this.rootView = rootView;
    this.btnInsertCount = btnInsertCount;
    this.btnInsertEpc = btnInsertEpc;
    this.btnInsertRssi = btnInsertRssi;
    this.btnInsertTimestamp = btnInsertTimestamp;
    this.edtInputOutputString = edtInputOutputString;
    this.edtOutputPreviewOutputString = edtOutputPreviewOutputString;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static OutputStringBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // The four insert controls only need to be TextViews, so a Button or any other TextView
      // subclass under these ids also satisfies the cast.
      id = R.id.btn_insert_count;
      TextView btnInsertCount = (TextView) rootView.findViewById(id);
      if (btnInsertCount == null) {
        break missingId;
      }

      id = R.id.btn_insert_epc;
      TextView btnInsertEpc = (TextView) rootView.findViewById(id);
      if (btnInsertEpc == null) {
        break missingId;
      }

      id = R.id.btn_insert_rssi;
      TextView btnInsertRssi = (TextView) rootView.findViewById(id);
      if (btnInsertRssi == null) {
        break missingId;
      }

      id = R.id.btn_insert_timestamp;
      TextView btnInsertTimestamp = (TextView) rootView.findViewById(id);
      if (btnInsertTimestamp == null) {
        break missingId;
      }

      // This lookup needs a KeyEditText or subclass, and a plain EditText under
      // edt_input_outputString throws ClassCastException. The preview lookup below accepts any
      // EditText.
      id = R.id.edt_input_outputString;
      KeyEditText edtInputOutputString = (KeyEditText) rootView.findViewById(id);
      if (edtInputOutputString == null) {
        break missingId;
      }

      id = R.id.edt_output_preview_outputString;
      EditText edtOutputPreviewOutputString = (EditText) rootView.findViewById(id);
      if (edtOutputPreviewOutputString == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; the ScrollView cast of the root happens last.
      return new OutputStringBinding((ScrollView) rootView, btnInsertCount, btnInsertEpc,
          btnInsertRssi, btnInsertTimestamp, edtInputOutputString, edtOutputPreviewOutputString);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
