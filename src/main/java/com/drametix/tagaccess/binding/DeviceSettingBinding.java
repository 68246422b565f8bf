/*
 * Inflates or wraps the fragment_device_setting layout and exposes each of its 38 named children
 * as a typed, non-null public field, with the root FrameLayout available through getRoot. inflate
 * always inflates without attaching, optionally adds the root to the parent, then hands it to
 * bind. bind looks the children up one by one in a fixed order and stops at the first absent one,
 * throwing a NullPointerException that names that ID. Otherwise it passes every view to the
 * private constructor, so callers never need null checks on the fields.
 */
package com.drametix.tagaccess.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drametix.tagaccess.R;
import com.drametix.tagaccess.ui.component.TitleTextView;
import com.drametix.tagaccess.ui.component.ToggleTextView;

/**
 * The constructor is private, so bind is the only way to get an instance, and every instance has
 * all of its fields set.
 */
public final class DeviceSettingBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView actionSwitchOperatingMode;

  @NonNull
  public final TitleTextView autoSwitchOperatingMode;

  /**
   * The three Switch fields are autoSyncTime, customVibrator and homeVibrator; the other children
   * are TextView, TitleTextView, Spinner, LinearLayout or ToggleTextView.
   */
  @NonNull
  public final Switch autoSyncTime;

  @NonNull
  public final TitleTextView customAutoOfftime;

  @NonNull
  public final TitleTextView customAutoScreenOff;

  @NonNull
  public final TitleTextView customBeeper;

  @NonNull
  public final TitleTextView customFormat;

  /**
   * customModel is the only Spinner among the children.
   */
  @NonNull
  public final Spinner customModel;

  @NonNull
  public final TitleTextView customReadMode;

  @NonNull
  public final TextView customResetToFactory;

  @NonNull
  public final TitleTextView customTagInfo;

  @NonNull
  public final TitleTextView customTerminator;

  @NonNull
  public final TitleTextView customUserBankRange;

  @NonNull
  public final Switch customVibrator;

  @NonNull
  public final TitleTextView homeAutoPowerOff;

  @NonNull
  public final TitleTextView homeAutoScreenOff;

  @NonNull
  public final TitleTextView homeBeeper;

  @NonNull
  public final TitleTextView homeFormat;

  /**
   * homeGlobalBand has two siblings with Ht730 and Rg768 suffixes, each bound to its own ID.
   */
  @NonNull
  public final TitleTextView homeGlobalBand;

  @NonNull
  public final TitleTextView homeGlobalBandHt730;

  @NonNull
  public final TitleTextView homeGlobalBandRg768;

  @NonNull
  public final TitleTextView homeReadMode;

  @NonNull
  public final TextView homeResetToFactory;

  @NonNull
  public final TitleTextView homeSyncTime;

  @NonNull
  public final TitleTextView homeTagInfo;

  @NonNull
  public final TitleTextView homeTerminator;

  @NonNull
  public final TitleTextView homeUserBankRange;

  @NonNull
  public final Switch homeVibrator;

  /**
   * The layout fields are LinearLayout containers that come in pairs under the custom and home
   * prefixes, with the same Ht730, Rg768, Rp902 and SwitchMode suffixes.
   */
  @NonNull
  public final LinearLayout layoutCustomHt730;

  @NonNull
  public final LinearLayout layoutCustomRg768;

  @NonNull
  public final LinearLayout layoutCustomRp902;

  @NonNull
  public final LinearLayout layoutCustomSwitchMode;

  @NonNull
  public final LinearLayout layoutHomeHt730;

  @NonNull
  public final LinearLayout layoutHomeRg768;

  @NonNull
  public final LinearLayout layoutHomeRp902;

  @NonNull
  public final LinearLayout layoutHomeSwitchMode;

  @NonNull
  public final TextView resetToCustom;

  /**
   * toggleAutoConfigure is the only ToggleTextView, and it is the last child that bind checks.
   */
  @NonNull
  public final ToggleTextView toggleAutoConfigure;

  /**
   * Parameters are in the same order as the arguments in bind. Most of them share the type
   * TitleTextView, so swapping two would still compile but would put each view in the wrong field.
   */
  private DeviceSettingBinding(@NonNull FrameLayout rootView,
      @NonNull TextView actionSwitchOperatingMode,
      @NonNull TitleTextView autoSwitchOperatingMode, @NonNull Switch autoSyncTime,
      @NonNull TitleTextView customAutoOfftime, @NonNull TitleTextView customAutoScreenOff,
      @NonNull TitleTextView customBeeper, @NonNull TitleTextView customFormat,
      @NonNull Spinner customModel, @NonNull TitleTextView customReadMode,
      @NonNull TextView customResetToFactory, @NonNull TitleTextView customTagInfo,
      @NonNull TitleTextView customTerminator, @NonNull TitleTextView customUserBankRange,
      @NonNull Switch customVibrator, @NonNull TitleTextView homeAutoPowerOff,
      @NonNull TitleTextView homeAutoScreenOff, @NonNull TitleTextView homeBeeper,
      @NonNull TitleTextView homeFormat, @NonNull TitleTextView homeGlobalBand,
      @NonNull TitleTextView homeGlobalBandHt730, @NonNull TitleTextView homeGlobalBandRg768,
      @NonNull TitleTextView homeReadMode, @NonNull TextView homeResetToFactory,
      @NonNull TitleTextView homeSyncTime, @NonNull TitleTextView homeTagInfo,
      @NonNull TitleTextView homeTerminator, @NonNull TitleTextView homeUserBankRange,
      @NonNull Switch homeVibrator, @NonNull LinearLayout layoutCustomHt730,
      @NonNull LinearLayout layoutCustomRg768, @NonNull LinearLayout layoutCustomRp902,
      @NonNull LinearLayout layoutCustomSwitchMode, @NonNull LinearLayout layoutHomeHt730,
      @NonNull LinearLayout layoutHomeRg768, @NonNull LinearLayout layoutHomeRp902,
      @NonNull LinearLayout layoutHomeSwitchMode, @NonNull TextView resetToCustom,
      @NonNull ToggleTextView toggleAutoConfigure) {
    this.rootView = rootView;
    this.actionSwitchOperatingMode = actionSwitchOperatingMode;
    this.autoSwitchOperatingMode = autoSwitchOperatingMode;
    this.autoSyncTime = autoSyncTime;
    this.customAutoOfftime = customAutoOfftime;
    this.customAutoScreenOff = customAutoScreenOff;
    this.customBeeper = customBeeper;
    this.customFormat = customFormat;
    this.customModel = customModel;
    this.customReadMode = customReadMode;
    this.customResetToFactory = customResetToFactory;
    this.customTagInfo = customTagInfo;
    this.customTerminator = customTerminator;
    this.customUserBankRange = customUserBankRange;
    this.customVibrator = customVibrator;
    this.homeAutoPowerOff = homeAutoPowerOff;
    this.homeAutoScreenOff = homeAutoScreenOff;
    this.homeBeeper = homeBeeper;
    this.homeFormat = homeFormat;
    this.homeGlobalBand = homeGlobalBand;
    this.homeGlobalBandHt730 = homeGlobalBandHt730;
    this.homeGlobalBandRg768 = homeGlobalBandRg768;
    this.homeReadMode = homeReadMode;
    this.homeResetToFactory = homeResetToFactory;
    this.homeSyncTime = homeSyncTime;
    this.homeTagInfo = homeTagInfo;
    this.homeTerminator = homeTerminator;
    this.homeUserBankRange = homeUserBankRange;
    this.homeVibrator = homeVibrator;
    this.layoutCustomHt730 = layoutCustomHt730;
    this.layoutCustomRg768 = layoutCustomRg768;
    this.layoutCustomRp902 = layoutCustomRp902;
    this.layoutCustomSwitchMode = layoutCustomSwitchMode;
    this.layoutHomeHt730 = layoutHomeHt730;
    this.layoutHomeRg768 = layoutHomeRg768;
    this.layoutHomeRp902 = layoutHomeRp902;
    this.layoutHomeSwitchMode = layoutHomeSwitchMode;
    this.resetToCustom = resetToCustom;
    this.toggleAutoConfigure = toggleAutoConfigure;
  }

  /**
   * Returns the FrameLayout given to bind; it stays the same for the life of the binding.
   */
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only supplies layout params; a null parent is allowed as
    // long as attachToParent is false.
    View root = inflater.inflate(R.layout.fragment_device_setting, parent, false);
    if (attachToParent) {
      // This runs only when attachToParent is true, and it throws NullPointerException if parent
      // is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceSettingBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its resource name.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path below with id still
    // set to the ID that failed.
    missingId: {
      // The order of these checks decides which ID is reported. If both home_beeper and
      // home_vibrator are absent, home_beeper is reported because it is checked first.
      id = R.id.action_switch_operating_mode;
      // findViewById searches rootView and its descendants. If a view with this ID has a different
      // type, the assignment throws ClassCastException rather than reaching the null check.
      TextView actionSwitchOperatingMode = rootView.findViewById(id);
      if (actionSwitchOperatingMode == null) {
        break missingId;
      }

      id = R.id.auto_switch_operating_mode;
      TitleTextView autoSwitchOperatingMode = rootView.findViewById(id);
      if (autoSwitchOperatingMode == null) {
        break missingId;
      }

      id = R.id.auto_sync_time;
      Switch autoSyncTime = rootView.findViewById(id);
      if (autoSyncTime == null) {
        break missingId;
      }

      id = R.id.custom_auto_offtime;
      TitleTextView customAutoOfftime = rootView.findViewById(id);
      if (customAutoOfftime == null) {
        break missingId;
      }

      id = R.id.custom_auto_screen_off;
      TitleTextView customAutoScreenOff = rootView.findViewById(id);
      if (customAutoScreenOff == null) {
        break missingId;
      }

      id = R.id.custom_beeper;
      TitleTextView customBeeper = rootView.findViewById(id);
      if (customBeeper == null) {
        break missingId;
      }

      id = R.id.custom_format;
      TitleTextView customFormat = rootView.findViewById(id);
      if (customFormat == null) {
        break missingId;
      }

      // The lookup expects a Spinner here, so a different widget under custom_model fails at this
      // assignment.
      id = R.id.custom_model;
      Spinner customModel = rootView.findViewById(id);
      if (customModel == null) {
        break missingId;
      }

      id = R.id.custom_read_mode;
      TitleTextView customReadMode = rootView.findViewById(id);
      if (customReadMode == null) {
        break missingId;
      }

      id = R.id.custom_reset_to_factory;
      TextView customResetToFactory = rootView.findViewById(id);
      if (customResetToFactory == null) {
        break missingId;
      }

      // The resource ID keeps its mixed case, custom_tagInfo, so the error text shows that
      // spelling rather than the field name customTagInfo.
      id = R.id.custom_tagInfo;
      TitleTextView customTagInfo = rootView.findViewById(id);
      if (customTagInfo == null) {
        break missingId;
      }

      id = R.id.custom_terminator;
      TitleTextView customTerminator = rootView.findViewById(id);
      if (customTerminator == null) {
        break missingId;
      }

      // The same mixed-case pattern applies to custom_userBank_range, and to the home_tagInfo and
      // home_userBank_range IDs further down.
      id = R.id.custom_userBank_range;
      TitleTextView customUserBankRange = rootView.findViewById(id);
      if (customUserBankRange == null) {
        break missingId;
      }

      id = R.id.custom_vibrator;
      Switch customVibrator = rootView.findViewById(id);
      if (customVibrator == null) {
        break missingId;
      }

      id = R.id.home_auto_power_off;
      TitleTextView homeAutoPowerOff = rootView.findViewById(id);
      if (homeAutoPowerOff == null) {
        break missingId;
      }

      id = R.id.home_auto_screen_off;
      TitleTextView homeAutoScreenOff = rootView.findViewById(id);
      if (homeAutoScreenOff == null) {
        break missingId;
      }

      id = R.id.home_beeper;
      TitleTextView homeBeeper = rootView.findViewById(id);
      if (homeBeeper == null) {
        break missingId;
      }

      id = R.id.home_format;
      TitleTextView homeFormat = rootView.findViewById(id);
      if (homeFormat == null) {
        break missingId;
      }

      // The three global band IDs are checked one after another: the plain one first, then the
      // ht730 and rg768 variants.
      id = R.id.home_global_band;
      TitleTextView homeGlobalBand = rootView.findViewById(id);
      if (homeGlobalBand == null) {
        break missingId;
      }

      id = R.id.home_global_band_ht730;
      TitleTextView homeGlobalBandHt730 = rootView.findViewById(id);
      if (homeGlobalBandHt730 == null) {
        break missingId;
      }

      id = R.id.home_global_band_rg768;
      TitleTextView homeGlobalBandRg768 = rootView.findViewById(id);
      if (homeGlobalBandRg768 == null) {
        break missingId;
      }

      id = R.id.home_read_mode;
      TitleTextView homeReadMode = rootView.findViewById(id);
      if (homeReadMode == null) {
        break missingId;
      }

      id = R.id.home_reset_to_factory;
      TextView homeResetToFactory = rootView.findViewById(id);
      if (homeResetToFactory == null) {
        break missingId;
      }

      id = R.id.home_sync_time;
      TitleTextView homeSyncTime = rootView.findViewById(id);
      if (homeSyncTime == null) {
        break missingId;
      }

      id = R.id.home_tagInfo;
      TitleTextView homeTagInfo = rootView.findViewById(id);
      if (homeTagInfo == null) {
        break missingId;
      }

      id = R.id.home_terminator;
      TitleTextView homeTerminator = rootView.findViewById(id);
      if (homeTerminator == null) {
        break missingId;
      }

      id = R.id.home_userBank_range;
      TitleTextView homeUserBankRange = rootView.findViewById(id);
      if (homeUserBankRange == null) {
        break missingId;
      }

      id = R.id.home_vibrator;
      Switch homeVibrator = rootView.findViewById(id);
      if (homeVibrator == null) {
        break missingId;
      }

      // From here on the lookups expect LinearLayout containers. All eight are required, even
      // though each one is named for a single suffix.
      id = R.id.layout_custom_ht730;
      LinearLayout layoutCustomHt730 = rootView.findViewById(id);
      if (layoutCustomHt730 == null) {
        break missingId;
      }

      id = R.id.layout_custom_rg768;
      LinearLayout layoutCustomRg768 = rootView.findViewById(id);
      if (layoutCustomRg768 == null) {
        break missingId;
      }

      id = R.id.layout_custom_rp902;
      LinearLayout layoutCustomRp902 = rootView.findViewById(id);
      if (layoutCustomRp902 == null) {
        break missingId;
      }

      id = R.id.layout_custom_switch_mode;
      LinearLayout layoutCustomSwitchMode = rootView.findViewById(id);
      if (layoutCustomSwitchMode == null) {
        break missingId;
      }

      id = R.id.layout_home_ht730;
      LinearLayout layoutHomeHt730 = rootView.findViewById(id);
      if (layoutHomeHt730 == null) {
        break missingId;
      }

      id = R.id.layout_home_rg768;
      LinearLayout layoutHomeRg768 = rootView.findViewById(id);
      if (layoutHomeRg768 == null) {
        break missingId;
      }

      id = R.id.layout_home_rp902;
      LinearLayout layoutHomeRp902 = rootView.findViewById(id);
      if (layoutHomeRp902 == null) {
        break missingId;
      }

      id = R.id.layout_home_switch_mode;
      LinearLayout layoutHomeSwitchMode = rootView.findViewById(id);
      if (layoutHomeSwitchMode == null) {
        break missingId;
      }

      id = R.id.reset_to_custom;
      TextView resetToCustom = rootView.findViewById(id);
      if (resetToCustom == null) {
        break missingId;
      }

      // Passing this last check means every child was found, so the constructor call below
      // receives no null argument.
      id = R.id.toggle_auto_configure;
      ToggleTextView toggleAutoConfigure = rootView.findViewById(id);
      if (toggleAutoConfigure == null) {
        break missingId;
      }

      // The cast needs the root to be a FrameLayout. The argument order has to match the
      // constructor's parameter order exactly.
      return new DeviceSettingBinding((FrameLayout) rootView, actionSwitchOperatingMode,
          autoSwitchOperatingMode, autoSyncTime, customAutoOfftime, customAutoScreenOff,
          customBeeper, customFormat, customModel, customReadMode, customResetToFactory,
          customTagInfo, customTerminator, customUserBankRange, customVibrator, homeAutoPowerOff,
          homeAutoScreenOff, homeBeeper, homeFormat, homeGlobalBand, homeGlobalBandHt730,
          homeGlobalBandRg768, homeReadMode, homeResetToFactory, homeSyncTime, homeTagInfo,
          homeTerminator, homeUserBankRange, homeVibrator, layoutCustomHt730, layoutCustomRg768,
          layoutCustomRp902, layoutCustomSwitchMode, layoutHomeHt730, layoutHomeRg768,
          layoutHomeRp902, layoutHomeSwitchMode, resetToCustom, toggleAutoConfigure);
    }
    // getResourceName turns the numeric ID into its package:type/entry name for the message. It
    // throws Resources.NotFoundException if the ID cannot be resolved.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException, so callers that want to handle it must
    // catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
