/*
 * Binds the settings screen layout, a ScrollView holding eight text views, to typed fields. The
 * inflate overloads create the tree and hand it to bind, which requires every id and throws naming
 * the first one it cannot find. The resulting object is immutable and returns the same views on
 * each access.
 */
package com.drametix.tagaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drametix.tagaccess.R;

/**
 * Every field is final and non-null, since the private constructor runs only after bind has found
 * all eight views.
 */
public final class FragmentSettingBinding implements ViewBinding {
  /**
   * Exposed through getRoot. bind casts the incoming view to ScrollView, so a root of another type
   * fails with a ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView settingDataWedge;

  @NonNull
  public final TextView settingDevice;

  @NonNull
  public final TextView settingFunction;

  @NonNull
  public final TextView settingInventory;

  @NonNull
  public final TextView settingOptions;

  @NonNull
  public final TextView settingProfile;

  @NonNull
  public final TextView settingTagFinder;

  @NonNull
  public final TextView settingTagOperation;

  /**
   * All eight TextView parameters share one type, so the argument order in the call from bind is
   * the only thing tying each view to its field.
   */
  private FragmentSettingBinding(@NonNull ScrollView rootView,
      @NonNull TextView settingDataWedge, @NonNull TextView settingDevice,
      @NonNull TextView settingFunction, @NonNull TextView settingInventory,
      @NonNull TextView settingOptions, @NonNull TextView settingProfile,
      @NonNull TextView settingTagFinder, @NonNull TextView settingTagOperation) {
    this.rootView = rootView;
    this.settingDataWedge = settingDataWedge;
    this.settingDevice = settingDevice;
    this.settingFunction = settingFunction;
    this.settingInventory = settingInventory;
    this.settingOptions = settingOptions;
    this.settingProfile = settingProfile;
    this.settingTagFinder = settingTagFinder;
    this.settingTagOperation = settingTagOperation;
  }

  /**
   * Returns ScrollView rather than View, sparing callers a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the caller must attach the returned root, and the root's layout
   * parameters are not matched to any container.
   */
  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent still goes to the inflater so layout parameters fit it, but attaching is done only
   * through the explicit addView below. A null parent with attachToParent true throws a
   * NullPointerException there.
   */
  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    // id is updated before each lookup, so when the block is left by break it holds the id that
    // came back null, and the lines after the block report that view.
    missingId: {
      id = R.id.setting_data_wedge;
      // A view of another class under this id fails the typed assignment with ClassCastException
      // before the null check runs.
      TextView settingDataWedge = rootView.findViewById(id);
      if (settingDataWedge == null) {
        break missingId;
      }

      id = R.id.setting_device;
      TextView settingDevice = rootView.findViewById(id);
      if (settingDevice == null) {
        break missingId;
      }

      id = R.id.setting_function;
      TextView settingFunction = rootView.findViewById(id);
      if (settingFunction == null) {
        break missingId;
      }

      id = R.id.setting_inventory;
      TextView settingInventory = rootView.findViewById(id);
      if (settingInventory == null) {
        break missingId;
      }

      id = R.id.setting_options;
      TextView settingOptions = rootView.findViewById(id);
      if (settingOptions == null) {
        break missingId;
      }

      id = R.id.setting_profile;
      TextView settingProfile = rootView.findViewById(id);
      if (settingProfile == null) {
        break missingId;
      }

      id = R.id.setting_tag_finder;
      TextView settingTagFinder = rootView.findViewById(id);
      if (settingTagFinder == null) {
        break missingId;
      }

      id = R.id.setting_tag_operation;
      TextView settingTagOperation = rootView.findViewById(id);
      if (settingTagOperation == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the ScrollView cast is the only check on
      // the root.
      return new FragmentSettingBinding((ScrollView) rootView, settingDataWedge, settingDevice,
          settingFunction, settingInventory, settingOptions, settingProfile, settingTagFinder,
          settingTagOperation);
    }
    // Turns the numeric id into its resource name for the message. An id unknown to these
    // resources would throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
