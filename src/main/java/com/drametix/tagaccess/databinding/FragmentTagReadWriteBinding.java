/*
 * Gives typed access to the read and write screen's views: fifteen TextViews and seven
 * MaterialButtons. inflate creates the tree from R.layout.fragment_tag_read_write and hands it to
 * bind. bind resolves all twenty-two child ids in a fixed order. It either returns a holder with
 * every field set or throws for the first id it cannot find. The holder keeps no other state, and
 * its ScrollView root is reached through getRoot.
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

public final class FragmentTagReadWriteBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView accessPwdE;

  @NonNull
  public final MaterialButton btnActionOption;

  @NonNull
  public final MaterialButton btnReadAll;

  @NonNull
  public final MaterialButton btnWriteAccess;

  @NonNull
  public final MaterialButton btnWriteAll;

  @NonNull
  public final MaterialButton btnWriteEpc;

  @NonNull
  public final MaterialButton btnWriteKill;

  @NonNull
  public final MaterialButton btnWriteUser;

  @NonNull
  public final TextView codingAccess;

  @NonNull
  public final TextView codingEpc;

  @NonNull
  public final TextView codingKill;

  @NonNull
  public final TextView codingTid;

  @NonNull
  public final TextView codingUser;

  /**
   * Typed as TextView, so any TextView subclass in the layout, an EditText included, passes the
   * lookup. Only TextView methods are reachable without a cast.
   */
  @NonNull
  public final TextView editAccess;

  @NonNull
  public final TextView editEpc;

  @NonNull
  public final TextView editKill;

  @NonNull
  public final TextView editTid;

  @NonNull
  public final TextView editUser;

  @NonNull
  public final TextView epcTitle;

  @NonNull
  public final TextView passwordTitle;

  @NonNull
  public final TextView readWriteTitle;

  @NonNull
  public final TextView tagEpcE;

  /**
   * Private, so instances come only from bind, which has already checked that every view it passes
   * is non-null.
   */
  private FragmentTagReadWriteBinding(@NonNull ScrollView rootView, @NonNull TextView accessPwdE,
      @NonNull MaterialButton btnActionOption, @NonNull MaterialButton btnReadAll,
      @NonNull MaterialButton btnWriteAccess, @NonNull MaterialButton btnWriteAll,
      @NonNull MaterialButton btnWriteEpc, @NonNull MaterialButton btnWriteKill,
      @NonNull MaterialButton btnWriteUser, @NonNull TextView codingAccess,
      @NonNull TextView codingEpc, @NonNull TextView codingKill, @NonNull TextView codingTid,
      @NonNull TextView codingUser, @NonNull TextView editAccess, @NonNull TextView editEpc,
      @NonNull TextView editKill, @NonNull TextView editTid, @NonNull TextView editUser,
      @NonNull TextView epcTitle, @NonNull TextView passwordTitle, @NonNull TextView readWriteTitle,
      @NonNull TextView tagEpcE) {
    this.rootView = rootView;
    this.accessPwdE = accessPwdE;
    this.btnActionOption = btnActionOption;
    this.btnReadAll = btnReadAll;
    this.btnWriteAccess = btnWriteAccess;
    this.btnWriteAll = btnWriteAll;
    this.btnWriteEpc = btnWriteEpc;
    this.btnWriteKill = btnWriteKill;
    this.btnWriteUser = btnWriteUser;
    this.codingAccess = codingAccess;
    this.codingEpc = codingEpc;
    this.codingKill = codingKill;
    this.codingTid = codingTid;
    this.codingUser = codingUser;
    this.editAccess = editAccess;
    this.editEpc = editEpc;
    this.editKill = editKill;
    this.editTid = editTid;
    this.editUser = editUser;
    this.epcTitle = epcTitle;
    this.passwordTitle = passwordTitle;
    this.readWriteTitle = readWriteTitle;
    this.tagEpcE = tagEpcE;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container until a caller
   * adds it somewhere.
   */
  @NonNull
  public static FragmentTagReadWriteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTagReadWriteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself. Attaching is left to the flag below, and a true
    // flag with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.fragment_tag_read_write, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also works on a view inflated elsewhere, such as a fragment's existing view, as long as its
   * root is a ScrollView and all twenty-two ids resolve under it.
   */
  @NonNull
  public static FragmentTagReadWriteBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookups run in the order written. If both btn_read_all and coding_tid were missing, the
      // exception would name btn_read_all, because it is checked first and the break skips the
      // rest.
      id = R.id.access_pwd_e;
      TextView accessPwdE = rootView.findViewById(id);
      if (accessPwdE == null) {
        break missingId;
      }

      id = R.id.btn_action_option;
      // Assigning to MaterialButton casts the result of findViewById, so a view with this id that
      // is not a MaterialButton throws ClassCastException instead of breaking out.
      MaterialButton btnActionOption = rootView.findViewById(id);
      if (btnActionOption == null) {
        break missingId;
      }

      id = R.id.btn_read_all;
      MaterialButton btnReadAll = rootView.findViewById(id);
      if (btnReadAll == null) {
        break missingId;
      }

      id = R.id.btn_write_access;
      MaterialButton btnWriteAccess = rootView.findViewById(id);
      if (btnWriteAccess == null) {
        break missingId;
      }

      id = R.id.btn_write_all;
      MaterialButton btnWriteAll = rootView.findViewById(id);
      if (btnWriteAll == null) {
        break missingId;
      }

      id = R.id.btn_write_epc;
      MaterialButton btnWriteEpc = rootView.findViewById(id);
      if (btnWriteEpc == null) {
        break missingId;
      }

      id = R.id.btn_write_kill;
      MaterialButton btnWriteKill = rootView.findViewById(id);
      if (btnWriteKill == null) {
        break missingId;
      }

      id = R.id.btn_write_user;
      MaterialButton btnWriteUser = rootView.findViewById(id);
      if (btnWriteUser == null) {
        break missingId;
      }

      id = R.id.coding_access;
      TextView codingAccess = rootView.findViewById(id);
      if (codingAccess == null) {
        break missingId;
      }

      id = R.id.coding_epc;
      TextView codingEpc = rootView.findViewById(id);
      if (codingEpc == null) {
        break missingId;
      }

      id = R.id.coding_kill;
      TextView codingKill = rootView.findViewById(id);
      if (codingKill == null) {
        break missingId;
      }

      id = R.id.coding_tid;
      TextView codingTid = rootView.findViewById(id);
      if (codingTid == null) {
        break missingId;
      }

      id = R.id.coding_user;
      TextView codingUser = rootView.findViewById(id);
      if (codingUser == null) {
        break missingId;
      }

      id = R.id.edit_access;
      TextView editAccess = rootView.findViewById(id);
      if (editAccess == null) {
        break missingId;
      }

      id = R.id.edit_epc;
      TextView editEpc = rootView.findViewById(id);
      if (editEpc == null) {
        break missingId;
      }

      id = R.id.edit_kill;
      TextView editKill = rootView.findViewById(id);
      if (editKill == null) {
        break missingId;
      }

      id = R.id.edit_tid;
      TextView editTid = rootView.findViewById(id);
      if (editTid == null) {
        break missingId;
      }

      id = R.id.edit_user;
      TextView editUser = rootView.findViewById(id);
      if (editUser == null) {
        break missingId;
      }

      id = R.id.epc_title;
      TextView epcTitle = rootView.findViewById(id);
      if (epcTitle == null) {
        break missingId;
      }

      id = R.id.password_title;
      TextView passwordTitle = rootView.findViewById(id);
      if (passwordTitle == null) {
        break missingId;
      }

      id = R.id.read_write_title;
      TextView readWriteTitle = rootView.findViewById(id);
      if (readWriteTitle == null) {
        break missingId;
      }

      id = R.id.tag_epc_e;
      TextView tagEpcE = rootView.findViewById(id);
      if (tagEpcE == null) {
        break missingId;
      }

      // Every argument is non-null at this point. The cast requires the layout's root to be a
      // ScrollView, or ClassCastException is thrown.
      return new FragmentTagReadWriteBinding((ScrollView) rootView, accessPwdE, btnActionOption,
          btnReadAll, btnWriteAccess, btnWriteAll, btnWriteEpc, btnWriteKill, btnWriteUser,
          codingAccess, codingEpc, codingKill, codingTid, codingUser, editAccess, editEpc, editKill,
          editTid, editUser, epcTitle, passwordTitle, readWriteTitle, tagEpcE);
    }
    // Reached only through a break, with id still holding the lookup that failed. getResourceName
    // turns that id into the package:type/name form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
