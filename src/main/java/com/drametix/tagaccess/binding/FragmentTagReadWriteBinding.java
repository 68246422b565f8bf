/*
 * Ties together the controls of a tag read/write screen under a ScrollView root. For each of the
 * EPC, TID, user, access and kill areas there is a coding text and an edit text, with write
 * buttons for EPC, user, access and kill, plus read-all, write-all and options buttons, titles and
 * labels. inflate builds the layout and calls bind. bind resolves the 22 views by ID in a fixed
 * order, throws NullPointerException with the resource name of the first absent one, and
 * constructs the binding, whose getRoot returns the original root.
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

public final class FragmentTagReadWriteBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * The coding and edit fields are declared as TextView, so callers reach only TextView's API
   * through them, whatever subclass the layout uses.
   */
  @NonNull
  public final TextView accessCodingText;

  @NonNull
  public final TextView accessEditText;

  @NonNull
  public final TextView accessPasswordText;

  @NonNull
  public final MaterialButton actionOptionButton;

  @NonNull
  public final TextView epcCodingText;

  @NonNull
  public final TextView epcEditText;

  @NonNull
  public final TextView epcTitleText;

  @NonNull
  public final TextView killCodingText;

  @NonNull
  public final TextView killEditText;

  @NonNull
  public final MaterialButton readAllButton;

  @NonNull
  public final TextView tagEpcText;

  @NonNull
  public final TextView tidCodingText;

  @NonNull
  public final TextView tidEditText;

  @NonNull
  public final MaterialButton writeAccessButton;

  @NonNull
  public final MaterialButton writeAllButton;

  @NonNull
  public final TextView userCodingText;

  @NonNull
  public final TextView userEditText;

  @NonNull
  public final MaterialButton writeEpcButton;

  @NonNull
  public final MaterialButton writeKillButton;

  @NonNull
  public final MaterialButton writeUserButton;

  @NonNull
  public final TextView passwordTitleText;

  @NonNull
  public final TextView readWriteTitleText;

  /**
   * The parameters, like the fields, are grouped by area rather than by the lookup order in bind;
   * the many TextView and MaterialButton parameters must line up by position, since a swap
   * compiles without error.
   */
  private FragmentTagReadWriteBinding(@NonNull ScrollView rootView,
      @NonNull TextView accessCodingText, @NonNull TextView accessEditText,
      @NonNull TextView accessPasswordText, @NonNull MaterialButton actionOptionButton,
      @NonNull TextView epcCodingText, @NonNull TextView epcEditText, @NonNull TextView epcTitleText,
      @NonNull TextView killCodingText, @NonNull TextView killEditText,
      @NonNull MaterialButton readAllButton, @NonNull TextView tagEpcText,
      @NonNull TextView tidCodingText, @NonNull TextView tidEditText,
      @NonNull MaterialButton writeAccessButton, @NonNull MaterialButton writeAllButton,
      @NonNull TextView userCodingText, @NonNull TextView userEditText,
      @NonNull MaterialButton writeEpcButton, @NonNull MaterialButton writeKillButton,
      @NonNull MaterialButton writeUserButton, @NonNull TextView passwordTitleText,
      @NonNull TextView readWriteTitleText) {
    this.rootView = rootView;
    this.accessCodingText = accessCodingText;
    this.accessEditText = accessEditText;
    this.accessPasswordText = accessPasswordText;
    this.actionOptionButton = actionOptionButton;
    this.epcCodingText = epcCodingText;
    this.epcEditText = epcEditText;
    this.epcTitleText = epcTitleText;
    this.killCodingText = killCodingText;
    this.killEditText = killEditText;
    this.readAllButton = readAllButton;
    this.tagEpcText = tagEpcText;
    this.tidCodingText = tidCodingText;
    this.tidEditText = tidEditText;
    this.writeAccessButton = writeAccessButton;
    this.writeAllButton = writeAllButton;
    this.userCodingText = userCodingText;
    this.userEditText = userEditText;
    this.writeEpcButton = writeEpcButton;
    this.writeKillButton = writeKillButton;
    this.writeUserButton = writeUserButton;
    this.passwordTitleText = passwordTitleText;
    this.readWriteTitleText = readWriteTitleText;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTagReadWriteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent is consulted only for layout params; when attachToParent is true, addView
    // appends the root as the parent's last child.
    View root = inflater.inflate(R.layout.fragment_tag_read_write, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTagReadWriteBinding bind(@NonNull View rootView) {
    // Each step assigns this before its lookup, so at a break it names the view currently being
    // sought.
    int id;
    missingId: {
      // Lookups run in alphabetical order of ID name, which decides the one reported when several
      // are missing; e.g. with both edit_tid and access_pwd_e absent, access_pwd_e is reported
      // because it is checked first.
      id = R.id.access_pwd_e;
      TextView accessPasswordText = rootView.findViewById(id);
      if (accessPasswordText == null) {
        break missingId;
      }

      id = R.id.btn_action_option;
      // The found view is cast to MaterialButton on assignment; a view of another class under this
      // ID throws ClassCastException rather than reaching the null check.
      MaterialButton actionOptionButton = rootView.findViewById(id);
      if (actionOptionButton == null) {
        break missingId;
      }

      id = R.id.btn_read_all;
      MaterialButton readAllButton = rootView.findViewById(id);
      if (readAllButton == null) {
        break missingId;
      }

      id = R.id.btn_write_access;
      MaterialButton writeAccessButton = rootView.findViewById(id);
      if (writeAccessButton == null) {
        break missingId;
      }

      id = R.id.btn_write_all;
      MaterialButton writeAllButton = rootView.findViewById(id);
      if (writeAllButton == null) {
        break missingId;
      }

      id = R.id.btn_write_epc;
      MaterialButton writeEpcButton = rootView.findViewById(id);
      if (writeEpcButton == null) {
        break missingId;
      }

      id = R.id.btn_write_kill;
      MaterialButton writeKillButton = rootView.findViewById(id);
      if (writeKillButton == null) {
        break missingId;
      }

      id = R.id.btn_write_user;
      MaterialButton writeUserButton = rootView.findViewById(id);
      if (writeUserButton == null) {
        break missingId;
      }

      id = R.id.coding_access;
      // accessCodingText is found here but is passed second to the constructor; the lookup
      // sequence and the argument order are independent of each other.
      TextView accessCodingText = rootView.findViewById(id);
      if (accessCodingText == null) {
        break missingId;
      }

      id = R.id.coding_epc;
      TextView epcCodingText = rootView.findViewById(id);
      if (epcCodingText == null) {
        break missingId;
      }

      id = R.id.coding_kill;
      TextView killCodingText = rootView.findViewById(id);
      if (killCodingText == null) {
        break missingId;
      }

      id = R.id.coding_tid;
      TextView tidCodingText = rootView.findViewById(id);
      if (tidCodingText == null) {
        break missingId;
      }

      id = R.id.coding_user;
      TextView userCodingText = rootView.findViewById(id);
      if (userCodingText == null) {
        break missingId;
      }

      id = R.id.edit_access;
      TextView accessEditText = rootView.findViewById(id);
      if (accessEditText == null) {
        break missingId;
      }

      id = R.id.edit_epc;
      TextView epcEditText = rootView.findViewById(id);
      if (epcEditText == null) {
        break missingId;
      }

      id = R.id.edit_kill;
      TextView killEditText = rootView.findViewById(id);
      if (killEditText == null) {
        break missingId;
      }

      id = R.id.edit_tid;
      TextView tidEditText = rootView.findViewById(id);
      if (tidEditText == null) {
        break missingId;
      }

      id = R.id.edit_user;
      TextView userEditText = rootView.findViewById(id);
      if (userEditText == null) {
        break missingId;
      }

      id = R.id.epc_title;
      TextView epcTitleText = rootView.findViewById(id);
      if (epcTitleText == null) {
        break missingId;
      }

      id = R.id.password_title;
      TextView passwordTitleText = rootView.findViewById(id);
      if (passwordTitleText == null) {
        break missingId;
      }

      id = R.id.read_write_title;
      TextView readWriteTitleText = rootView.findViewById(id);
      if (readWriteTitleText == null) {
        break missingId;
      }

      id = R.id.tag_epc_e;
      TextView tagEpcText = rootView.findViewById(id);
      if (tagEpcText == null) {
        break missingId;
      }

      // The ScrollView cast comes after all 22 lookups; a root of another type fails here with
      // ClassCastException rather than with the missing-view message.
      return new FragmentTagReadWriteBinding((ScrollView) rootView, accessCodingText, accessEditText,
          accessPasswordText, actionOptionButton, epcCodingText, epcEditText, epcTitleText,
          killCodingText, killEditText, readAllButton, tagEpcText, tidCodingText, tidEditText,
          writeAccessButton, writeAllButton, userCodingText, userEditText, writeEpcButton,
          writeKillButton, writeUserButton, passwordTitleText, readWriteTitleText);
    }
    // The message carries the full resource name of the ID from the failed lookup, so the layout
    // entry to add can be located by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
