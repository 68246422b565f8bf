/*
 * Binds the options layout, whose LinearLayout root holds a nested LinearLayout, two text views
 * and a switch, to typed fields. inflate builds the tree, and bind looks up all four ids, throwing
 * with the name of the first missing one rather than returning a partial object.
 */
package com.drametix.tagaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drametix.tagaccess.R;

public final class FragmentTagAccessOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up as a LinearLayout container, separate from the autoLaunch text view. bind fails with
   * ClassCastException if this id sits on a view of another class.
   */
  @NonNull
  public final LinearLayout actionAutoLaunch;

  @NonNull
  public final TextView autoLaunch;

  @NonNull
  public final Switch autoStart;

  @NonNull
  public final TextView settingPassword;

  /**
   * Private, so instances come only from bind after all four views are found, which keeps every
   * field non-null.
   */
  private FragmentTagAccessOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionAutoLaunch, @NonNull TextView autoLaunch,
      @NonNull Switch autoStart, @NonNull TextView settingPassword) {
    this.rootView = rootView;
    this.actionAutoLaunch = actionAutoLaunch;
    this.autoLaunch = autoLaunch;
    this.autoStart = autoStart;
    this.settingPassword = settingPassword;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTagAccessOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used only for layout parameters during inflation. Attaching is done by addView
   * only when requested, and a null parent together with true throws a NullPointerException there.
   */
  @NonNull
  public static FragmentTagAccessOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_tag_access_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTagAccessOptionsBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    // id holds the last id tried, so a break leaves it naming the view that was missing, and only
    // that first missing view is reported.
    missingId: {
      id = R.id.action_auto_launch;
      LinearLayout actionAutoLaunch = rootView.findViewById(id);
      if (actionAutoLaunch == null) {
        break missingId;
      }

      id = R.id.auto_launch;
      TextView autoLaunch = rootView.findViewById(id);
      if (autoLaunch == null) {
        break missingId;
      }

      id = R.id.auto_start;
      Switch autoStart = rootView.findViewById(id);
      if (autoStart == null) {
        break missingId;
      }

      id = R.id.setting_password;
      TextView settingPassword = rootView.findViewById(id);
      if (settingPassword == null) {
        break missingId;
      }

      // The root cast is the only check that the view passed in is a LinearLayout; another type
      // throws ClassCastException here.
      return new FragmentTagAccessOptionsBinding((LinearLayout) rootView, actionAutoLaunch,
          autoLaunch, autoStart, settingPassword);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
