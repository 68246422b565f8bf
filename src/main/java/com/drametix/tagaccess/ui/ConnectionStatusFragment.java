/*
 * Shows a status panel for the reader held in MainService.reader. It switches between linked and
 * no-link layouts, each in a compact and an expanded form, and animates the panel between 65 dp
 * and 230 dp. onCreateView builds the binding, wires the click handlers and registers a local
 * broadcast receiver that stays registered until onDestroyView. Connection, battery, temperature
 * and expand broadcasts flow through statusReceiver into updateConnectionView, refreshDeviceInfo,
 * updateBatteryIcon, updateTemperature and setExpanded. The root view's "UP"/"DOWN" tag and the
 * readerAttached and infoExpanded flags together decide which of the four layouts is visible.
 */
package com.drametix.tagaccess.ui;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.tinylog.Logger;

import app.reader.error.ReaderException;
import app.bluetooth.state.ConnectionState;
import app.reader.setting.BeepMode;

import com.drametix.lib.reader.params.FindDevice;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.binding.ConnectionStatusBinding;
import com.drametix.tagaccess.binding.DeviceInfoBinding;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.service.MainService;
import com.drametix.tagaccess.util.DimensionUtils;
import com.drametix.tagaccess.util.SettingsDialogs;
import com.drametix.tagaccess.util.callback.ValueListener;

/**
 * Serves as the click listener for the root and every hotkey, and as the ValueListener passed to
 * the reader's deactivate dialog.
 */
public class ConnectionStatusFragment extends Fragment implements View.OnClickListener, ValueListener {
    /**
     * Assigned in onCreateView. Every view update reads it, so receiver callbacks and posted
     * runnables need onCreateView to have run first.
     */
    private ConnectionStatusBinding binding;
    /**
     * Cast from requireActivity, so a host that is not a MainActivity throws ClassCastException
     * here. It is used as the Context for broadcasts, drawables and dp conversion.
     */
    private MainActivity activity;
    private final int defaultStatus = 0;
    /**
     * Read only by updateTemperature, to choose between Celsius and Fahrenheit.
     */
    private SettingsDialogs settings;
    /**
     * Set true when a reader is present or a Connected, Connecting or Disconnected status arrives.
     * Set false on status 10 or onValue(0). setExpanded uses it to pick the linked layouts over
     * the no-link ones.
     */
    private boolean readerAttached = false;
    /**
     * Starts true and changes only through the expand_device_info broadcast. While it is true,
     * taps on the root view do not toggle the panel.
     */
    private boolean infoExpanded = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ConnectionStatusBinding.inflate(inflater, container, false);
        activity = (MainActivity) requireActivity();
        settings = new SettingsDialogs(activity);

        binding.hotkeyInfo.setOnClickListener(this);
        binding.hotkeyPing.setOnClickListener(this);
        binding.hotkeyDevice.setOnClickListener(this);
        binding.hotkeyDevice2.setOnClickListener(this);
        binding.hotkeyDevice3.setOnClickListener(this);
        binding.hotkeyDisconnect.setOnClickListener(this);
        // The root tag tracks whether the panel is expanded ("UP") or collapsed ("DOWN")
        binding.getRoot().setTag("UP");
        // A tap on the root toggles the panel only while infoExpanded is false; see onClick.
        binding.getRoot().setOnClickListener(this);

        // Paired with the unregister in onDestroyView, so broadcasts update the panel only while
        // this view exists.
        toggleStatusReceiver(true);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Undoes the registration made in onCreateView; otherwise the receiver would outlive the
        // view it updates.
        toggleStatusReceiver(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The panel counts as attached only when both the service wrapper and its inner reader
        // exist. Otherwise the inflated layout stays as it is until a connection broadcast
        // arrives.
        if (MainService.reader != null && MainService.reader.getReader() != null) {
            readerAttached = true;
            // the view gets its layout params only once the inflater has added it
            view.post(() -> updateConnectionView(true));
            // Device fields are filled at once, while the height and layout switch waits for the
            // posted runnable.
            refreshDeviceInfo();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // The root id is checked first. Tag "DOWN" gives true, so setExpanded(true) opens the
        // panel, and tag "UP" collapses it. A root tap while infoExpanded is true falls through to
        // the hotkey comparisons and so does nothing.
        if (viewId == binding.getRoot().getId() && !infoExpanded) {
            boolean isExpanded = binding.getRoot().getTag().equals("DOWN");
            setExpanded(isExpanded);
        }
        else if (viewId == R.id.hotkey_info) {
            showDeviceInfoDialog();
        }
        else if (viewId == R.id.hotkey_ping) {
            pingReader();
        }
        else if (viewId == R.id.hotkey_device || viewId == R.id.hotkey_device2 || viewId == R.id.hotkey_device3) {
            activity.navigateTo(R.id.deviceListFragment);
        }
        else if (viewId == R.id.hotkey_disconnect) {
            // Passes this fragment as the ValueListener along with 0. Nothing happens when the
            // service holds no reader wrapper.
            if (MainService.reader != null)
                MainService.reader.showDeactivateDialog(this, 0);
        }
    }

    /**
     * Dispatches on the action string. Each case reads one extra with its own default: status -1,
     * battery 0, temperature 0, type false. Actions not listed fall into the empty default branch.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "drametix.service.set_connection_status" -> {
                    int status = intent.getIntExtra("status", -1);
                    Logger.info("Get intent apiSetConnectionStatus: " + status);
                    // Connected, Connecting and Disconnected all count as attached and show the
                    // linked layouts. Status 10 detaches. Any other code, including the -1 default
                    // for a missing extra, changes nothing.
                    if (status == ConnectionState.Connected.getCode()
                            || status == ConnectionState.Connecting.getCode()
                            || status == ConnectionState.Disconnected.getCode()) {
                        readerAttached = true;
                        updateConnectionView(true);
                        refreshDeviceInfo();
                    } else if (status == 10) {
                        readerAttached = false;
                        updateConnectionView(false);
                    }
                }
                case "drametix.service.battery_state" -> {
                    // A missing battery extra reads as 0, which updateBatteryIcon maps to the
                    // lowest icon.
                    int level = intent.getIntExtra("battery", 0);
                    Logger.info("Get intent apiBatteryState: " + level);
                    updateBatteryIcon(level);
                }
                case "drametix.service.temperature" -> {
                    // A missing extra reads as 0, which updateTemperature displays as "-".
                    double temperature = intent.getDoubleExtra("temperature", 0);
                    Logger.info("Get intent apiTemperature: " + temperature);
                    updateTemperature(temperature);
                }
                case "drametix.service.expand_device_info" -> {
                    boolean isExpanded = intent.getBooleanExtra("type", false);
                    Logger.info("Get intent apiExpandDeviceInfo: " + isExpanded);
                    // A true value expands only when the panel is not already expanded. A false
                    // value always collapses it and clears infoExpanded, which makes root taps
                    // work.
                    if (isExpanded) {
                        if (!infoExpanded) {
                            infoExpanded = true;
                            setExpanded(true);
                        }
                    } else {
                        infoExpanded = false;
                        setExpanded(false);
                    }
                }
                default -> {
                }
            }
        }
    };

    /**
     * The actions registered here are the four that statusReceiver handles. Registering and
     * unregistering both use the same LocalBroadcastManager instance obtained from the activity.
     */
    private void toggleStatusReceiver(boolean isOn) {
        if (isOn) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("drametix.service.set_connection_status");
            intentFilter.addAction("drametix.service.battery_state");
            intentFilter.addAction("drametix.service.temperature");
            intentFilter.addAction("drametix.service.expand_device_info");
            intentFilter.addAction("drametix.service.temperature");
            LocalBroadcastManager.getInstance(activity).registerReceiver(statusReceiver, intentFilter);
        } else {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(statusReceiver);
        }
    }

    /**
     * Reads the root tag, not infoExpanded, to pick the height: "DOWN" animates to 65 dp and any
     * other tag to 230 dp. A true status selects the linked pair and false selects the no-link
     * pair. The local flag picks the expanded member only when the tag is not "DOWN". Example: tag
     * "DOWN" with status true animates to 65 dp and calls setCollapsedLayout(false), leaving only
     * layoutLinked visible.
     */
    private void updateConnectionView(boolean status) {
        boolean isExpanded = true;
        if (binding.getRoot().getTag().equals("DOWN")) {
            animateHeight(65);
            isExpanded = false;
            if (status) {
                setCollapsedLayout(isExpanded);
            }else {
                setExpandedLayout(isExpanded);
            }
        } else {
            animateHeight(230);
            if (status) {
                setCollapsedLayout(isExpanded);
            }else {
                setExpandedLayout(isExpanded);
            }
        }
    }

    /**
     * Hides both no-link layouts and shows exactly one linked layout: layoutLinkedExpand when
     * isExpanded is true, layoutLinked otherwise.
     */
    private void setCollapsedLayout(boolean isExpanded) {
        binding.layoutNoLink.setVisibility(View.GONE);
        binding.layoutNoLinkExpand.setVisibility(View.GONE);
        if(isExpanded) {
            binding.layoutLinked.setVisibility(View.GONE);
            binding.layoutLinkedExpand.setVisibility(View.VISIBLE);
        } else {
            binding.layoutLinked.setVisibility(View.VISIBLE);
            binding.layoutLinkedExpand.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors setCollapsedLayout for the no-link pair. It hides both linked layouts and shows
     * layoutNoLinkExpand when isExpanded is true, layoutNoLink otherwise.
     */
    private void setExpandedLayout(boolean isExpanded) {
        binding.layoutLinked.setVisibility(View.GONE);
        binding.layoutLinkedExpand.setVisibility(View.GONE);
        if(isExpanded) {
            binding.layoutNoLink.setVisibility(View.GONE);
            binding.layoutNoLinkExpand.setVisibility(View.VISIBLE);
        } else {
            binding.layoutNoLink.setVisibility(View.VISIBLE);
            binding.layoutNoLinkExpand.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when a reader exists and reports Connected; in any other state it returns
     * silently. A ReaderException from findDevice is logged, not shown to the user.
     */
    private void pingReader()
    {
        if(MainService.reader == null || MainService.reader.getReader() == null)
            return;
        if(MainService.reader.getReader().getConnectionState().equals(ConnectionState.Connected)) {
            FindDevice findDevice = new FindDevice(BeepMode.VibrateBeep, 10);

            try {
                MainService.reader.getReader().findDevice(findDevice);
            } catch (ReaderException e) {
                Logger.error(e.getMessage());
            }
        }
    }

    /**
     * Runs on every animation frame. It truncates the animated float to whole pixels, writes it
     * straight into the container's layout height and requests a layout so the new height takes
     * effect.
     */
    private void applyAnimatedHeight(ValueAnimator animation) {
        binding.container.setAlpha(0);
        float value = (float) animation.getAnimatedValue();
        binding.container.getLayoutParams().height = (int) value;
        binding.container.requestLayout();

        binding.container.setAlpha(1);
        binding.container.requestLayout();
    }

    /**
     * Inflates a fresh dialog layout on every call. The local binding refers to the dialog's views
     * and shadows the panel's field. When no reader exists, only an error is logged and no dialog
     * appears.
     */
    private void showDeviceInfoDialog() {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_scanner_info, null);
        DeviceInfoBinding binding = DeviceInfoBinding.bind(dialogView);

        if(MainService.reader != null && MainService.reader.getReader() != null) {
            switch (MainService.reader.getReader().getModuleType()) {
                case RP902 -> {
                    Logger.info("Show RP902 device info dialog");
                    binding.nameText.setText(MainService.reader.getReader().getDeviceName());
                    binding.bluetoothText.setText(MainService.reader.getReader().getAddress());
                    // Inside an arrow-case block, break leaves the switch. The remaining fields
                    // keep their inflated values, but the dialog is still created and shown.
                    if (!MainService.reader.isConnected()) break;
                    binding.serialNumberText.setText(MainService.reader.getReader().getSerialNumber());
                    try {
                        // If the battery query throws, the error is logged, the battery text keeps
                        // its inflated value and the firmware field is still filled.
                        binding.batteryText.setText(String.valueOf(MainService.reader.getReader().getBatteryLevel()));
                    } catch (ReaderException e) {
                        Logger.error(e.getMessage());
                    }
                    binding.firmwareText.setText(MainService.reader.getReader().getFirmwareVersion());
                }
                case HT730 -> {
                    Logger.info("Show HT730 device info dialog");
                    // This case and the next hide the Bluetooth, serial and battery rows, and set
                    // firmware only when the reader is connected.
                    binding.nameText.setText("HT730UHF");
                    binding.bluetoothLayout.setVisibility(View.GONE);
                    binding.serialNumberLayout.setVisibility(View.GONE);
                    binding.batteryLayout.setVisibility(View.GONE);
                    if (!MainService.reader.isConnected()) break;
                    binding.firmwareText.setText(MainService.reader.getReader().getFirmwareVersion());
                }
                case RG768 -> {
                    Logger.info("Show RG768 device info dialog");
                    binding.nameText.setText("RG768");
                    binding.bluetoothLayout.setVisibility(View.GONE);
                    binding.serialNumberLayout.setVisibility(View.GONE);
                    binding.batteryLayout.setVisibility(View.GONE);
                    if (!MainService.reader.isConnected()) break;
                    binding.firmwareText.setText(MainService.reader.getReader().getFirmwareVersion());
                }
                // An unlisted module type still shows the dialog, with every field left at its
                // inflated value.
                default -> {
                }
            }

            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setView(dialogView)
                    .create();
            dialog.show();
        }
        else {
            Logger.error("Reader is null");
        }
    }

    /**
     * Animates from the container's current layout height in pixels to dpValue converted through
     * DimensionUtils. The duration is 200 ms on API 29 (Q) and later, 300 ms on older versions.
     * The height is applied through applyAnimatedHeight.
     */
    private void animateHeight(float dpValue) {
        int duration = 300;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            duration = 200;
        }

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(binding.container.getLayoutParams().height, DimensionUtils.dpToPx(activity, dpValue)).setDuration(duration);
        valueAnimator.addUpdateListener(animation -> applyAnimatedHeight(animation));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(valueAnimator);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.start();
    }

    /**
     * Sets the root tag first, so later updateConnectionView calls pick the same height. True
     * means "UP", 230 dp and one expanded layout chosen by readerAttached. False means "DOWN", 65
     * dp and one compact layout. The other three layouts are always hidden.
     */
    private void setExpanded(boolean isExpand) {
        if(isExpand) {
            binding.getRoot().setTag("UP");
            animateHeight(230);

            if (readerAttached) {
                binding.layoutNoLinkExpand.setVisibility(View.GONE);
                binding.layoutLinkedExpand.setVisibility(View.VISIBLE);
            } else {
                binding.layoutNoLinkExpand.setVisibility(View.VISIBLE);
                binding.layoutLinkedExpand.setVisibility(View.GONE);
            }
            binding.layoutNoLink.setVisibility(View.GONE);
            binding.layoutLinked.setVisibility(View.GONE);
        } else {
            binding.getRoot().setTag("DOWN");
            animateHeight(65);

            if (readerAttached) {
                binding.layoutNoLink.setVisibility(View.GONE);
                binding.layoutLinked.setVisibility(View.VISIBLE);
            } else {
                binding.layoutNoLink.setVisibility(View.VISIBLE);
                binding.layoutLinked.setVisibility(View.GONE);
            }
            binding.layoutLinkedExpand.setVisibility(View.GONE);
            binding.layoutNoLinkExpand.setVisibility(View.GONE);
        }
    }

    /**
     * Each threshold is an inclusive lower bound. 90 and above gives battery_100; 70–89 gives
     * battery_80; 50–69 gives battery_60; 30–49 gives battery_40; anything below 30, including 0
     * and negatives, gives battery_20. Example: 75 fails the first test and passes the second, so
     * battery_80 is shown.
     */
    private void updateBatteryIcon(int batteryLevel) {
        if (batteryLevel >= 90) {
            binding.linkedBattery.setImageResource(R.drawable.battery_100);
        } else if (batteryLevel >= 70) {
            binding.linkedBattery.setImageResource(R.drawable.battery_80);
        } else if (batteryLevel >= 50) {
            binding.linkedBattery.setImageResource(R.drawable.battery_60);
        } else if (batteryLevel >= 30) {
            binding.linkedBattery.setImageResource(R.drawable.battery_40);
        } else {
            binding.linkedBattery.setImageResource(R.drawable.battery_20);
        }
    }

    /**
     * Fills the panel according to the reader's module type. Values not queried keep their initial
     * empty or zero defaults, so a disconnected reader clears the serial, firmware and outline
     * fields. When no reader exists, nothing is touched and the previous values remain.
     */
    private void refreshDeviceInfo() {
        String deviceName;
        String serialNum = "";
        String serialOutline = "";
        int batteryLevel = 0;
        String fwVersion = "";
        double temperature = 0;

        if (MainService.reader != null && MainService.reader.getReader() != null) {
            Logger.info("Set " + MainService.reader.getReader().getModuleType()  + " device info");
            switch (MainService.reader.getReader().getModuleType()) {
                case RP902 -> {
                    deviceName = MainService.reader.getReader().getDeviceName();
                    Drawable deviceImg = ContextCompat.getDrawable(activity, R.drawable.rp902);
                    Drawable deviceType = ContextCompat.getDrawable(activity, R.drawable.ic_bluetooth);

                    binding.imgDevice.setImageDrawable(deviceImg);
                    binding.imgDeviceType.setImageDrawable(deviceType);
                    binding.imgDeviceExpand.setImageDrawable(deviceImg);
                    binding.hotkeyPing.setVisibility(View.VISIBLE);
                    binding.linkedBattery.setVisibility(View.VISIBLE);
                    binding.textSn.setVisibility(View.VISIBLE);
                    binding.linkedSn.setVisibility(View.VISIBLE);
                    binding.txtSpace.setVisibility(View.GONE);
                    binding.txtSpace2.setVisibility(View.GONE);

                    // Serial number, firmware, battery and temperature are queried only in the
                    // Connected state.
                    if (MainService.reader.getReader().getConnectionState() == ConnectionState.Connected) {
                        serialNum = MainService.reader.getReader().getSerialNumber();
                        fwVersion = MainService.reader.getReader().getFirmwareVersion();

                        try {
                            batteryLevel = MainService.reader.getReader().getBatteryLevel();
                        } catch (ReaderException e) {
                            Logger.error(e.getMessage());
                            // On failure the level falls back to 0, which shows the lowest battery
                            // icon.
                            batteryLevel = 0;
                        }

                        // Any exception leaves temperature at 0, and updateTemperature then
                        // displays "-".
                        try {
                            temperature = MainService.reader.getReader().getTemperature();
                        } catch (Exception e) {
                            Logger.error(e.getMessage());
                        }

                        Drawable dr = ContextCompat.getDrawable(activity, R.drawable.online);
                        dr.setBounds(0, 0, (int) 30, (int) 30);
                        binding.imageViewStatus.setImageDrawable(dr);
                        binding.imageViewStatus2.setImageDrawable(dr);
                        binding.linkedBattery.setVisibility(View.VISIBLE);

                        updateTemperature(temperature);
                        // The ping hotkey is clickable only in this connected case. When
                        // disconnected it gets the disabled background, and the other module types
                        // hide it altogether.
                        binding.hotkeyPing.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.device_ping));
                        binding.hotkeyPing.setClickable(true);
                        Logger.info("Set RP902 device connected info");
                    } else {
                        Drawable dr = ContextCompat.getDrawable(activity, R.drawable.offline);
                        dr.setBounds(0, 0, (int) 30, (int) 30);
                        binding.imageViewStatus.setImageDrawable(dr);
                        binding.imageViewStatus2.setImageDrawable(dr);
                        binding.linkedBattery.setVisibility(View.GONE);
                        binding.txtTemperature.setText("");
                        binding.txtTemUnit.setText("");
                        binding.hotkeyPing.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.device_ping_disable));
                        binding.hotkeyPing.setClickable(false);
                        Logger.info("Set RP902 device disconnected info");
                    }

                    // Only this case builds the outline: a bold label, a line break, then the
                    // serial. When disconnected the serial is empty, leaving just the label. For
                    // other module types it stays "", so linkedOutline is cleared.
                    serialOutline = "<b>" + getString(R.string.text_serial_no) + "</b><br />" + serialNum;

                }
                case HT730 -> {
                    // This case and the next hide serial, battery and ping, and show the two
                    // spacer views in their place.
                    deviceName = "HT730UHF";
                    Drawable deviceImg = ContextCompat.getDrawable(activity, R.drawable.ht730);
                    Drawable deviceType = ContextCompat.getDrawable(activity, R.drawable.ic_rs232);

                    binding.imgDevice.setImageDrawable(deviceImg);
                    binding.imgDeviceType.setImageDrawable(deviceType);
                    binding.imgDeviceExpand.setImageDrawable(deviceImg);
                    binding.hotkeyPing.setVisibility(View.GONE);
                    binding.linkedBattery.setVisibility(View.GONE);
                    binding.textSn.setVisibility(View.GONE);
                    binding.linkedSn.setVisibility(View.GONE);
                    binding.txtSpace.setVisibility(View.VISIBLE);
                    binding.txtSpace2.setVisibility(View.VISIBLE);

                    if(MainService.reader.getReader().getConnectionState() == ConnectionState.Connected) {
                        fwVersion = MainService.reader.getReader().getFirmwareVersion();
                        Drawable dr = ContextCompat.getDrawable(activity, R.drawable.online);
                        dr.setBounds(0, 0, (int) 30, (int) 30);
                        binding.imageViewStatus.setImageDrawable(dr);
                        binding.imageViewStatus2.setImageDrawable(dr);

                        try {
                            temperature = MainService.reader.getReader().getTemperature();
                        } catch (Exception e) {
                            Logger.error(e.getMessage());
                        }

                        updateTemperature(temperature);
                        Logger.info("Set HT730 device connected info");
                    }
                    else {
                        Drawable dr = ContextCompat.getDrawable(activity, R.drawable.offline);
                        dr.setBounds(0, 0, (int) 30, (int) 30);
                        binding.imageViewStatus.setImageDrawable(dr);
                        binding.imageViewStatus2.setImageDrawable(dr);
                        binding.txtTemperature.setText("");
                        binding.txtTemUnit.setText("");
                        Logger.info("Set HT730 device disconnected info");
                    }
                }
                case RG768 -> {
                    deviceName = "RG768";
                    Drawable deviceImg = ContextCompat.getDrawable(activity, R.drawable.rg768);
                    Drawable deviceType = ContextCompat.getDrawable(activity, R.drawable.ic_rs232);

                    binding.imgDevice.setImageDrawable(deviceImg);
                    binding.imgDeviceType.setImageDrawable(deviceType);
                    binding.imgDeviceExpand.setImageDrawable(deviceImg);
                    binding.hotkeyPing.setVisibility(View.GONE);
                    binding.linkedBattery.setVisibility(View.GONE);
                    binding.textSn.setVisibility(View.GONE);
                    binding.linkedSn.setVisibility(View.GONE);
                    binding.txtSpace.setVisibility(View.VISIBLE);
                    binding.txtSpace2.setVisibility(View.VISIBLE);

                    if(MainService.reader.getReader().getConnectionState() == ConnectionState.Connected) {
                        fwVersion = MainService.reader.getReader().getFirmwareVersion();
                        Drawable dr = ContextCompat.getDrawable(activity, R.drawable.online);
                        dr.setBounds(0, 0, (int) 30, (int) 30);
                        binding.imageViewStatus.setImageDrawable(dr);
                        binding.imageViewStatus2.setImageDrawable(dr);

                        try {
                            temperature = MainService.reader.getReader().getTemperature();
                        } catch (Exception e) {
                            Logger.error(e.getMessage());
                        }

                        updateTemperature(temperature);
                        Logger.info("Set RG768 device connected info");
                    }
                    else {
                        Drawable dr = ContextCompat.getDrawable(activity, R.drawable.offline);
                        dr.setBounds(0, 0, (int) 30, (int) 30);
                        binding.imageViewStatus.setImageDrawable(dr);
                        binding.imageViewStatus2.setImageDrawable(dr);
                        binding.txtTemperature.setText("");
                        binding.txtTemUnit.setText("");
                        Logger.info("Set RG768 device disconnected info");
                    }
                }
                default -> {
                    deviceName = "";
                }
            }

            // The shared fields are written after the switch for every module type; in the default
            // case all of them come out blank.
            binding.linkedOutline.setText(Html.fromHtml(serialOutline));
            binding.linkedDeviceName.setText(deviceName);
            binding.linkedDeviceNameExpand.setText(deviceName);
            binding.linkedFw.setText(fwVersion);
            binding.linkedSn.setText(serialNum);
            // For module types that never read a battery level, this sets the lowest icon on a
            // view that stays hidden.
            updateBatteryIcon(batteryLevel);
        }
    }

    /**
     * A true setting shows Celsius truncated toward zero; false converts with 9·t/5 + 32 and then
     * truncates. Example: 25.6 shows "25" °C or 9·25.6/5 + 32 = 78.08, shown as "78" °F. The later
     * tests use the Celsius input whichever unit is shown.
     */
    private void updateTemperature(double temperature) {
        if (settings.getBoolean(SettingKey.TEMPERATURE_UNIT)) {
            binding.txtTemperature.setText(String.valueOf((int) temperature));
            binding.txtTemUnit.setText(R.string.celsius);
        } else {
            double fahrenheit = 9f * temperature / 5f + 32;
            binding.txtTemperature.setText(String.valueOf((int) fahrenheit));
            binding.txtTemUnit.setText(R.string.fahrenheit);
        }

        // A reading of 0 or below replaces the number with "-" but keeps the unit label.
        if (temperature <= 0) {
            binding.txtTemperature.setText("-");
        }

        // Above 70 °C input the value and unit turn red, otherwise white. Example: 71 °C shown in
        // Fahrenheit reads "159" in red, since 127.8 + 32 = 159.8.
        if (temperature > 70) {
            binding.txtTemperature.setTextColor(ContextCompat.getColor(activity.getApplicationContext(),
                    R.color.drametix_red));
            binding.txtTemUnit.setTextColor(ContextCompat.getColor(activity.getApplicationContext(),
                    R.color.drametix_red));
        } else {
            binding.txtTemperature.setTextColor(ContextCompat.getColor(activity.getApplicationContext(),
                    R.color.white));
            binding.txtTemUnit.setTextColor(ContextCompat.getColor(activity.getApplicationContext(),
                    R.color.white));
        }
    }

    @Override
    public void onValue(int status) {
        if (status == 0) {
            readerAttached = false;
            updateConnectionView(false);
            refreshDeviceInfo();
        }
    }
}
