/*
 * Binds R.layout.keyboard_main, a RelativeLayout root holding twelve named children. These are an
 * EmojiKeyboard, a LatinKeyboardView, an ImageView, a LinearLayout, a RadioGroup and seven
 * RadioButtons. inflate creates the tree and hands it to bind. bind resolves each id in a fixed
 * order and returns an immutable holder. If any id is absent, it throws for the first missing one.
 * Callers read the public final fields. The object keeps no other state.
 */
package com.drametix.tagaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drametix.tagaccess.R;
import com.drametix.tagaccess.keyboard.LatinKeyboardView;
import com.drametix.tagaccess.keyboard.emoji.EmojiKeyboard;

public final class KeyboardMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as the project's EmojiKeyboard class. The view under R.id.emojiKeyboard must be that
   * class or a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final EmojiKeyboard emojiKeyboard;

  /**
   * Typed as LatinKeyboardView, the same class that KeyboardInputBinding uses as its root. Here it
   * is found as a child by id rather than being the root.
   */
  @NonNull
  public final LatinKeyboardView imeSoftkeyboard;

  @NonNull
  public final ImageView imgScan;

  @NonNull
  public final LinearLayout layoutKeyboard;

  @NonNull
  public final RadioButton radioEmojiKeyboard;

  /**
   * The RadioGroup and the RadioButtons are bound as separate fields. bind finds each button from
   * the root, not from within radioGroup, so it does not check that a button sits inside the
   * group.
   */
  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton radioHideKeyboard;

  @NonNull
  public final RadioButton radioLanguage;

  @NonNull
  public final RadioButton radioNumbers;

  @NonNull
  public final RadioButton radioQwerty;

  @NonNull
  public final RadioButton radioScan;

  @NonNull
  public final RadioButton radioSymbols;

  /**
   * Private, so every instance comes from bind with all twelve children already checked as
   * non-null.
   */
  private KeyboardMainBinding(@NonNull RelativeLayout rootView, @NonNull EmojiKeyboard emojiKeyboard,
      @NonNull LatinKeyboardView imeSoftkeyboard, @NonNull ImageView imgScan,
      @NonNull LinearLayout layoutKeyboard, @NonNull RadioButton radioEmojiKeyboard,
      @NonNull RadioGroup radioGroup, @NonNull RadioButton radioHideKeyboard,
      @NonNull RadioButton radioLanguage, @NonNull RadioButton radioNumbers,
      @NonNull RadioButton radioQwerty, @NonNull RadioButton radioScan,
      @NonNull RadioButton radioSymbols) {
    this.rootView = rootView;
    this.emojiKeyboard = emojiKeyboard;
    this.imeSoftkeyboard = imeSoftkeyboard;
    this.imgScan = imgScan;
    this.layoutKeyboard = layoutKeyboard;
    this.radioEmojiKeyboard = radioEmojiKeyboard;
    this.radioGroup = radioGroup;
    this.radioHideKeyboard = radioHideKeyboard;
    this.radioLanguage = radioLanguage;
    this.radioNumbers = radioNumbers;
    this.radioQwerty = radioQwerty;
    this.radioScan = radioScan;
    this.radioSymbols = radioSymbols;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KeyboardMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KeyboardMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the view. The flag below does, and a true flag needs a non-null
    // parent or addView throws.
    View root = inflater.inflate(R.layout.keyboard_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KeyboardMainBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookups run in the order written. If both radio_group and radio_symbols were missing, the
      // message would name radio_group, because the first failure breaks out and skips the
      // remaining lookups.
      id = R.id.emojiKeyboard;
      EmojiKeyboard emojiKeyboard = rootView.findViewById(id);
      if (emojiKeyboard == null) {
        break missingId;
      }

      id = R.id.ime_softkeyboard;
      LatinKeyboardView imeSoftkeyboard = rootView.findViewById(id);
      if (imeSoftkeyboard == null) {
        break missingId;
      }

      id = R.id.img_scan;
      ImageView imgScan = rootView.findViewById(id);
      if (imgScan == null) {
        break missingId;
      }

      id = R.id.layout_keyboard;
      LinearLayout layoutKeyboard = rootView.findViewById(id);
      if (layoutKeyboard == null) {
        break missingId;
      }

      id = R.id.radio_emoji_keyboard;
      RadioButton radioEmojiKeyboard = rootView.findViewById(id);
      if (radioEmojiKeyboard == null) {
        break missingId;
      }

      id = R.id.radio_group;
      RadioGroup radioGroup = rootView.findViewById(id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.radio_hide_keyboard;
      RadioButton radioHideKeyboard = rootView.findViewById(id);
      if (radioHideKeyboard == null) {
        break missingId;
      }

      id = R.id.radio_language;
      RadioButton radioLanguage = rootView.findViewById(id);
      if (radioLanguage == null) {
        break missingId;
      }

      id = R.id.radio_numbers;
      RadioButton radioNumbers = rootView.findViewById(id);
      if (radioNumbers == null) {
        break missingId;
      }

      id = R.id.radio_qwerty;
      RadioButton radioQwerty = rootView.findViewById(id);
      if (radioQwerty == null) {
        break missingId;
      }

      id = R.id.radio_scan;
      RadioButton radioScan = rootView.findViewById(id);
      if (radioScan == null) {
        break missingId;
      }

      id = R.id.radio_symbols;
      RadioButton radioSymbols = rootView.findViewById(id);
      if (radioSymbols == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; any other root type throws
      // ClassCastException.
      return new KeyboardMainBinding((RelativeLayout) rootView, emojiKeyboard, imeSoftkeyboard,
          imgScan, layoutKeyboard, radioEmojiKeyboard, radioGroup, radioHideKeyboard, radioLanguage,
          radioNumbers, radioQwerty, radioScan, radioSymbols);
    }
    // Reached only by a break. getResourceName turns the failing id into the package:type/name
    // text appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
