/*
 * Binds R.layout.keyboard_emoji to typed references: an EmojiIndicatorLinearLayout, a
 * RecyclerView, a ViewPager and the LinearLayout root. inflate builds the tree and passes it to
 * bind. bind looks up the three child ids in order and throws, naming the first missing one. The
 * root itself is exposed twice, as getRoot() and as linearLayoutEmoji.
 */
package com.drametix.tagaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.drametix.tagaccess.R;
import com.drametix.tagaccess.keyboard.emoji.EmojiIndicatorLinearLayout;

public final class KeyboardEmojiBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EmojiIndicatorLinearLayout emojiIndicatorLinearLayoutEmoji;

  /**
   * Refers to the same object that getRoot returns, not a separate child view.
   */
  @NonNull
  public final LinearLayout linearLayoutEmoji;

  @NonNull
  public final RecyclerView recycleviewEmojiClass;

  @NonNull
  public final ViewPager viewpagerEmojikeyboard;

  private KeyboardEmojiBinding(@NonNull LinearLayout rootView,
      @NonNull EmojiIndicatorLinearLayout emojiIndicatorLinearLayoutEmoji,
      @NonNull LinearLayout linearLayoutEmoji, @NonNull RecyclerView recycleviewEmojiClass,
      @NonNull ViewPager viewpagerEmojikeyboard) {
    this.rootView = rootView;
    this.emojiIndicatorLinearLayoutEmoji = emojiIndicatorLinearLayoutEmoji;
    this.linearLayoutEmoji = linearLayoutEmoji;
    this.recycleviewEmojiClass = recycleviewEmojiClass;
    this.viewpagerEmojikeyboard = viewpagerEmojikeyboard;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KeyboardEmojiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KeyboardEmojiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.keyboard_emoji, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KeyboardEmojiBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.emojiIndicatorLinearLayout_emoji;
      // The assignment casts the found view to EmojiIndicatorLinearLayout, so a view with this id
      // of another class throws ClassCastException.
      EmojiIndicatorLinearLayout emojiIndicatorLinearLayoutEmoji = rootView.findViewById(id);
      if (emojiIndicatorLinearLayoutEmoji == null) {
        break missingId;
      }

      // No lookup happens here, because this reference is the root itself. It therefore cannot be
      // missing, and id keeps the previous value until the next assignment.
      LinearLayout linearLayoutEmoji = (LinearLayout) rootView;

      id = R.id.recycleview_emoji_class;
      RecyclerView recycleviewEmojiClass = rootView.findViewById(id);
      if (recycleviewEmojiClass == null) {
        break missingId;
      }

      id = R.id.viewpager_emojikeyboard;
      ViewPager viewpagerEmojikeyboard = rootView.findViewById(id);
      if (viewpagerEmojikeyboard == null) {
        break missingId;
      }

      // The root is cast twice, once for rootView and once through linearLayoutEmoji. Both refer
      // to the same LinearLayout, so a root of another type throws before the holder is built.
      return new KeyboardEmojiBinding((LinearLayout) rootView, emojiIndicatorLinearLayoutEmoji,
          linearLayoutEmoji, recycleviewEmojiClass, viewpagerEmojikeyboard);
    }
    // id names whichever of the three lookups broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
