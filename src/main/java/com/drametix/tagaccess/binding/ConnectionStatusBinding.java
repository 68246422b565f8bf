/*
 * Holds typed references to the views of the fragment_connection_status layout, so callers reach
 * them without looking each one up again. inflate builds the layout and passes its root to bind.
 * bind can also be called directly on a tree that is already inflated. Either way, bind looks up
 * each required view by id in a fixed order and stops at the first one it cannot find, throwing a
 * NullPointerException that names that resource. A layout with a missing view therefore fails when
 * it is bound, not later when a field is used. Every field is final and set once by the private
 * constructor, so a binding always refers to one view tree.
 */
package com.drametix.tagaccess.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drametix.tagaccess.R;

/**
 * Binds the views of the connection status layout: reader connection status,
 * info detail, battery and temperature.
 */
public final class ConnectionStatusBinding {
  /**
   * This is the same object as the public container field. It stays private and is reached through
   * getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The six ImageButton fields come from the ids hotkey_device through hotkey_ping. Each field
   * name is its id in camel case, so hotkey_disconnect becomes hotkeyDisconnect.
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

  /**
   * Comes from the id imageView_status, which has mixed case. The name must match exactly when the
   * layout is edited.
   */
  @NonNull
  public final ImageView imageViewStatus;

  @NonNull
  public final ImageView imageViewStatus2;

  @NonNull
  public final ImageView imgDevice;

  @NonNull
  public final ImageView imgDeviceExpand;

  @NonNull
  public final ImageView imgDeviceType;

  /**
   * The four layout fields come from layout_linked, layout_linked_expand, layout_no_link and
   * layout_no_link_expand. Nothing in this class sets their visibility; callers decide which of
   * them show.
   */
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
   * Not looked up by id. It is the root view itself cast to LinearLayout, so this field and
   * getRoot return the same object.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView textSn;

  @NonNull
  public final TextView txtSpace;

  @NonNull
  public final TextView txtSpace2;

  @NonNull
  public final TextView txtTemUnit;

  @NonNull
  public final TextView txtTemperature;

  /**
   * Only bind calls this constructor. It stores each reference as given without checking it,
   * relying on bind to have already rejected nulls.
   */
  private ConnectionStatusBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton hotkeyDevice, @NonNull ImageButton hotkeyDevice2,
      @NonNull ImageButton hotkeyDevice3, @NonNull ImageButton hotkeyDisconnect,
      @NonNull ImageButton hotkeyInfo, @NonNull ImageButton hotkeyPing,
      @NonNull ImageView imageViewStatus, @NonNull ImageView imageViewStatus2,
      @NonNull ImageView imgDevice, @NonNull ImageView imgDeviceExpand,
      @NonNull ImageView imgDeviceType, @NonNull LinearLayout layoutLinked,
      @NonNull LinearLayout layoutLinkedExpand, @NonNull LinearLayout layoutNoLink,
      @NonNull LinearLayout layoutNoLinkExpand, @NonNull ImageView linkedBattery,
      @NonNull TextView linkedDeviceName, @NonNull TextView linkedDeviceNameExpand,
      @NonNull TextView linkedFw, @NonNull TextView linkedOutline, @NonNull TextView linkedSn,
      @NonNull LinearLayout container, @NonNull TextView textSn, @NonNull TextView txtSpace,
      @NonNull TextView txtSpace2, @NonNull TextView txtTemUnit, @NonNull TextView txtTemperature) {
    this.rootView = rootView;
    this.hotkeyDevice = hotkeyDevice;
    this.hotkeyDevice2 = hotkeyDevice2;
    this.hotkeyDevice3 = hotkeyDevice3;
    this.hotkeyDisconnect = hotkeyDisconnect;
    this.hotkeyInfo = hotkeyInfo;
    this.hotkeyPing = hotkeyPing;
    this.imageViewStatus = imageViewStatus;
    this.imageViewStatus2 = imageViewStatus2;
    this.imgDevice = imgDevice;
    this.imgDeviceExpand = imgDeviceExpand;
    this.imgDeviceType = imgDeviceType;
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
    this.container = container;
    this.textSn = textSn;
    this.txtSpace = txtSpace;
    this.txtSpace2 = txtSpace2;
    this.txtTemUnit = txtTemUnit;
    this.txtTemperature = txtTemperature;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConnectionStatusBinding bind(@NonNull View rootView) {
    // Holds the id being looked up at each step. After a break it still names exactly the view
    // that was missing, which the error path depends on.
    int id;
    // This labeled block lets any break skip the return and fall through to the error path.
    // Reaching the return therefore means every lookup succeeded.
    missingId: {
      id = R.id.hotkey_device;
      // findViewById searches the given view and its descendants. If a view with this id exists
      // but is not an ImageButton, the cast throws ClassCastException, which is a different
      // failure from a missing id.
      ImageButton hotkeyDevice = (ImageButton) rootView.findViewById(id);
      if (hotkeyDevice == null) {
        break missingId;
      }

      id = R.id.hotkey_device2;
      ImageButton hotkeyDevice2 = (ImageButton) rootView.findViewById(id);
      if (hotkeyDevice2 == null) {
        break missingId;
      }

      id = R.id.hotkey_device3;
      ImageButton hotkeyDevice3 = (ImageButton) rootView.findViewById(id);
      if (hotkeyDevice3 == null) {
        break missingId;
      }

      id = R.id.hotkey_disconnect;
      ImageButton hotkeyDisconnect = (ImageButton) rootView.findViewById(id);
      if (hotkeyDisconnect == null) {
        break missingId;
      }

      id = R.id.hotkey_info;
      ImageButton hotkeyInfo = (ImageButton) rootView.findViewById(id);
      if (hotkeyInfo == null) {
        break missingId;
      }

      id = R.id.hotkey_ping;
      ImageButton hotkeyPing = (ImageButton) rootView.findViewById(id);
      if (hotkeyPing == null) {
        break missingId;
      }

      id = R.id.imageView_status;
      ImageView imageViewStatus = (ImageView) rootView.findViewById(id);
      if (imageViewStatus == null) {
        break missingId;
      }

      id = R.id.imageView_status2;
      ImageView imageViewStatus2 = (ImageView) rootView.findViewById(id);
      if (imageViewStatus2 == null) {
        break missingId;
      }

      id = R.id.img_device;
      ImageView imgDevice = (ImageView) rootView.findViewById(id);
      if (imgDevice == null) {
        break missingId;
      }

      id = R.id.img_device_expand;
      ImageView imgDeviceExpand = (ImageView) rootView.findViewById(id);
      if (imgDeviceExpand == null) {
        break missingId;
      }

      id = R.id.img_device_type;
      ImageView imgDeviceType = (ImageView) rootView.findViewById(id);
      if (imgDeviceType == null) {
        break missingId;
      }

      id = R.id.layout_linked;
      LinearLayout layoutLinked = (LinearLayout) rootView.findViewById(id);
      if (layoutLinked == null) {
        break missingId;
      }

      id = R.id.layout_linked_expand;
      LinearLayout layoutLinkedExpand = (LinearLayout) rootView.findViewById(id);
      if (layoutLinkedExpand == null) {
        break missingId;
      }

      id = R.id.layout_no_link;
      LinearLayout layoutNoLink = (LinearLayout) rootView.findViewById(id);
      if (layoutNoLink == null) {
        break missingId;
      }

      id = R.id.layout_no_link_expand;
      LinearLayout layoutNoLinkExpand = (LinearLayout) rootView.findViewById(id);
      if (layoutNoLinkExpand == null) {
        break missingId;
      }

      id = R.id.linked_battery;
      ImageView linkedBattery = (ImageView) rootView.findViewById(id);
      if (linkedBattery == null) {
        break missingId;
      }

      id = R.id.linked_device_name;
      TextView linkedDeviceName = (TextView) rootView.findViewById(id);
      if (linkedDeviceName == null) {
        break missingId;
      }

      id = R.id.linked_device_name_expand;
      TextView linkedDeviceNameExpand = (TextView) rootView.findViewById(id);
      if (linkedDeviceNameExpand == null) {
        break missingId;
      }

      id = R.id.linked_fw;
      TextView linkedFw = (TextView) rootView.findViewById(id);
      if (linkedFw == null) {
        break missingId;
      }

      id = R.id.linked_outline;
      TextView linkedOutline = (TextView) rootView.findViewById(id);
      if (linkedOutline == null) {
        break missingId;
      }

      id = R.id.linked_sn;
      TextView linkedSn = (TextView) rootView.findViewById(id);
      if (linkedSn == null) {
        break missingId;
      }

      // The root is cast here rather than looked up, so no id check happens. A root that is not a
      // LinearLayout throws ClassCastException at this point, after the earlier lookups have
      // passed.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.text_sn;
      TextView textSn = (TextView) rootView.findViewById(id);
      if (textSn == null) {
        break missingId;
      }

      id = R.id.txt_space;
      TextView txtSpace = (TextView) rootView.findViewById(id);
      if (txtSpace == null) {
        break missingId;
      }

      id = R.id.txt_space2;
      TextView txtSpace2 = (TextView) rootView.findViewById(id);
      if (txtSpace2 == null) {
        break missingId;
      }

      id = R.id.txt_tem_unit;
      TextView txtTemUnit = (TextView) rootView.findViewById(id);
      if (txtTemUnit == null) {
        break missingId;
      }

      id = R.id.txt_temperature;
      TextView txtTemperature = (TextView) rootView.findViewById(id);
      if (txtTemperature == null) {
        break missingId;
      }

      // The same root object is passed twice: once as the private rootView and once as container.
      return new ConnectionStatusBinding(container, hotkeyDevice, hotkeyDevice2,
          hotkeyDevice3, hotkeyDisconnect, hotkeyInfo, hotkeyPing, imageViewStatus,
          imageViewStatus2, imgDevice, imgDeviceExpand, imgDeviceType, layoutLinked,
          layoutLinkedExpand, layoutNoLink, layoutNoLinkExpand, linkedBattery, linkedDeviceName,
          linkedDeviceNameExpand, linkedFw, linkedOutline, linkedSn, container, textSn, txtSpace,
          txtSpace2, txtTemUnit, txtTemperature);
    }
    // Turns the numeric id into its resource name, of the form package:type/entry, so the message
    // names the view. If several views are missing, only the first in lookup order is reported;
    // for example, hotkey_device is named before txt_temperature.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ConnectionStatusBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so that the call returns the layout's own root rather
    // than parent. Parent is still passed so the root gets layout parameters suited to that
    // parent.
    View root = inflater.inflate(R.layout.fragment_connection_status, parent, false);
    // Attaching is done by hand after inflation. When attachToParent is true, parent must be
    // non-null for addView.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the root has been attached. A missing view therefore throws with the root
    // already added to parent.
    return bind(root);
  }
}
