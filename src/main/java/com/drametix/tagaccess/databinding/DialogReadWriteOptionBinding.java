/*
 * Gives typed access to the views of the dialog_read_write_option layout, whose root is a
 * ScrollView. The layout holds five Switch toggles, six TextViews, offset and length EditText
 * pairs for the Epc, Tid and User groups, and a LinearLayout. An instance comes either from
 * inflate, which inflates the layout and passes its root to bind, or from bind called on a view
 * already inflated from that layout. bind resolves all eighteen child views by id before it calls
 * the private constructor, so an instance exists only when every view was found.
 */
package com.drametix.tagaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drametix.tagaccess.R;

public final class DialogReadWriteOptionBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * The view fields are public and final, so callers read the views straight from the binding. The
   * constructor sets each field once, and each refers to a view inside this one inflated tree.
   */
  @NonNull
  public final Switch enableAccess;

  @NonNull
  public final Switch enableEpc;

  @NonNull
  public final Switch enableKill;

  @NonNull
  public final Switch enableTid;

  @NonNull
  public final Switch enableUser;

  @NonNull
  public final LinearLayout linearProfile;

  @NonNull
  public final TextView setAccessEc;

  @NonNull
  public final TextView setEpcEc;

  @NonNull
  public final EditText setEpcLength;

  @NonNull
  public final EditText setEpcOffset;

  @NonNull
  public final TextView setKillEc;

  @NonNull
  public final TextView setTidEc;

  @NonNull
  public final EditText setTidLength;

  @NonNull
  public final EditText setTidOffset;

  @NonNull
  public final TextView setUserEc;

  @NonNull
  public final EditText setUserLength;

  @NonNull
  public final EditText setUserOffset;

  @NonNull
  public final TextView txtReadWriteProfile;

  private DialogReadWriteOptionBinding(@NonNull ScrollView rootView, @NonNull Switch enableAccess,
      @NonNull Switch enableEpc, @NonNull Switch enableKill, @NonNull Switch enableTid,
      @NonNull Switch enableUser, @NonNull LinearLayout linearProfile,
      @NonNull TextView setAccessEc, @NonNull TextView setEpcEc, @NonNull EditText setEpcLength,
      @NonNull EditText setEpcOffset, @NonNull TextView setKillEc, @NonNull TextView setTidEc,
      @NonNull EditText setTidLength, @NonNull EditText setTidOffset, @NonNull TextView setUserEc,
      @NonNull EditText setUserLength, @NonNull EditText setUserOffset,
      @NonNull TextView txtReadWriteProfile) {
    this.rootView = rootView;
    this.enableAccess = enableAccess;
    this.enableEpc = enableEpc;
    this.enableKill = enableKill;
    this.enableTid = enableTid;
    this.enableUser = enableUser;
    this.linearProfile = linearProfile;
    this.setAccessEc = setAccessEc;
    this.setEpcEc = setEpcEc;
    this.setEpcLength = setEpcLength;
    this.setEpcOffset = setEpcOffset;
    this.setKillEc = setKillEc;
    this.setTidEc = setTidEc;
    this.setTidLength = setTidLength;
    this.setTidOffset = setTidOffset;
    this.setUserEc = setUserEc;
    this.setUserLength = setUserLength;
    this.setUserOffset = setUserOffset;
    this.txtReadWriteProfile = txtReadWriteProfile;
  }

  /**
   * The return type is narrowed from the View that ViewBinding declares, so callers get the
   * ScrollView without a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root gets no layout parameters from a container and comes back
   * unattached; the caller must add it to a dialog or view group itself.
   */
  @NonNull
  public static DialogReadWriteOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogReadWriteOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and parent only supplies layout parameters.
    // Inflating with attach set to true would return the parent rather than the layout's root, and
    // bind needs the root.
    View root = inflater.inflate(R.layout.dialog_read_write_option, parent, false);
    // When attachToParent is true, parent must not be null; with a null parent, addView throws a
    // NullPointerException before bind is reached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each findViewById searches rootView and its descendants. Its result is cast to the local's
   * type on assignment, so a view that has the right id but a different class throws
   * ClassCastException rather than the missing-view error.
   */
  @NonNull
  public static DialogReadWriteOptionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // The block ends in a return, so the code after it runs only through a break, and by then id
    // holds the id whose lookup failed.
    missingId: {
      id = R.id.enable_access;
      Switch enableAccess = rootView.findViewById(id);
      if (enableAccess == null) {
        break missingId;
      }

      // Example: if enable_access is found but enable_epc is not, id is R.id.enable_epc at this
      // break. The later lookups are skipped, and the message names enable_epc even if other views
      // are also missing.
      id = R.id.enable_epc;
      Switch enableEpc = rootView.findViewById(id);
      if (enableEpc == null) {
        break missingId;
      }

      id = R.id.enable_kill;
      Switch enableKill = rootView.findViewById(id);
      if (enableKill == null) {
        break missingId;
      }

      id = R.id.enable_tid;
      Switch enableTid = rootView.findViewById(id);
      if (enableTid == null) {
        break missingId;
      }

      id = R.id.enable_user;
      Switch enableUser = rootView.findViewById(id);
      if (enableUser == null) {
        break missingId;
      }

      id = R.id.linear_profile;
      LinearLayout linearProfile = rootView.findViewById(id);
      if (linearProfile == null) {
        break missingId;
      }

      id = R.id.set_access_ec;
      TextView setAccessEc = rootView.findViewById(id);
      if (setAccessEc == null) {
        break missingId;
      }

      id = R.id.set_epc_ec;
      TextView setEpcEc = rootView.findViewById(id);
      if (setEpcEc == null) {
        break missingId;
      }

      id = R.id.set_epc_length;
      EditText setEpcLength = rootView.findViewById(id);
      if (setEpcLength == null) {
        break missingId;
      }

      id = R.id.set_epc_offset;
      EditText setEpcOffset = rootView.findViewById(id);
      if (setEpcOffset == null) {
        break missingId;
      }

      id = R.id.set_kill_ec;
      TextView setKillEc = rootView.findViewById(id);
      if (setKillEc == null) {
        break missingId;
      }

      id = R.id.set_tid_ec;
      TextView setTidEc = rootView.findViewById(id);
      if (setTidEc == null) {
        break missingId;
      }

      id = R.id.set_tid_length;
      EditText setTidLength = rootView.findViewById(id);
      if (setTidLength == null) {
        break missingId;
      }

      id = R.id.set_tid_offset;
      EditText setTidOffset = rootView.findViewById(id);
      if (setTidOffset == null) {
        break missingId;
      }

      id = R.id.set_user_ec;
      TextView setUserEc = rootView.findViewById(id);
      if (setUserEc == null) {
        break missingId;
      }

      id = R.id.set_user_length;
      EditText setUserLength = rootView.findViewById(id);
      if (setUserLength == null) {
        break missingId;
      }

      id = R.id.set_user_offset;
      EditText setUserOffset = rootView.findViewById(id);
      if (setUserOffset == null) {
        break missingId;
      }

      id = R.id.txt_read_write_profile;
      TextView txtReadWriteProfile = rootView.findViewById(id);
      if (txtReadWriteProfile == null) {
        break missingId;
      }

      // The root is cast only after every lookup has passed, so a root that is not a ScrollView
      // throws ClassCastException here instead of the missing-view exception.
      return new DialogReadWriteOptionBinding((ScrollView) rootView, enableAccess, enableEpc,
          enableKill, enableTid, enableUser, linearProfile, setAccessEc, setEpcEc, setEpcLength,
          setEpcOffset, setKillEc, setTidEc, setTidLength, setTidOffset, setUserEc, setUserLength,
          setUserOffset, txtReadWriteProfile);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message reads
    // as a name ending in id/enable_epc rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
