/*
 * Binds the kill layout, a ScrollView holding two text views and a MaterialButton, to typed
 * fields. inflate creates the tree, and bind requires all three ids, throwing with the name of the
 * first one missing.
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

import com.google.android.material.button.MaterialButton;
import com.drametix.tagaccess.R;

public final class FragmentTagKillBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView accessPwdK;

  /**
   * Typed as MaterialButton from the Material Components library, so the layout must use that
   * class or a subclass for this id, or bind throws ClassCastException.
   */
  @NonNull
  public final MaterialButton btnKill;

  @NonNull
  public final TextView tagEpcK;

  /**
   * Private, so a binding exists only after bind has found every view, which keeps all three
   * fields non-null.
   */
  private FragmentTagKillBinding(@NonNull ScrollView rootView, @NonNull TextView accessPwdK,
      @NonNull MaterialButton btnKill, @NonNull TextView tagEpcK) {
    this.rootView = rootView;
    this.accessPwdK = accessPwdK;
    this.btnKill = btnKill;
    this.tagEpcK = tagEpcK;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTagKillBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only shapes layout parameters during inflation. addView attaches the root when
   * asked and throws a NullPointerException if parent is null.
   */
  @NonNull
  public static FragmentTagKillBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_tag_kill, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTagKillBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    // id is set before each lookup, so a break leaves it holding the missing view's id for the
    // message below.
    missingId: {
      id = R.id.access_pwd_k;
      TextView accessPwdK = rootView.findViewById(id);
      if (accessPwdK == null) {
        break missingId;
      }

      id = R.id.btn_kill;
      MaterialButton btnKill = rootView.findViewById(id);
      if (btnKill == null) {
        break missingId;
      }

      id = R.id.tag_epc_k;
      TextView tagEpcK = rootView.findViewById(id);
      if (tagEpcK == null) {
        break missingId;
      }

      // Reached only when all three views were found; the ScrollView cast is the only check on the
      // root.
      return new FragmentTagKillBinding((ScrollView) rootView, accessPwdK, btnKill, tagEpcK);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
