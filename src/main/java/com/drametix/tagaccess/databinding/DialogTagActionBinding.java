/*
 * Gives typed access to the dialog_tag_action layout under a LinearLayout root: one TextView and
 * four LinearLayouts. inflate inflates the layout without attaching, optionally adds it to a
 * parent, and hands the root to bind. bind finds each view by id, in order, and builds the binding
 * only if all five are present.
 */
package com.drametix.tagaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drametix.tagaccess.R;

public final class DialogTagActionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView actionTagEpc;

  /**
   * The four toTag fields are typed as LinearLayout, so only LinearLayout and View members are
   * reachable without a cast.
   */
  @NonNull
  public final LinearLayout toTagFind;

  @NonNull
  public final LinearLayout toTagKill;

  @NonNull
  public final LinearLayout toTagLock;

  @NonNull
  public final LinearLayout toTagReadWrite;

  private DialogTagActionBinding(@NonNull LinearLayout rootView, @NonNull TextView actionTagEpc,
      @NonNull LinearLayout toTagFind, @NonNull LinearLayout toTagKill,
      @NonNull LinearLayout toTagLock, @NonNull LinearLayout toTagReadWrite) {
    this.rootView = rootView;
    this.actionTagEpc = actionTagEpc;
    this.toTagFind = toTagFind;
    this.toTagKill = toTagKill;
    this.toTagLock = toTagLock;
    this.toTagReadWrite = toTagReadWrite;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTagActionBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the returned root is free for the caller
    // to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTagActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating never attaches, which keeps the returned view as the layout's own root; if
    // attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.dialog_tag_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTagActionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Each result is cast to the local's type on assignment; an id that exists but belongs to
    // another view class throws ClassCastException instead of breaking out.
    missingId: {
      id = R.id.action_tag_epc;
      TextView actionTagEpc = rootView.findViewById(id);
      if (actionTagEpc == null) {
        break missingId;
      }

      id = R.id.to_tag_find;
      LinearLayout toTagFind = rootView.findViewById(id);
      if (toTagFind == null) {
        break missingId;
      }

      id = R.id.to_tag_kill;
      LinearLayout toTagKill = rootView.findViewById(id);
      if (toTagKill == null) {
        break missingId;
      }

      id = R.id.to_tag_lock;
      LinearLayout toTagLock = rootView.findViewById(id);
      if (toTagLock == null) {
        break missingId;
      }

      id = R.id.to_tag_read_write;
      LinearLayout toTagReadWrite = rootView.findViewById(id);
      if (toTagReadWrite == null) {
        break missingId;
      }

      // The root cast runs only once every lookup has succeeded; a root that is not a LinearLayout
      // throws here.
      return new DialogTagActionBinding((LinearLayout) rootView, actionTagEpc, toTagFind, toTagKill,
          toTagLock, toTagReadWrite);
    }
    // The message uses the resource name of the first failed id, for example one ending in
    // id/to_tag_lock when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
