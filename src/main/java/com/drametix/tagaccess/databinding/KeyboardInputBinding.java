/*
 * Binds R.layout.keyboard_input, whose root is itself a LatinKeyboardView with no child ids to
 * look up. inflate builds the view and passes it to bind, which only casts the root. getRoot
 * returns that view.
 */
package com.drametix.tagaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drametix.tagaccess.R;
import com.drametix.tagaccess.keyboard.LatinKeyboardView;

import java.util.Objects;

public final class KeyboardInputBinding implements ViewBinding {
  @NonNull
  private final LatinKeyboardView rootView;

  private KeyboardInputBinding(@NonNull LatinKeyboardView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LatinKeyboardView getRoot() {
    return rootView;
  }

  @NonNull
  public static KeyboardInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KeyboardInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.keyboard_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KeyboardInputBinding bind(@NonNull View rootView) {
    // With no child lookups to fail, this is the only check. A null view throws
    // NullPointerException with the message rootView.
    Objects.requireNonNull(rootView, "rootView");

    // A root that is not a LatinKeyboardView throws ClassCastException here.
    return new KeyboardInputBinding((LatinKeyboardView) rootView);
  }
}
