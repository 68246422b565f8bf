package com.drametix.tagaccess.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drametix.tagaccess.R;

/**
 * Binding for a GTIN detail layout that provides direct references to its views.
 *
 * Use {@link #bind} to obtain an instance.
 */
public final class GtinDetailBinding {
  @NonNull
  public final LinearLayout layoutShowDetail;

  @NonNull
  public final TextView textGtin;

  @NonNull
  private final LinearLayout rootView;

  private GtinDetailBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layoutShowDetail,
      @NonNull TextView textGtin) {
    this.rootView = rootView;
    this.layoutShowDetail = layoutShowDetail;
    this.textGtin = textGtin;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * There is no inflate here: pass a tree inflated elsewhere, with a LinearLayout root containing
   * layout_show_detail and text_gtin.
   */
  @NonNull
  public static GtinDetailBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.layout_show_detail;
      LinearLayout layoutShowDetail = (LinearLayout) rootView.findViewById(id);
      if (layoutShowDetail == null) {
        break missingId;
      }

      id = R.id.text_gtin;
      TextView textGtin = (TextView) rootView.findViewById(id);
      if (textGtin == null) {
        break missingId;
      }

      return new GtinDetailBinding((LinearLayout) rootView, layoutShowDetail, textGtin);
    }
    // id is text_gtin only if layout_show_detail was found first, because the lookups stop at the
    // first null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
