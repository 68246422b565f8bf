/*
 * Binds a tag action layout: a TextView from action_tag_epc and four LinearLayouts, from
 * to_tag_find, to_tag_kill, to_tag_lock and to_tag_read_write, all under a LinearLayout root. bind
 * checks the ids in that order and throws a NullPointerException naming the first missing one.
 */
package com.drametix.tagaccess.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drametix.tagaccess.R;

public final class TagActionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView actionTagEpc;

  /**
   * Each to_tag entry is held as a LinearLayout. Its element in the layout must be a LinearLayout
   * or a subclass, or the cast in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout toTagFind;

  @NonNull
  public final LinearLayout toTagKill;

  @NonNull
  public final LinearLayout toTagLock;

  @NonNull
  public final LinearLayout toTagReadWrite;

  private TagActionBinding(@NonNull LinearLayout rootView, @NonNull TextView actionTagEpc,
      @NonNull LinearLayout toTagFind, @NonNull LinearLayout toTagKill,
      @NonNull LinearLayout toTagLock, @NonNull LinearLayout toTagReadWrite) {
    this.rootView = rootView;
    this.actionTagEpc = actionTagEpc;
    this.toTagFind = toTagFind;
    this.toTagKill = toTagKill;
    this.toTagLock = toTagLock;
    this.toTagReadWrite = toTagReadWrite;
  }

  @NonNull
  public static TagActionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.action_tag_epc;
      TextView actionTagEpc = (TextView) rootView.findViewById(id);
      if (actionTagEpc == null) {
        break missingId;
      }

      id = R.id.to_tag_find;
      LinearLayout toTagFind = (LinearLayout) rootView.findViewById(id);
      if (toTagFind == null) {
        break missingId;
      }

      id = R.id.to_tag_kill;
      LinearLayout toTagKill = (LinearLayout) rootView.findViewById(id);
      if (toTagKill == null) {
        break missingId;
      }

      id = R.id.to_tag_lock;
      LinearLayout toTagLock = (LinearLayout) rootView.findViewById(id);
      if (toTagLock == null) {
        break missingId;
      }

      id = R.id.to_tag_read_write;
      LinearLayout toTagReadWrite = (LinearLayout) rootView.findViewById(id);
      if (toTagReadWrite == null) {
        break missingId;
      }

      // The root is cast last, only after all five lookups pass.
      return new TagActionBinding((LinearLayout) rootView, actionTagEpc, toTagFind, toTagKill,
          toTagLock, toTagReadWrite);
    }
    // The message names the first missing id in lookup order, so action_tag_epc is reported ahead
    // of any to_tag entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
