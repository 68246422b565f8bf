/*
 * Binds the lock layout, a ScrollView with two text views, five spinners and a MaterialButton, to
 * typed fields. inflate creates the tree and passes it to bind, which checks all eight ids in
 * field order and throws naming the first one missing. Once built, the object only hands back
 * those same views.
 */
package com.drametix.tagaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.drametix.tagaccess.R;

public final class FragmentTagLockBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView accessPwdL;

  @NonNull
  public final MaterialButton btnExecute;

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
  public final TextView tagEpcL;

  /**
   * The five Spinner parameters share one type, so only the argument order in bind keeps each
   * spinner tied to the right field; a swap there would still compile.
   */
  private FragmentTagLockBinding(@NonNull ScrollView rootView, @NonNull TextView accessPwdL,
      @NonNull MaterialButton btnExecute, @NonNull Spinner lockStateAccessPassword,
      @NonNull Spinner lockStateEpc, @NonNull Spinner lockStateKillPassword,
      @NonNull Spinner lockStateTid, @NonNull Spinner lockStateUser, @NonNull TextView tagEpcL) {
    this.rootView = rootView;
    this.accessPwdL = accessPwdL;
    this.btnExecute = btnExecute;
    this.lockStateAccessPassword = lockStateAccessPassword;
    this.lockStateEpc = lockStateEpc;
    this.lockStateKillPassword = lockStateKillPassword;
    this.lockStateTid = lockStateTid;
    this.lockStateUser = lockStateUser;
    this.tagEpcL = tagEpcL;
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
  public static FragmentTagLockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent still goes to the inflater so layout parameters fit it, but attaching is done only
   * through the explicit addView below. A null parent with attachToParent true throws a
   * NullPointerException there.
   */
  @NonNull
  public static FragmentTagLockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_tag_lock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTagLockBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    // The labeled block lets each failed lookup skip the constructor. id keeps the last id tried,
    // so after a break it names the view that was missing; with several views absent, only the
    // first in this order is reported.
    missingId: {
      id = R.id.access_pwd_l;
      TextView accessPwdL = rootView.findViewById(id);
      if (accessPwdL == null) {
        break missingId;
      }

      id = R.id.btn_execute;
      MaterialButton btnExecute = rootView.findViewById(id);
      if (btnExecute == null) {
        break missingId;
      }

      // Five Spinner lookups start here. A view of another class under any of these ids fails the
      // assignment with ClassCastException before the null check.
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
      TextView tagEpcL = rootView.findViewById(id);
      if (tagEpcL == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned non-null.
      return new FragmentTagLockBinding((ScrollView) rootView, accessPwdL, btnExecute,
          lockStateAccessPassword, lockStateEpc, lockStateKillPassword, lockStateTid, lockStateUser,
          tagEpcL);
    }
    // getResourceName turns the numeric id into its resource name for the message. An id unknown
    // to these resources would throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
