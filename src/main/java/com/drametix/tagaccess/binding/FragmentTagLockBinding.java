/*
 * Holds the views of a tag-lock screen under a ScrollView root: five Spinners for access password,
 * EPC, kill password, TID and user, a MaterialButton to run the action, and two labels. inflate
 * builds the layout from its resource and delegates to bind. bind locates each view by ID, throws
 * with the resource name of the first missing ID, and constructs the binding. getRoot returns that
 * root so callers can place it in a view hierarchy.
 */
package com.drametix.tagaccess.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.drametix.tagaccess.R;

public final class FragmentTagLockBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView accessPasswordLabel;

  @NonNull
  public final MaterialButton executeButton;

  @NonNull
  public final Spinner lockStateAccessPassword;

  @NonNull
  public final Spinner lockStateEpc;

  @NonNull
  public final Spinner lockStateKillPassword;

  @NonNull
  public final Spinner lockStateTid;

  @NonNull
  public final Spinner lockStateUser;

  @NonNull
  public final TextView tagEpcLabel;

  private FragmentTagLockBinding(@NonNull ScrollView rootView,
      @NonNull TextView accessPasswordLabel, @NonNull MaterialButton executeButton,
      @NonNull Spinner lockStateAccessPassword, @NonNull Spinner lockStateEpc,
      @NonNull Spinner lockStateKillPassword, @NonNull Spinner lockStateTid,
      @NonNull Spinner lockStateUser, @NonNull TextView tagEpcLabel) {
    this.rootView = rootView;
    this.accessPasswordLabel = accessPasswordLabel;
    this.executeButton = executeButton;
    this.lockStateAccessPassword = lockStateAccessPassword;
    this.lockStateEpc = lockStateEpc;
    this.lockStateKillPassword = lockStateKillPassword;
    this.lockStateTid = lockStateTid;
    this.lockStateUser = lockStateUser;
    this.tagEpcLabel = tagEpcLabel;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTagLockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but attachToRoot false lets the inflater build layout params from
    // parent while leaving the view detached; it is then added by hand only when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_tag_lock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Inflated views go through the same checks as any other root, so a layout missing one of the
    // eight IDs fails here.
    return bind(root);
  }

  @NonNull
  public static FragmentTagLockBinding bind(@NonNull View rootView) {
    // The labelled block below exits by break with id set to the failed lookup, so the ID reported
    // is the first absent one in the listed order.
    int id;
    missingId: {
      id = R.id.access_pwd_l;
      TextView accessPasswordLabel = rootView.findViewById(id);
      if (accessPasswordLabel == null) {
        break missingId;
      }

      id = R.id.btn_execute;
      MaterialButton executeButton = rootView.findViewById(id);
      if (executeButton == null) {
        break missingId;
      }

      id = R.id.lock_state_access_password;
      Spinner lockStateAccessPassword = rootView.findViewById(id);
      if (lockStateAccessPassword == null) {
        break missingId;
      }

      id = R.id.lock_state_epc;
      Spinner lockStateEpc = rootView.findViewById(id);
      if (lockStateEpc == null) {
        break missingId;
      }

      id = R.id.lock_state_kill_password;
      Spinner lockStateKillPassword = rootView.findViewById(id);
      if (lockStateKillPassword == null) {
        break missingId;
      }

      id = R.id.lock_state_tid;
      Spinner lockStateTid = rootView.findViewById(id);
      if (lockStateTid == null) {
        break missingId;
      }

      id = R.id.lock_state_user;
      Spinner lockStateUser = rootView.findViewById(id);
      if (lockStateUser == null) {
        break missingId;
      }

      id = R.id.tag_epc_l;
      TextView tagEpcLabel = rootView.findViewById(id);
      if (tagEpcLabel == null) {
        break missingId;
      }

      // The ScrollView cast occurs only after all eight lookups pass; a root of another type fails
      // here with ClassCastException.
      return new FragmentTagLockBinding((ScrollView) rootView, accessPasswordLabel, executeButton,
          lockStateAccessPassword, lockStateEpc, lockStateKillPassword, lockStateTid, lockStateUser,
          tagEpcLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
