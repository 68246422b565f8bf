/*
 * Collects typed references to the four named views of the fragment_tag_access_options layout,
 * whose top-level view is a LinearLayout. inflate builds the hierarchy without attaching during
 * inflation, adds it to the parent on request, and passes it to bind. bind looks up each id once
 * and throws a NullPointerException naming the first id it cannot find.
 */
package com.drametix.tagaccess.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drametix.tagaccess.R;
import com.drametix.tagaccess.ui.component.TitleTextView;
import com.drametix.tagaccess.ui.component.ToggleTextView;

/**
 * Binding for the fragment_tag_access_options layout that provides direct references to its views.
 * <p>
 * Use {@link #inflate} or {@link #bind} to obtain an instance.
 */
public final class TagAccessOptionsBinding {
  @NonNull
  public final TitleTextView autoLaunch;
  @NonNull
  public final Switch autoStart;
  @NonNull
  public final TextView settingPassword;
  @NonNull
  public final ToggleTextView toggleTemperatureUnit;
  @NonNull
  private final LinearLayout rootView;

  private TagAccessOptionsBinding(@NonNull LinearLayout rootView, @NonNull TitleTextView autoLaunch,
                                  @NonNull Switch autoStart, @NonNull TextView settingPassword,
                                  @NonNull ToggleTextView toggleTemperatureUnit) {
    this.rootView = rootView;
    this.autoLaunch = autoLaunch;
    this.autoStart = autoStart;
    this.settingPassword = settingPassword;
    this.toggleTemperatureUnit = toggleTemperatureUnit;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TagAccessOptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is forced to false so that the inflater returns the inflated root rather than
    // parent. The parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.fragment_tag_access_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TagAccessOptionsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // The casts require the TitleTextView and ToggleTextView classes, or subclasses, under
      // auto_launch and toggle_temperature_unit. Any other view there throws ClassCastException
      // rather than the named exception.
      id = R.id.auto_launch;
      TitleTextView autoLaunch = (TitleTextView) rootView.findViewById(id);
      if (autoLaunch == null) {
        break missingId;
      }

      // auto_start must hold the platform android.widget.Switch or a subclass.
      id = R.id.auto_start;
      Switch autoStart = (Switch) rootView.findViewById(id);
      if (autoStart == null) {
        break missingId;
      }

      id = R.id.setting_password;
      TextView settingPassword = (TextView) rootView.findViewById(id);
      if (settingPassword == null) {
        break missingId;
      }

      id = R.id.toggle_temperature_unit;
      ToggleTextView toggleTemperatureUnit = (ToggleTextView) rootView.findViewById(id);
      if (toggleTemperatureUnit == null) {
        break missingId;
      }

      // Built only after all four lookups succeed; the root must itself be a LinearLayout for this
      // cast.
      return new TagAccessOptionsBinding((LinearLayout) rootView, autoLaunch, autoStart,
              settingPassword, toggleTemperatureUnit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
