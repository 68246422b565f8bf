/*
 * Gathers the views of an access-settings screen, rooted at a ScrollView, into one object of
 * typed, non-null fields. The static bind method looks up each view by resource ID under the given
 * root. It stops at the first lookup that returns null and throws with that ID's resource name;
 * otherwise it passes every view to the private constructor. Callers keep the returned binding and
 * read its public fields instead of repeating lookups, and the references stay fixed once built.
 */
package com.drametix.tagaccess.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drametix.tagaccess.R;

public final class AccessSettingsBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView accessEcText;

  @NonNull
  public final Switch accessSwitch;

  @NonNull
  public final TextView epcEcText;

  @NonNull
  public final TextView epcLengthText;

  @NonNull
  public final TextView epcOffsetText;

  @NonNull
  public final Switch epcSwitch;

  @NonNull
  public final TextView killEcText;

  @NonNull
  public final Switch killSwitch;

  @NonNull
  public final TextView tidEcText;

  @NonNull
  public final TextView tidLengthText;

  @NonNull
  public final TextView tidOffsetText;

  @NonNull
  public final Switch tidSwitch;

  @NonNull
  public final TextView userEcText;

  @NonNull
  public final TextView userLengthText;

  @NonNull
  public final TextView userOffsetText;

  @NonNull
  public final Switch userSwitch;

  @NonNull
  public final TextView readWriteProfileText;

  @NonNull
  public final LinearLayout profileLayout;

  /**
   * Only stores its arguments; all checking happens in bind, which calls this only after every
   * lookup returned a view. The argument order differs from the lookup order in bind, so a new
   * view needs a field, a parameter here and the matching position in the bind call.
   */
  private AccessSettingsBinding(@NonNull ScrollView rootView, @NonNull TextView accessEcText,
      @NonNull Switch accessSwitch, @NonNull TextView epcEcText, @NonNull TextView epcLengthText,
      @NonNull TextView epcOffsetText, @NonNull Switch epcSwitch, @NonNull TextView killEcText,
      @NonNull Switch killSwitch, @NonNull TextView tidEcText, @NonNull TextView tidLengthText,
      @NonNull TextView tidOffsetText, @NonNull Switch tidSwitch, @NonNull TextView userEcText,
      @NonNull TextView userLengthText, @NonNull TextView userOffsetText, @NonNull Switch userSwitch,
      @NonNull TextView readWriteProfileText, @NonNull LinearLayout profileLayout) {
    this.rootView = rootView;
    this.accessEcText = accessEcText;
    this.accessSwitch = accessSwitch;
    this.epcEcText = epcEcText;
    this.epcLengthText = epcLengthText;
    this.epcOffsetText = epcOffsetText;
    this.epcSwitch = epcSwitch;
    this.killEcText = killEcText;
    this.killSwitch = killSwitch;
    this.tidEcText = tidEcText;
    this.tidLengthText = tidLengthText;
    this.tidOffsetText = tidOffsetText;
    this.tidSwitch = tidSwitch;
    this.userEcText = userEcText;
    this.userLengthText = userLengthText;
    this.userOffsetText = userOffsetText;
    this.userSwitch = userSwitch;
    this.readWriteProfileText = readWriteProfileText;
    this.profileLayout = profileLayout;
  }

  @NonNull
  public static AccessSettingsBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so that after a break it names the view that was
    // missing.
    int id;
    // Each break leaves this labelled block and skips the return, landing on the throw below.
    // Lookups run in the fixed order written, so when two views are absent only the earlier one is
    // reported; e.g. if enable_access is found but enable_epc is not, id still equals
    // R.id.enable_epc at the throw.
    missingId: {
      id = R.id.enable_access;
      // findViewById is generic, so the found view is cast to Switch on assignment; a view of
      // another type under this ID raises ClassCastException instead of the missing-view error.
      Switch accessSwitch = rootView.findViewById(id);
      if (accessSwitch == null) {
        break missingId;
      }

      id = R.id.enable_epc;
      Switch epcSwitch = rootView.findViewById(id);
      if (epcSwitch == null) {
        break missingId;
      }

      id = R.id.enable_kill;
      Switch killSwitch = rootView.findViewById(id);
      if (killSwitch == null) {
        break missingId;
      }

      id = R.id.enable_tid;
      Switch tidSwitch = rootView.findViewById(id);
      if (tidSwitch == null) {
        break missingId;
      }

      id = R.id.enable_user;
      Switch userSwitch = rootView.findViewById(id);
      if (userSwitch == null) {
        break missingId;
      }

      id = R.id.linear_profile;
      LinearLayout profileLayout = rootView.findViewById(id);
      if (profileLayout == null) {
        break missingId;
      }

      id = R.id.set_access_ec;
      TextView accessEcText = rootView.findViewById(id);
      if (accessEcText == null) {
        break missingId;
      }

      id = R.id.set_epc_ec;
      TextView epcEcText = rootView.findViewById(id);
      if (epcEcText == null) {
        break missingId;
      }

      id = R.id.set_epc_length;
      TextView epcLengthText = rootView.findViewById(id);
      if (epcLengthText == null) {
        break missingId;
      }

      id = R.id.set_epc_offset;
      TextView epcOffsetText = rootView.findViewById(id);
      if (epcOffsetText == null) {
        break missingId;
      }

      id = R.id.set_kill_ec;
      TextView killEcText = rootView.findViewById(id);
      if (killEcText == null) {
        break missingId;
      }

      id = R.id.set_tid_ec;
      TextView tidEcText = rootView.findViewById(id);
      if (tidEcText == null) {
        break missingId;
      }

      id = R.id.set_tid_length;
      TextView tidLengthText = rootView.findViewById(id);
      if (tidLengthText == null) {
        break missingId;
      }

      id = R.id.set_tid_offset;
      TextView tidOffsetText = rootView.findViewById(id);
      if (tidOffsetText == null) {
        break missingId;
      }

      id = R.id.set_user_ec;
      TextView userEcText = rootView.findViewById(id);
      if (userEcText == null) {
        break missingId;
      }

      id = R.id.set_user_length;
      TextView userLengthText = rootView.findViewById(id);
      if (userLengthText == null) {
        break missingId;
      }

      id = R.id.set_user_offset;
      TextView userOffsetText = rootView.findViewById(id);
      if (userOffsetText == null) {
        break missingId;
      }

      id = R.id.txt_read_write_profile;
      TextView readWriteProfileText = rootView.findViewById(id);
      if (readWriteProfileText == null) {
        break missingId;
      }

      // The root is cast to ScrollView only now, after all eighteen lookups succeeded; a root of
      // another type fails here with ClassCastException.
      return new AccessSettingsBinding((ScrollView) rootView, accessEcText, accessSwitch,
          epcEcText, epcLengthText, epcOffsetText, epcSwitch, killEcText, killSwitch, tidEcText,
          tidLengthText, tidOffsetText, tidSwitch, userEcText, userLengthText, userOffsetText,
          userSwitch, readWriteProfileText, profileLayout);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name, so the message
    // says which layout entry was absent.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view ends in an unchecked exception, and no partly filled binding is ever
    // returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
