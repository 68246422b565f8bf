/*
 * Binds a swipeable list item whose root is a SwipeRevealLayout containing a delete
 * MaterialButton, an item container, an icon, a title, a summary, a Switch and a widget frame.
 * bind looks up the app ids first, then casts the root, then looks up the platform widget_frame
 * id. It throws a NullPointerException naming the first id it cannot find. The root is stored
 * twice, as the private rootView and the public swipeLayout, so callers reach it through
 * swipeLayout.
 */
package com.drametix.tagaccess.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.ui.setting.editing.SwipeRevealLayout;

public final class SwipeItemBinding {
  @NonNull
  private final SwipeRevealLayout rootView;

  @NonNull
  public final MaterialButton deleteButton;

  @NonNull
  public final LinearLayout itemContainer;

  @NonNull
  public final ImageView itemIcon;

  @NonNull
  public final TextView itemSummary;

  @NonNull
  public final Switch itemSwitch;

  @NonNull
  public final TextView itemTitle;

  @NonNull
  public final SwipeRevealLayout swipeLayout;

  @NonNull
  public final LinearLayout widgetFrame;

  private SwipeItemBinding(@NonNull SwipeRevealLayout rootView, @NonNull MaterialButton deleteButton,
      @NonNull LinearLayout itemContainer, @NonNull ImageView itemIcon,
      @NonNull TextView itemSummary, @NonNull Switch itemSwitch, @NonNull TextView itemTitle,
      @NonNull SwipeRevealLayout swipeLayout, @NonNull LinearLayout widgetFrame) {
    this.rootView = rootView;
    this.deleteButton = deleteButton;
    this.itemContainer = itemContainer;
    this.itemIcon = itemIcon;
    this.itemSummary = itemSummary;
    this.itemSwitch = itemSwitch;
    this.itemTitle = itemTitle;
    this.swipeLayout = swipeLayout;
    this.widgetFrame = widgetFrame;
  }

  @NonNull
  public static SwipeItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Comes from btn_delete and must be a MaterialButton in the layout, or the cast throws
      // ClassCastException.
      id = R.id.btn_delete;
      MaterialButton deleteButton = (MaterialButton) rootView.findViewById(id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.item_container;
      LinearLayout itemContainer = (LinearLayout) rootView.findViewById(id);
      if (itemContainer == null) {
        break missingId;
      }

      id = R.id.item_icon;
      ImageView itemIcon = (ImageView) rootView.findViewById(id);
      if (itemIcon == null) {
        break missingId;
      }

      id = R.id.item_summary;
      TextView itemSummary = (TextView) rootView.findViewById(id);
      if (itemSummary == null) {
        break missingId;
      }

      id = R.id.item_switch;
      Switch itemSwitch = (Switch) rootView.findViewById(id);
      if (itemSwitch == null) {
        break missingId;
      }

      id = R.id.item_title;
      TextView itemTitle = (TextView) rootView.findViewById(id);
      if (itemTitle == null) {
        break missingId;
      }

      // This cast sits between the lookups. A root that is not a SwipeRevealLayout throws
      // ClassCastException after item_title is found but before widget_frame is checked.
      SwipeRevealLayout swipeLayout = (SwipeRevealLayout) rootView;

      id = android.R.id.widget_frame;
      LinearLayout widgetFrame = (LinearLayout) rootView.findViewById(id);
      if (widgetFrame == null) {
        break missingId;
      }

      return new SwipeItemBinding(swipeLayout, deleteButton, itemContainer,
          itemIcon, itemSummary, itemSwitch, itemTitle, swipeLayout, widgetFrame);
    }
    // getResourceName also resolves platform ids, so a missing widget_frame is reported under the
    // android package rather than the app's.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
