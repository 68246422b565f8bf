/*
 * Gives typed access to the views of the fragment_connection_status layout, whose root is a
 * LinearLayout. The layout holds six ImageButtons, six ImageViews, four LinearLayouts and five
 * TextViews, and the root itself is exposed again as rootLayout. An instance comes from inflate,
 * which inflates without attaching and passes the root to bind, or from bind called directly on an
 * inflated view. bind resolves all twenty-one child views by id before calling the private
 * constructor, so an instance never has a missing view.
 */
package com.drametix.tagaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drametix.tagaccess.R;

public final class FragmentConnectionStatusBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The view fields are public and final; the constructor sets each one once to a view inside this
   * one inflated tree.
   */
  @NonNull
  public final ImageButton hotkeyDevice;

  @NonNull
  public final ImageButton hotkeyDevice2;

  @NonNull
  public final ImageButton hotkeyDevice3;

  @NonNull
  public final ImageButton hotkeyDisconnect;

  @NonNull
  public final ImageButton hotkeyInfo;

  @NonNull
  public final ImageButton hotkeyPing;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final ImageView imageViewStatus;

  @NonNull
  public final ImageView imageViewStatus2;

  @NonNull
  public final ImageView imgDevice;

  @NonNull
  public final ImageView imgDeviceExpand;

  @NonNull
  public final LinearLayout layoutLinked;

  @NonNull
  public final LinearLayout layoutLinkedExpand;

  @NonNull
  public final LinearLayout layoutNoLink;

  @NonNull
  public final LinearLayout layoutNoLinkExpand;

  @NonNull
  public final ImageView linkedBattery;

  @NonNull
  public final TextView linkedDeviceName;

  @NonNull
  public final TextView linkedDeviceNameExpand;

  @NonNull
  public final TextView linkedFw;

  @NonNull
  public final TextView linkedOutline;

  @NonNull
  public final TextView linkedSn;

  /**
   * rootLayout is the same object that getRoot returns. bind takes it from the root view rather
   * than looking it up by id, so it needs no check of its own.
   */
  @NonNull
  public final LinearLayout rootLayout;

  private FragmentConnectionStatusBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton hotkeyDevice, @NonNull ImageButton hotkeyDevice2,
      @NonNull ImageButton hotkeyDevice3, @NonNull ImageButton hotkeyDisconnect,
      @NonNull ImageButton hotkeyInfo, @NonNull ImageButton hotkeyPing,
      @NonNull ImageView imageView4, @NonNull ImageView imageViewStatus,
      @NonNull ImageView imageViewStatus2, @NonNull ImageView imgDevice,
      @NonNull ImageView imgDeviceExpand, @NonNull LinearLayout layoutLinked,
      @NonNull LinearLayout layoutLinkedExpand, @NonNull LinearLayout layoutNoLink,
      @NonNull LinearLayout layoutNoLinkExpand, @NonNull ImageView linkedBattery,
      @NonNull TextView linkedDeviceName, @NonNull TextView linkedDeviceNameExpand,
      @NonNull TextView linkedFw, @NonNull TextView linkedOutline, @NonNull TextView linkedSn,
      @NonNull LinearLayout rootLayout) {
    this.rootView = rootView;
    this.hotkeyDevice = hotkeyDevice;
    this.hotkeyDevice2 = hotkeyDevice2;
    this.hotkeyDevice3 = hotkeyDevice3;
    this.hotkeyDisconnect = hotkeyDisconnect;
    this.hotkeyInfo = hotkeyInfo;
    this.hotkeyPing = hotkeyPing;
    this.imageView4 = imageView4;
    this.imageViewStatus = imageViewStatus;
    this.imageViewStatus2 = imageViewStatus2;
    this.imgDevice = imgDevice;
    this.imgDeviceExpand = imgDeviceExpand;
    this.layoutLinked = layoutLinked;
    this.layoutLinkedExpand = layoutLinkedExpand;
    this.layoutNoLink = layoutNoLink;
    this.layoutNoLinkExpand = layoutNoLinkExpand;
    this.linkedBattery = linkedBattery;
    this.linkedDeviceName = linkedDeviceName;
    this.linkedDeviceNameExpand = linkedDeviceNameExpand;
    this.linkedFw = linkedFw;
    this.linkedOutline = linkedOutline;
    this.linkedSn = linkedSn;
    this.rootLayout = rootLayout;
  }

  /**
   * The return type is narrowed from View to LinearLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConnectionStatusBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout parameters from a container and comes back
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConnectionStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to true would return the parent instead of the layout's root, so
    // attaching is left to addView below.
    View root = inflater.inflate(R.layout.fragment_connection_status, parent, false);
    // When attachToParent is true, parent must not be null; with a null parent, addView throws a
    // NullPointerException before any view is bound.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findViewById searches rootView and its descendants, and each result is cast to the local's
   * type on assignment. A view that has a listed id but the wrong class therefore throws
   * ClassCastException rather than reaching the missing-view path.
   */
  @NonNull
  public static FragmentConnectionStatusBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // The block returns on success, so the statements after it run only through a break, with id
    // still holding the lookup that failed.
    missingId: {
      id = R.id.hotkey_device;
      ImageButton hotkeyDevice = rootView.findViewById(id);
      if (hotkeyDevice == null) {
        break missingId;
      }

      // Example: if hotkey_device is found but hotkey_device2 is not, the break leaves id as
      // R.id.hotkey_device2. The other lookups are skipped, and the message names hotkey_device2
      // even if later views are also absent.
      id = R.id.hotkey_device2;
      ImageButton hotkeyDevice2 = rootView.findViewById(id);
      if (hotkeyDevice2 == null) {
        break missingId;
      }

      id = R.id.hotkey_device3;
      ImageButton hotkeyDevice3 = rootView.findViewById(id);
      if (hotkeyDevice3 == null) {
        break missingId;
      }

      id = R.id.hotkey_disconnect;
      ImageButton hotkeyDisconnect = rootView.findViewById(id);
      if (hotkeyDisconnect == null) {
        break missingId;
      }

      id = R.id.hotkey_info;
      ImageButton hotkeyInfo = rootView.findViewById(id);
      if (hotkeyInfo == null) {
        break missingId;
      }

      id = R.id.hotkey_ping;
      ImageButton hotkeyPing = rootView.findViewById(id);
      if (hotkeyPing == null) {
        break missingId;
      }

      id = R.id.imageView4;
      ImageView imageView4 = rootView.findViewById(id);
      if (imageView4 == null) {
        break missingId;
      }

      id = R.id.imageView_status;
      ImageView imageViewStatus = rootView.findViewById(id);
      if (imageViewStatus == null) {
        break missingId;
      }

      id = R.id.imageView_status2;
      ImageView imageViewStatus2 = rootView.findViewById(id);
      if (imageViewStatus2 == null) {
        break missingId;
      }

      id = R.id.img_device;
      ImageView imgDevice = rootView.findViewById(id);
      if (imgDevice == null) {
        break missingId;
      }

      id = R.id.img_device_expand;
      ImageView imgDeviceExpand = rootView.findViewById(id);
      if (imgDeviceExpand == null) {
        break missingId;
      }

      id = R.id.layout_linked;
      LinearLayout layoutLinked = rootView.findViewById(id);
      if (layoutLinked == null) {
        break missingId;
      }

      id = R.id.layout_linked_expand;
      LinearLayout layoutLinkedExpand = rootView.findViewById(id);
      if (layoutLinkedExpand == null) {
        break missingId;
      }

      id = R.id.layout_no_link;
      LinearLayout layoutNoLink = rootView.findViewById(id);
      if (layoutNoLink == null) {
        break missingId;
      }

      id = R.id.layout_no_link_expand;
      LinearLayout layoutNoLinkExpand = rootView.findViewById(id);
      if (layoutNoLinkExpand == null) {
        break missingId;
      }

      id = R.id.linked_battery;
      ImageView linkedBattery = rootView.findViewById(id);
      if (linkedBattery == null) {
        break missingId;
      }

      id = R.id.linked_device_name;
      TextView linkedDeviceName = rootView.findViewById(id);
      if (linkedDeviceName == null) {
        break missingId;
      }

      id = R.id.linked_device_name_expand;
      TextView linkedDeviceNameExpand = rootView.findViewById(id);
      if (linkedDeviceNameExpand == null) {
        break missingId;
      }

      id = R.id.linked_fw;
      TextView linkedFw = rootView.findViewById(id);
      if (linkedFw == null) {
        break missingId;
      }

      id = R.id.linked_outline;
      TextView linkedOutline = rootView.findViewById(id);
      if (linkedOutline == null) {
        break missingId;
      }

      id = R.id.linked_sn;
      TextView linkedSn = rootView.findViewById(id);
      if (linkedSn == null) {
        break missingId;
      }

      // This cast and the one in the constructor call apply to the same object, so a root that is
      // not a LinearLayout throws ClassCastException here, after all lookups have passed.
      LinearLayout rootLayout = (LinearLayout) rootView;

      return new FragmentConnectionStatusBinding((LinearLayout) rootView, hotkeyDevice,
          hotkeyDevice2, hotkeyDevice3, hotkeyDisconnect, hotkeyInfo, hotkeyPing, imageView4,
          imageViewStatus, imageViewStatus2, imgDevice, imgDeviceExpand, layoutLinked,
          layoutLinkedExpand, layoutNoLink, layoutNoLinkExpand, linkedBattery, linkedDeviceName,
          linkedDeviceNameExpand, linkedFw, linkedOutline, linkedSn, rootLayout);
    }
    // getResourceName turns the integer id into its package:type/entry name, so the message names
    // the view, for example one ending in id/hotkey_device2.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is thrown rather than returned as null, so a caller never holds a partly bound
    // instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
