/*
 * Inflates or binds the fragment_gtin_scan_match layout, whose root is a ConstraintLayout, into a
 * holder with one public final field per child view. inflate creates the view tree and hands it to
 * bind. bind looks up twenty ids in a fixed order and either builds the holder or throws a
 * NullPointerException naming the first id it could not find. getRoot returns that same root to
 * the caller. Fields are set only in the private constructor, so a holder always carries a full
 * set of views.
 */
package com.drametix.tagaccess.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.util.DualTextSwitch;

/**
 * Holds references only and keeps no other state, so two holders bound to the same tree share the
 * same view objects.
 */
public final class GtinScanMatchBinding {
  /**
   * Stored as ConstraintLayout so getRoot can return the concrete type without a cast at the call
   * site.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The bottom navigation view is only located here; this class sets up no menu or selection
   * handling for it.
   */
  @NonNull
  public final BottomNavigationView bottomNavGtinScanMatch;

  /**
   * DualTextSwitch comes from the app's util package and is found by id like the framework
   * widgets; bind checks only that it is present.
   */
  @NonNull
  public final DualTextSwitch dualTextSwitch;

  @NonNull
  public final ImageView gtinScanMatchAction;

  @NonNull
  public final TextView gtinScanMatchActionText;

  @NonNull
  public final TextView gtinScanMatchBarcode;

  @NonNull
  public final TextView gtinScanMatchError;

  @NonNull
  public final TextView gtinScanMatchHistory;

  @NonNull
  public final TextView gtinScanMatchOk;

  @NonNull
  public final TextView gtinScanMatchTag;

  @NonNull
  public final LinearLayout layoutCapture;

  @NonNull
  public final LinearLayout layoutGtinScanMatchAction;

  @NonNull
  public final LinearLayout layoutGtinScanMatchAgain;

  @NonNull
  public final LinearLayout layoutGtinScanMatchAgainHt730;

  @NonNull
  public final LinearLayout layoutGtinScanMatchBarcode;

  @NonNull
  public final LinearLayout layoutGtinScanMatchBarcodeTitle;

  @NonNull
  public final LinearLayout layoutGtinScanMatchTag;

  @NonNull
  public final LinearLayout layoutProfile;

  @NonNull
  public final LinearLayout layoutResult;

  @NonNull
  public final LinearLayout layoutTitle;

  @NonNull
  public final TextView txtGtinScanMatchProfile;

  /**
   * Receives every view already resolved; there is no null check here because bind never calls it
   * with a missing view.
   */
  private GtinScanMatchBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView bottomNavGtinScanMatch,
      @NonNull DualTextSwitch dualTextSwitch, @NonNull ImageView gtinScanMatchAction,
      @NonNull TextView gtinScanMatchActionText, @NonNull TextView gtinScanMatchBarcode,
      @NonNull TextView gtinScanMatchError, @NonNull TextView gtinScanMatchHistory,
      @NonNull TextView gtinScanMatchOk, @NonNull TextView gtinScanMatchTag,
      @NonNull LinearLayout layoutCapture, @NonNull LinearLayout layoutGtinScanMatchAction,
      @NonNull LinearLayout layoutGtinScanMatchAgain,
      @NonNull LinearLayout layoutGtinScanMatchAgainHt730,
      @NonNull LinearLayout layoutGtinScanMatchBarcode,
      @NonNull LinearLayout layoutGtinScanMatchBarcodeTitle,
      @NonNull LinearLayout layoutGtinScanMatchTag, @NonNull LinearLayout layoutProfile,
      @NonNull LinearLayout layoutResult, @NonNull LinearLayout layoutTitle,
      @NonNull TextView txtGtinScanMatchProfile) {
    this.rootView = rootView;
    this.bottomNavGtinScanMatch = bottomNavGtinScanMatch;
    this.dualTextSwitch = dualTextSwitch;
    this.gtinScanMatchAction = gtinScanMatchAction;
    this.gtinScanMatchActionText = gtinScanMatchActionText;
    this.gtinScanMatchBarcode = gtinScanMatchBarcode;
    this.gtinScanMatchError = gtinScanMatchError;
    this.gtinScanMatchHistory = gtinScanMatchHistory;
    this.gtinScanMatchOk = gtinScanMatchOk;
    this.gtinScanMatchTag = gtinScanMatchTag;
    this.layoutCapture = layoutCapture;
    this.layoutGtinScanMatchAction = layoutGtinScanMatchAction;
    this.layoutGtinScanMatchAgain = layoutGtinScanMatchAgain;
    this.layoutGtinScanMatchAgainHt730 = layoutGtinScanMatchAgainHt730;
    this.layoutGtinScanMatchBarcode = layoutGtinScanMatchBarcode;
    this.layoutGtinScanMatchBarcodeTitle = layoutGtinScanMatchBarcodeTitle;
    this.layoutGtinScanMatchTag = layoutGtinScanMatchTag;
    this.layoutProfile = layoutProfile;
    this.layoutResult = layoutResult;
    this.layoutTitle = layoutTitle;
    this.txtGtinScanMatchProfile = txtGtinScanMatchProfile;
  }

  /**
   * Returns the same root that was inflated or passed to bind. After inflate with attachToParent
   * true, adding it to a parent again would make addView throw IllegalStateException, because the
   * view already has a parent.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GtinScanMatchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent but false lets the inflater derive layout params from parent, while the
    // attach step is left to the explicit addView below.
    View root = inflater.inflate(R.layout.fragment_gtin_scan_match, parent, false);
    // When attachToParent is true, parent must be non-null; a null parent here ends in a
    // NullPointerException from addView before any binding happens.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after attaching, so a missing view still leaves the inflated root added to
    // parent when the exception is thrown.
    return bind(root);
  }

  /**
   * Works on any root that already holds these ids, for example a view inflated elsewhere from the
   * same layout; it never inflates.
   */
  @NonNull
  public static GtinScanMatchBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Lookups run in the same order as the fields. Twenty ids are checked, and the first null
    // breaks out, skipping the constructor call entirely.
    missingId: {
      id = R.id.bottom_nav_gtin_scan_match;
      BottomNavigationView bottomNavGtinScanMatch = rootView.findViewById(id);
      if (bottomNavGtinScanMatch == null) {
        break missingId;
      }

      id = R.id.dual_text_switch;
      DualTextSwitch dualTextSwitch = rootView.findViewById(id);
      if (dualTextSwitch == null) {
        break missingId;
      }

      id = R.id.gtin_scan_match_action;
      ImageView gtinScanMatchAction = rootView.findViewById(id);
      if (gtinScanMatchAction == null) {
        break missingId;
      }

      id = R.id.gtin_scan_match_action_text;
      TextView gtinScanMatchActionText = rootView.findViewById(id);
      if (gtinScanMatchActionText == null) {
        break missingId;
      }

      id = R.id.gtin_scan_match_barcode;
      TextView gtinScanMatchBarcode = rootView.findViewById(id);
      if (gtinScanMatchBarcode == null) {
        break missingId;
      }

      id = R.id.gtin_scan_match_error;
      TextView gtinScanMatchError = rootView.findViewById(id);
      if (gtinScanMatchError == null) {
        break missingId;
      }

      id = R.id.gtin_scan_match_history;
      TextView gtinScanMatchHistory = rootView.findViewById(id);
      if (gtinScanMatchHistory == null) {
        break missingId;
      }

      id = R.id.gtin_scan_match_ok;
      TextView gtinScanMatchOk = rootView.findViewById(id);
      if (gtinScanMatchOk == null) {
        break missingId;
      }

      id = R.id.gtin_scan_match_tag;
      TextView gtinScanMatchTag = rootView.findViewById(id);
      if (gtinScanMatchTag == null) {
        break missingId;
      }

      id = R.id.layout_capture;
      LinearLayout layoutCapture = rootView.findViewById(id);
      if (layoutCapture == null) {
        break missingId;
      }

      id = R.id.layout_gtin_scan_match_action;
      LinearLayout layoutGtinScanMatchAction = rootView.findViewById(id);
      if (layoutGtinScanMatchAction == null) {
        break missingId;
      }

      id = R.id.layout_gtin_scan_match_again;
      LinearLayout layoutGtinScanMatchAgain = rootView.findViewById(id);
      if (layoutGtinScanMatchAgain == null) {
        break missingId;
      }

      // This id and layout_gtin_scan_match_again are distinct, so both must exist in the layout
      // for bind to succeed.
      id = R.id.layout_gtin_scan_match_again_ht730;
      LinearLayout layoutGtinScanMatchAgainHt730 = rootView.findViewById(id);
      if (layoutGtinScanMatchAgainHt730 == null) {
        break missingId;
      }

      id = R.id.layout_gtin_scan_match_barcode;
      LinearLayout layoutGtinScanMatchBarcode = rootView.findViewById(id);
      if (layoutGtinScanMatchBarcode == null) {
        break missingId;
      }

      id = R.id.layout_gtin_scan_match_barcode_title;
      LinearLayout layoutGtinScanMatchBarcodeTitle = rootView.findViewById(id);
      if (layoutGtinScanMatchBarcodeTitle == null) {
        break missingId;
      }

      id = R.id.layout_gtin_scan_match_tag;
      LinearLayout layoutGtinScanMatchTag = rootView.findViewById(id);
      if (layoutGtinScanMatchTag == null) {
        break missingId;
      }

      id = R.id.layout_profile;
      LinearLayout layoutProfile = rootView.findViewById(id);
      if (layoutProfile == null) {
        break missingId;
      }

      id = R.id.layout_result;
      LinearLayout layoutResult = rootView.findViewById(id);
      if (layoutResult == null) {
        break missingId;
      }

      id = R.id.layout_title;
      LinearLayout layoutTitle = rootView.findViewById(id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.txt_gtin_scan_match_profile;
      TextView txtGtinScanMatchProfile = rootView.findViewById(id);
      if (txtGtinScanMatchProfile == null) {
        break missingId;
      }

      // The ConstraintLayout cast is the last step, after all twenty lookups; a root of another
      // type raises ClassCastException rather than the missing-view message.
      return new GtinScanMatchBinding((ConstraintLayout) rootView, bottomNavGtinScanMatch,
          dualTextSwitch, gtinScanMatchAction, gtinScanMatchActionText, gtinScanMatchBarcode,
          gtinScanMatchError, gtinScanMatchHistory, gtinScanMatchOk, gtinScanMatchTag,
          layoutCapture, layoutGtinScanMatchAction, layoutGtinScanMatchAgain,
          layoutGtinScanMatchAgainHt730, layoutGtinScanMatchBarcode,
          layoutGtinScanMatchBarcodeTitle, layoutGtinScanMatchTag, layoutProfile, layoutResult,
          layoutTitle, txtGtinScanMatchProfile);
    }
    // id still holds the lookup that failed. getResourceName gives the package:type/name form, for
    // example "com.drametix.tagaccess:id/gtin_scan_match_ok".
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException, so a caller cannot tell this case
    // apart from other null dereferences by type alone; only the message text identifies it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
