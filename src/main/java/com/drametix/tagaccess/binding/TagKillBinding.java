/*
 * Collects typed references to the two TextViews and the MaterialButton of the fragment_tag_kill
 * layout, under a ScrollView root. inflate creates the hierarchy and passes it to bind. bind looks
 * up the three ids in order and throws a NullPointerException naming the first one missing, so no
 * field of a returned binding is null.
 */
package com.drametix.tagaccess.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.drametix.tagaccess.R;

/**
 * Binding for the fragment_tag_kill layout that provides direct references to its views.
 *
 * Use {@link #inflate} or {@link #bind} to obtain an instance.
 */
public final class TagKillBinding {
  @NonNull
  public final TextView accessPwdK;

  @NonNull
  public final MaterialButton btnKill;

  @NonNull
  public final TextView tagEpcK;

  @NonNull
  private final ScrollView rootView;

  private TagKillBinding(@NonNull ScrollView rootView, @NonNull TextView accessPwdK,
      @NonNull MaterialButton btnKill, @NonNull TextView tagEpcK) {
    this.rootView = rootView;
    this.accessPwdK = accessPwdK;
    this.btnKill = btnKill;
    this.tagEpcK = tagEpcK;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TagKillBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_tag_kill, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TagKillBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.access_pwd_k;
      TextView accessPwdK = (TextView) rootView.findViewById(id);
      if (accessPwdK == null) {
        break missingId;
      }

      id = R.id.btn_kill;
      // The field needs the Material Components MaterialButton or a subclass; a plain Button under
      // btn_kill fails this cast with ClassCastException.
      MaterialButton btnKill = (MaterialButton) rootView.findViewById(id);
      if (btnKill == null) {
        break missingId;
      }

      id = R.id.tag_epc_k;
      TextView tagEpcK = (TextView) rootView.findViewById(id);
      if (tagEpcK == null) {
        break missingId;
      }

      // Runs only after all three lookups succeed; the root must be a ScrollView for this cast.
      return new TagKillBinding((ScrollView) rootView, accessPwdK, btnKill, tagEpcK);
    }
    // The message ends with the failing id in package:type/entry form, such as id/tag_epc_k when
    // that lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
