/*
 * Binds a function item layout: an ImageButton from btn_function and a TextView from function_name
 * under a LinearLayout root. bind looks them up in that order and throws a NullPointerException
 * naming the first missing id. A view of the wrong type throws ClassCastException at its cast
 * instead.
 */
package com.drametix.tagaccess.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drametix.tagaccess.R;

public final class FunctionItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton functionButton;

  @NonNull
  public final TextView functionName;

  private FunctionItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton functionButton, @NonNull TextView functionName) {
    this.rootView = rootView;
    this.functionButton = functionButton;
    this.functionName = functionName;
  }

  @NonNull
  public static FunctionItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_function;
      ImageButton functionButton = (ImageButton) rootView.findViewById(id);
      if (functionButton == null) {
        break missingId;
      }

      id = R.id.function_name;
      TextView functionName = (TextView) rootView.findViewById(id);
      if (functionName == null) {
        break missingId;
      }

      // The root must be a LinearLayout. Its cast runs only after both child views have been
      // found.
      return new FunctionItemBinding((LinearLayout) rootView, functionButton, functionName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
