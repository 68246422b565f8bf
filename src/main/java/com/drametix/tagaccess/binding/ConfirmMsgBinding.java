/*
 * Binds a layout whose LinearLayout root holds one TextView, confirm_msg, into a holder with a
 * public final reference to it; bind is the only way to build one, and it either returns a
 * complete holder or throws.
 */
package com.drametix.tagaccess.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drametix.tagaccess.R;

public final class ConfirmMsgBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView confirmMsg;

  private ConfirmMsgBinding(@NonNull LinearLayout rootView, @NonNull TextView confirmMsg) {
    this.rootView = rootView;
    this.confirmMsg = confirmMsg;
  }

  @NonNull
  public static ConfirmMsgBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.confirm_msg;
      TextView confirmMsg = rootView.findViewById(id);
      if (confirmMsg == null) {
        break missingId;
      }

      // The root is cast only after the lookup succeeds, so a root of another type fails with
      // ClassCastException, not the missing-view error.
      return new ConfirmMsgBinding((LinearLayout) rootView, confirmMsg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
