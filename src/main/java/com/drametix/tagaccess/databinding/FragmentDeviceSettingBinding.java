/*
 * Keeps typed references to the views of the fragment_device_setting layout, whose root is a
 * FrameLayout, so callers reach each row, label and switch without repeated lookups. The inflate
 * methods inflate that layout and hand its root to bind, which resolves all twenty-one required
 * children by ID in a fixed order. The first one not found stops the search and is named in a
 * NullPointerException. Otherwise one instance is built, and its references stay fixed for that
 * view tree. getRoot returns the same FrameLayout that bind received.
 */
package com.drametix.tagaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drametix.tagaccess.R;

public final class FragmentDeviceSettingBinding implements ViewBinding {
  /**
   * Typed as FrameLayout rather than View so getRoot can return it without a cast; bind casts to
   * this type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout actionAutoPowerOff;

  @NonNull
  public final LinearLayout actionCustomAutoOfftime;

  @NonNull
  public final LinearLayout actionCustomBeeper;

  @NonNull
  public final LinearLayout actionGlobalBand;

  @NonNull
  public final LinearLayout actionHomeBeeper;

  @NonNull
  public final LinearLayout actionSyncTime;

  /**
   * autoSyncTime, customVibrator and homeVibrator are the framework Switch, and
   * toggleAutoConfigure is a ToggleButton. Both types extend CompoundButton, so each of these four
   * exposes a checked state.
   */
  @NonNull
  public final Switch autoSyncTime;

  @NonNull
  public final TextView customAutoOfftime;

  @NonNull
  public final TextView customBeeper;

  @NonNull
  public final TextView customResetToFactory;

  @NonNull
  public final Switch customVibrator;

  @NonNull
  public final TextView homeAutoPowerOff;

  @NonNull
  public final TextView homeBeeper;

  @NonNull
  public final TextView homeDeviceSn;

  @NonNull
  public final TextView homeGlobalBand;

  @NonNull
  public final TextView homeResetToFactory;

  @NonNull
  public final TextView homeSyncTime;

  @NonNull
  public final Switch homeVibrator;

  @NonNull
  public final LinearLayout layoutHome;

  @NonNull
  public final TextView resetToCustom;

  @NonNull
  public final ToggleButton toggleAutoConfigure;

  /**
   * Private, so instances come only from bind, after each of the twenty-one views has been found.
   */
  private FragmentDeviceSettingBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout actionAutoPowerOff, @NonNull LinearLayout actionCustomAutoOfftime,
      @NonNull LinearLayout actionCustomBeeper, @NonNull LinearLayout actionGlobalBand,
      @NonNull LinearLayout actionHomeBeeper, @NonNull LinearLayout actionSyncTime,
      @NonNull Switch autoSyncTime, @NonNull TextView customAutoOfftime,
      @NonNull TextView customBeeper, @NonNull TextView customResetToFactory,
      @NonNull Switch customVibrator, @NonNull TextView homeAutoPowerOff,
      @NonNull TextView homeBeeper, @NonNull TextView homeDeviceSn,
      @NonNull TextView homeGlobalBand, @NonNull TextView homeResetToFactory,
      @NonNull TextView homeSyncTime, @NonNull Switch homeVibrator,
      @NonNull LinearLayout layoutHome, @NonNull TextView resetToCustom,
      @NonNull ToggleButton toggleAutoConfigure) {
    this.rootView = rootView;
    this.actionAutoPowerOff = actionAutoPowerOff;
    this.actionCustomAutoOfftime = actionCustomAutoOfftime;
    this.actionCustomBeeper = actionCustomBeeper;
    this.actionGlobalBand = actionGlobalBand;
    this.actionHomeBeeper = actionHomeBeeper;
    this.actionSyncTime = actionSyncTime;
    this.autoSyncTime = autoSyncTime;
    this.customAutoOfftime = customAutoOfftime;
    this.customBeeper = customBeeper;
    this.customResetToFactory = customResetToFactory;
    this.customVibrator = customVibrator;
    this.homeAutoPowerOff = homeAutoPowerOff;
    this.homeBeeper = homeBeeper;
    this.homeDeviceSn = homeDeviceSn;
    this.homeGlobalBand = homeGlobalBand;
    this.homeResetToFactory = homeResetToFactory;
    this.homeSyncTime = homeSyncTime;
    this.homeVibrator = homeVibrator;
    this.layoutHome = layoutHome;
    this.resetToCustom = resetToCustom;
    this.toggleAutoConfigure = toggleAutoConfigure;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent, so the root's XML layout parameters are
    // dropped and must come from wherever the caller later adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always passed as false, so the inflater returns this layout's root rather than the
    // parent, and that root is what bind must receive. The parent still lets the root's layout
    // parameters be built for that container type.
    View root = inflater.inflate(R.layout.fragment_device_setting, parent, false);
    // When attachToParent is true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceSettingBinding bind(@NonNull View rootView) {
    // Kept outside the labeled block so that after a break it still names the lookup that failed.
    int id;
    // A break out of this block skips the constructor and falls through to the exception below;
    // only reaching the return means every view was found.
    missingId: {
      // Lookups run in this fixed order and stop at the first miss, so a layout missing several
      // IDs reports only the earliest one in this order.
      id = R.id.action_auto_power_off;
      // findViewById also matches rootView itself, so the search spans the root and all its
      // descendants.
      LinearLayout actionAutoPowerOff = rootView.findViewById(id);
      if (actionAutoPowerOff == null) {
        break missingId;
      }

      id = R.id.action_custom_auto_offtime;
      LinearLayout actionCustomAutoOfftime = rootView.findViewById(id);
      if (actionCustomAutoOfftime == null) {
        break missingId;
      }

      id = R.id.action_custom_beeper;
      LinearLayout actionCustomBeeper = rootView.findViewById(id);
      if (actionCustomBeeper == null) {
        break missingId;
      }

      id = R.id.action_global_band;
      LinearLayout actionGlobalBand = rootView.findViewById(id);
      if (actionGlobalBand == null) {
        break missingId;
      }

      id = R.id.action_home_beeper;
      LinearLayout actionHomeBeeper = rootView.findViewById(id);
      if (actionHomeBeeper == null) {
        break missingId;
      }

      id = R.id.action_sync_time;
      LinearLayout actionSyncTime = rootView.findViewById(id);
      if (actionSyncTime == null) {
        break missingId;
      }

      id = R.id.auto_sync_time;
      Switch autoSyncTime = rootView.findViewById(id);
      if (autoSyncTime == null) {
        break missingId;
      }

      id = R.id.custom_auto_offtime;
      TextView customAutoOfftime = rootView.findViewById(id);
      if (customAutoOfftime == null) {
        break missingId;
      }

      id = R.id.custom_beeper;
      TextView customBeeper = rootView.findViewById(id);
      if (customBeeper == null) {
        break missingId;
      }

      id = R.id.custom_reset_to_factory;
      TextView customResetToFactory = rootView.findViewById(id);
      if (customResetToFactory == null) {
        break missingId;
      }

      id = R.id.custom_vibrator;
      Switch customVibrator = rootView.findViewById(id);
      if (customVibrator == null) {
        break missingId;
      }

      id = R.id.home_auto_power_off;
      TextView homeAutoPowerOff = rootView.findViewById(id);
      if (homeAutoPowerOff == null) {
        break missingId;
      }

      id = R.id.home_beeper;
      TextView homeBeeper = rootView.findViewById(id);
      if (homeBeeper == null) {
        break missingId;
      }

      id = R.id.home_device_sn;
      TextView homeDeviceSn = rootView.findViewById(id);
      if (homeDeviceSn == null) {
        break missingId;
      }

      id = R.id.home_global_band;
      TextView homeGlobalBand = rootView.findViewById(id);
      if (homeGlobalBand == null) {
        break missingId;
      }

      id = R.id.home_reset_to_factory;
      TextView homeResetToFactory = rootView.findViewById(id);
      if (homeResetToFactory == null) {
        break missingId;
      }

      id = R.id.home_sync_time;
      TextView homeSyncTime = rootView.findViewById(id);
      if (homeSyncTime == null) {
        break missingId;
      }

      id = R.id.home_vibrator;
      Switch homeVibrator = rootView.findViewById(id);
      if (homeVibrator == null) {
        break missingId;
      }

      id = R.id.layout_home;
      LinearLayout layoutHome = rootView.findViewById(id);
      if (layoutHome == null) {
        break missingId;
      }

      id = R.id.reset_to_custom;
      TextView resetToCustom = rootView.findViewById(id);
      if (resetToCustom == null) {
        break missingId;
      }

      id = R.id.toggle_auto_configure;
      ToggleButton toggleAutoConfigure = rootView.findViewById(id);
      if (toggleAutoConfigure == null) {
        break missingId;
      }

      // The FrameLayout cast runs only after all lookups succeed; a layout whose root is another
      // type fails here with ClassCastException instead of the missing-view message.
      return new FragmentDeviceSettingBinding((FrameLayout) rootView, actionAutoPowerOff,
          actionCustomAutoOfftime, actionCustomBeeper, actionGlobalBand, actionHomeBeeper,
          actionSyncTime, autoSyncTime, customAutoOfftime, customBeeper, customResetToFactory,
          customVibrator, homeAutoPowerOff, homeBeeper, homeDeviceSn, homeGlobalBand,
          homeResetToFactory, homeSyncTime, homeVibrator, layoutHome, resetToCustom,
          toggleAutoConfigure);
    }
    // Example: if home_sync_time is absent but all earlier IDs are present, id holds
    // R.id.home_sync_time and the message ends with a name of the form package:id/home_sync_time.
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException carries the resource name, so the failure points at the layout ID
    // rather than at a later use of a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
