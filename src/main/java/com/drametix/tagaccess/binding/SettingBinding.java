/*
 * Collects typed references to the eight TextViews of the fragment_setting layout, whose top-level
 * view is a ScrollView. inflate builds that hierarchy from the layout resource, optionally
 * attaches it to a parent, and hands it to bind. bind looks up each id once in alphabetical order
 * and either builds the binding or throws a NullPointerException naming the first missing id.
 * Every field is final and non-null once an instance exists.
 */
package com.drametix.tagaccess.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drametix.tagaccess.R;

/**
 * Binding for the fragment_setting layout that provides direct references to its views.
 *
 * Use {@link #inflate} or {@link #bind} to obtain an instance.
 */
public final class SettingBinding {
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
   * Reachable only through getRoot; it is the view given to bind, cast to ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  private SettingBinding(@NonNull ScrollView rootView, @NonNull TextView settingDataWedge,
      @NonNull TextView settingDevice, @NonNull TextView settingFunction,
      @NonNull TextView settingInventory, @NonNull TextView settingOptions,
      @NonNull TextView settingProfile, @NonNull TextView settingTagFinder,
      @NonNull TextView settingTagOperation) {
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

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflation never attaches, because LayoutInflater would then return the parent instead of the
   * layout's root. The parent is passed only so that the root gets matching layout parameters.
   */
  @NonNull
  public static SettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_setting, parent, false);
    // Attaching happens by hand before bind, so a failed lookup throws with the view already added
    // to parent. A true flag needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // When several ids are missing, only the earliest in this order is named; for example,
      // setting_device is reported before setting_profile.
      id = R.id.setting_data_wedge;
      TextView settingDataWedge = (TextView) rootView.findViewById(id);
      if (settingDataWedge == null) {
        break missingId;
      }

      id = R.id.setting_device;
      TextView settingDevice = (TextView) rootView.findViewById(id);
      if (settingDevice == null) {
        break missingId;
      }

      id = R.id.setting_function;
      TextView settingFunction = (TextView) rootView.findViewById(id);
      if (settingFunction == null) {
        break missingId;
      }

      id = R.id.setting_inventory;
      TextView settingInventory = (TextView) rootView.findViewById(id);
      if (settingInventory == null) {
        break missingId;
      }

      id = R.id.setting_options;
      TextView settingOptions = (TextView) rootView.findViewById(id);
      if (settingOptions == null) {
        break missingId;
      }

      id = R.id.setting_profile;
      TextView settingProfile = (TextView) rootView.findViewById(id);
      if (settingProfile == null) {
        break missingId;
      }

      id = R.id.setting_tag_finder;
      TextView settingTagFinder = (TextView) rootView.findViewById(id);
      if (settingTagFinder == null) {
        break missingId;
      }

      id = R.id.setting_tag_operation;
      TextView settingTagOperation = (TextView) rootView.findViewById(id);
      if (settingTagOperation == null) {
        break missingId;
      }

      // Runs only after all eight lookups succeed. A root whose class is not a ScrollView throws
      // ClassCastException here rather than the named exception.
      return new SettingBinding((ScrollView) rootView, settingDataWedge, settingDevice,
          settingFunction, settingInventory, settingOptions, settingProfile, settingTagFinder,
          settingTagOperation);
    }
    // The resource name comes back in package:type/entry form, so the message ends with id/ and
    // the failing entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
