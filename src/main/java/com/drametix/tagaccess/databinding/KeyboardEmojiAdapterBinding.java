/*
 * Binds the row layout R.layout.keyboard_emoji_adapter to an immutable holder with an ImageView
 * and a RelativeLayout. inflate creates the tree and hands it to bind. bind looks up both ids
 * under the LinearLayout root and throws, naming the first missing id, if either is absent.
 */
package com.drametix.tagaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drametix.tagaccess.R;

public final class KeyboardEmojiAdapterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found with findViewById on the row's root, so the reference points into this row's own tree.
   * Each inflated row gets its own copy.
   */
  @NonNull
  public final ImageView imagviewBottomIcon;

  @NonNull
  public final RelativeLayout relativeBottomBg;

  private KeyboardEmojiAdapterBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imagviewBottomIcon, @NonNull RelativeLayout relativeBottomBg) {
    this.rootView = rootView;
    this.imagviewBottomIcon = imagviewBottomIcon;
    this.relativeBottomBg = relativeBottomBg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KeyboardEmojiAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KeyboardEmojiAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is not allowed to attach the view. Only the explicit addView below attaches it,
    // which requires a non-null parent when the flag is true.
    View root = inflater.inflate(R.layout.keyboard_emoji_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KeyboardEmojiAdapterBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.imagview_bottom_icon;
      ImageView imagviewBottomIcon = rootView.findViewById(id);
      if (imagviewBottomIcon == null) {
        break missingId;
      }

      id = R.id.relative_bottom_bg;
      // Assigning to RelativeLayout casts the found view, so a view with this id of another type
      // throws ClassCastException.
      RelativeLayout relativeBottomBg = rootView.findViewById(id);
      if (relativeBottomBg == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new KeyboardEmojiAdapterBinding((LinearLayout) rootView, imagviewBottomIcon,
          relativeBottomBg);
    }
    // Only reached when a lookup breaks out. id then names the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
