/*
 * Binds the profile editing layout to typed references for its text views, spinners, switches,
 * buttons and two nested linear layouts, so callers reach each widget through a field instead of
 * repeated id lookups. Either inflate overload creates the view tree and passes it to bind. bind
 * looks up every required id beneath the root and builds the object only when all of them are
 * found. A layout missing any one of them makes bind throw rather than return a partial binding.
 * Once built, the object is immutable, and its root must be a LinearLayout.
 */
package com.drametix.tagaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drametix.tagaccess.R;

/**
 * Holds one reference per widget. Every field is final and non-null because the only constructor
 * is private and is called from bind only after all lookups succeed.
 */
public final class FragmentMainProfileBinding implements ViewBinding {
  /**
   * The top of the inflated tree, kept private and exposed through getRoot. bind casts whatever
   * view it is given to LinearLayout, so a root of another type fails there with a
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView actionSelectedProfile;

  @NonNull
  public final Spinner algorithm;

  @NonNull
  public final Spinner blf;

  @NonNull
  public final Button btnAdd;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final Button btnRemove;

  @NonNull
  public final Spinner encoding;

  @NonNull
  public final TextView idleTime;

  @NonNull
  public final TextView inventoryTime;

  @NonNull
  public final LinearLayout layoutConfirm;

  @NonNull
  public final LinearLayout layoutEdit;

  @NonNull
  public final TextView maxQ;

  @NonNull
  public final TextView minQ;

  @NonNull
  public final Spinner power;

  @NonNull
  public final TextView profileName;

  @NonNull
  public final Spinner session;

  @NonNull
  public final TextView startQ;

  @NonNull
  public final Switch swFastMode;

  @NonNull
  public final Switch swToggleTarget;

  @NonNull
  public final Spinner target;

  @NonNull
  public final Spinner tari;

  /**
   * Stores the views exactly as bind found them. The argument order in bind must match this
   * parameter order, because many neighbours share a type, such as the seven Spinner parameters,
   * and a swap would still compile while wiring a field to the wrong widget.
   */
  private FragmentMainProfileBinding(@NonNull LinearLayout rootView,
      @NonNull TextView actionSelectedProfile, @NonNull Spinner algorithm, @NonNull Spinner blf,
      @NonNull Button btnAdd, @NonNull Button btnCancel, @NonNull Button btnConfirm,
      @NonNull Button btnRemove, @NonNull Spinner encoding, @NonNull TextView idleTime,
      @NonNull TextView inventoryTime, @NonNull LinearLayout layoutConfirm,
      @NonNull LinearLayout layoutEdit, @NonNull TextView maxQ, @NonNull TextView minQ,
      @NonNull Spinner power, @NonNull TextView profileName, @NonNull Spinner session,
      @NonNull TextView startQ, @NonNull Switch swFastMode, @NonNull Switch swToggleTarget,
      @NonNull Spinner target, @NonNull Spinner tari) {
    this.rootView = rootView;
    this.actionSelectedProfile = actionSelectedProfile;
    this.algorithm = algorithm;
    this.blf = blf;
    this.btnAdd = btnAdd;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.btnRemove = btnRemove;
    this.encoding = encoding;
    this.idleTime = idleTime;
    this.inventoryTime = inventoryTime;
    this.layoutConfirm = layoutConfirm;
    this.layoutEdit = layoutEdit;
    this.maxQ = maxQ;
    this.minQ = minQ;
    this.power = power;
    this.profileName = profileName;
    this.session = session;
    this.startQ = startQ;
    this.swFastMode = swFastMode;
    this.swToggleTarget = swToggleTarget;
    this.target = target;
    this.tari = tari;
  }

  /**
   * Narrows the View return type of ViewBinding.getRoot to LinearLayout, so callers can use layout
   * methods without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout parameters are not resolved against any
   * container, and the caller must attach the returned root itself.
   */
  @NonNull
  public static FragmentMainProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent lets the inflater build layout parameters that suit that container, while the
   * false flag keeps it from attaching; attaching happens below only when asked.
   */
  @NonNull
  public static FragmentMainProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_main_profile, parent, false);
    // With attachToParent true and a null parent, addView throws a NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose subtree holds these ids, whether freshly inflated or already on
   * screen, since findViewById checks the view itself and its descendants.
   */
  @NonNull
  public static FragmentMainProfileBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    // The labeled block lets each failed lookup jump past the constructor call. id keeps the last
    // id tried, so after a break it names exactly the view that was missing. Checks run in field
    // order, so with both algorithm and tari absent, the message names algorithm only.
    missingId: {
      id = R.id.action_selected_profile;
      // The result is assigned to a typed local. If the view under this id is of another class,
      // the implicit cast throws ClassCastException instead of reaching the null check; the same
      // holds for every lookup below.
      TextView actionSelectedProfile = rootView.findViewById(id);
      if (actionSelectedProfile == null) {
        break missingId;
      }

      id = R.id.algorithm;
      Spinner algorithm = rootView.findViewById(id);
      if (algorithm == null) {
        break missingId;
      }

      id = R.id.blf;
      Spinner blf = rootView.findViewById(id);
      if (blf == null) {
        break missingId;
      }

      id = R.id.btn_add;
      Button btnAdd = rootView.findViewById(id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      Button btnCancel = rootView.findViewById(id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      Button btnConfirm = rootView.findViewById(id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btn_remove;
      Button btnRemove = rootView.findViewById(id);
      if (btnRemove == null) {
        break missingId;
      }

      id = R.id.encoding;
      Spinner encoding = rootView.findViewById(id);
      if (encoding == null) {
        break missingId;
      }

      id = R.id.idle_time;
      TextView idleTime = rootView.findViewById(id);
      if (idleTime == null) {
        break missingId;
      }

      id = R.id.inventory_time;
      TextView inventoryTime = rootView.findViewById(id);
      if (inventoryTime == null) {
        break missingId;
      }

      id = R.id.layout_confirm;
      LinearLayout layoutConfirm = rootView.findViewById(id);
      if (layoutConfirm == null) {
        break missingId;
      }

      id = R.id.layout_edit;
      LinearLayout layoutEdit = rootView.findViewById(id);
      if (layoutEdit == null) {
        break missingId;
      }

      id = R.id.max_q;
      TextView maxQ = rootView.findViewById(id);
      if (maxQ == null) {
        break missingId;
      }

      id = R.id.min_q;
      TextView minQ = rootView.findViewById(id);
      if (minQ == null) {
        break missingId;
      }

      id = R.id.power;
      Spinner power = rootView.findViewById(id);
      if (power == null) {
        break missingId;
      }

      id = R.id.profile_name;
      TextView profileName = rootView.findViewById(id);
      if (profileName == null) {
        break missingId;
      }

      id = R.id.session;
      Spinner session = rootView.findViewById(id);
      if (session == null) {
        break missingId;
      }

      id = R.id.start_q;
      TextView startQ = rootView.findViewById(id);
      if (startQ == null) {
        break missingId;
      }

      id = R.id.sw_fast_mode;
      Switch swFastMode = rootView.findViewById(id);
      if (swFastMode == null) {
        break missingId;
      }

      id = R.id.sw_toggle_target;
      Switch swToggleTarget = rootView.findViewById(id);
      if (swToggleTarget == null) {
        break missingId;
      }

      id = R.id.target;
      Spinner target = rootView.findViewById(id);
      if (target == null) {
        break missingId;
      }

      id = R.id.tari;
      Spinner tari = rootView.findViewById(id);
      if (tari == null) {
        break missingId;
      }

      // Reached only when all twenty-two lookups returned non-null; the cast here is the only
      // check made on the root view itself.
      return new FragmentMainProfileBinding((LinearLayout) rootView, actionSelectedProfile,
          algorithm, blf, btnAdd, btnCancel, btnConfirm, btnRemove, encoding, idleTime,
          inventoryTime, layoutConfirm, layoutEdit, maxQ, minQ, power, profileName, session,
          startQ, swFastMode, swToggleTarget, target, tari);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message. It
    // throws Resources.NotFoundException instead if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout edited to drop or rename one of these ids therefore fails at bind time with this
    // message, not later on first use of the field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
