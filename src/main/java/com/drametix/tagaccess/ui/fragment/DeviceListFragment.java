/*
 * Lists nearby supported reader devices found by Bluetooth scans and shows details of the
 * currently active device. A background loop starts Bluetooth discovery every 12 seconds. A
 * receiver for discovery broadcasts adds each supported device that is not the active one to the
 * adapter, along with a name saved earlier under its address. A second receiver, registered
 * through LocalBroadcastManager, refreshes the active device panel on connection status changes
 * and moves to the main fragment once a device reports Connected. X0 restarts the loop when needed
 * and registers both receivers; J0 unregisters them, stops the loop and cancels discovery, so the
 * two must run in pairs.
 */
package com.drametix.tagaccess.ui.fragment;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import sdk.rfid.reader.model.status.ConnectionStatus;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.adapter.DeviceAdapter;
import com.drametix.tagaccess.util.DeviceUtils;
import com.drametix.tagaccess.databinding.FragmentDeviceListBinding;
import com.drametix.tagaccess.settings.PreferenceKey;
import com.drametix.tagaccess.helper.StatusListener;
import com.drametix.tagaccess.helper.PreferenceStore;
import com.drametix.tagaccess.helper.ActivityHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.tinylog.Logger;

public class DeviceListFragment extends Fragment implements View.OnClickListener, StatusListener {

    /**
     * Always 0; it is both the status value that onStatusChanged reacts to and the value passed to
     * startForResult.
     */
    private final int state = 0;
    /**
     * Runs discoveryTask; X0 replaces it with a new pool whenever it finds this one shut down.
     */
    private ExecutorService executor;
    private FragmentDeviceListBinding binding;
    private PreferenceStore preferenceStore;
    private DeviceAdapter deviceAdapter;
    /**
     * Maps a device address, or the fixed name "HT730UHF", to the name stored for it; read only
     * through getSavedDeviceName.
     */
    private JSONObject savedDeviceNames;
    private MainActivity activity;
    /**
     * Runs on the executor, not the UI thread, and reads preferenceStore and deviceAdapter, so
     * onCreateView must set both before submitting it.
     */
    private Runnable discoveryTask = new Runnable() {
        @Override
        public void run() {
            Logger.info("Discovery thread start");

            // An interrupt, such as the one from shutdownNow, ends the loop at the next sleep,
            // since Thread.sleep throws when the interrupt flag is already set.
            while (true) {
                // Failures, for example while the adapter is not ready, are only logged, so the
                // loop keeps scanning on the next pass.
                try {
                    // start a Bluetooth discovery scan
                    DeviceListFragment.this.activity.bluetoothAdapter.startDiscovery();

                    // On an HT730 handheld, add HT730UHF to the list if it is supported
                    // and not already the home device or listed.
                    if (
                            (Build.DEVICE.equals("HT730")) &&
                            (! DeviceListFragment.this.preferenceStore.getString(PreferenceKey.HOME_DEVICE_NAME).equals("HT730UHF")) &&
                            (! DeviceListFragment.this.deviceAdapter.containsDevice("HT730UHF"))
                    ) {
                        String message = "Not support HT730";

                        // The adapter is changed through runOnUiThread because this code runs on
                        // the executor thread.
                        if (MainActivity.instance.hasHt730Support()) {
                            DeviceListFragment.this.activity.runOnUiThread(() -> {
                                addHt730ToList();
                            });

                            message = "Find support device: HT730";
                        }

                        Logger.info(message);
                    }
                } catch (Exception e) {
                    Logger.error("BluetoothAdapter not ready yet or something else error");
                    Logger.error(e.getMessage());
                }

                // sleep for 12 secs between scans
                try {
                    // Waits 12000 ms after each pass, so scans start roughly every 12 seconds plus
                    // however long the body takes.
                    Thread.sleep(12000);
                } catch (InterruptedException e) {
                    Logger.error(e.getMessage());
                    return;
                }
            }
        }


        // Passes the fixed name both as the entry and as the key for its saved name, in place of
        // an address.
        private void addHt730ToList() {
            DeviceListFragment
                    .this
                    .deviceAdapter
                    .addDevice
                            (
                                    "HT730UHF",
                                    getSavedDeviceName("HT730UHF")
                            );

        }
    };
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Set only by the cases that break; cases that return skip the final log line.
            String message = "";

            switch (action) {
                case BluetoothDevice.ACTION_FOUND:
                case BluetoothDevice.ACTION_NAME_CHANGED:
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    // Rejects broadcasts with no device or no name, a device whose name matches
                    // the active device, and names that DeviceUtils does not accept. The null
                    // checks come first, so getName is never called on a null device.
                    if ((device == null || device.getName() == null) || // no device found
                            ( MainActivity.instance.getActiveDevice() != null &&
                            MainActivity.instance.getActiveDevice().getName().equals(device.getName())) || // active device
                            (! DeviceUtils.isSupportedDevice(device.getName())) // unsupported device
                    ) {
                        return;
                    }

                    // The saved name is looked up by address and is "-" when none was stored.
                    DeviceListFragment
                            .this
                            .deviceAdapter
                            .addBluetoothDevice
                            (
                                    device.getName(),
                                    device.getAddress(),
                                    getSavedDeviceName(device.getAddress()),
                                    device.getBluetoothClass().getDeviceClass()
                            );

                    message = "Find support device: " + device.getName() + " " + device.getAddress();

                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    // The progress indicator stays visible from the discovery-started broadcast
                    // until the discovery-finished one hides it.
                    DeviceListFragment.this.binding.discoveryProgress.setVisibility(View.VISIBLE);

                    message = "ACTION_DISCOVERY_STARTED";

                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    DeviceListFragment.this.binding.discoveryProgress.setVisibility(View.GONE);

                    message = "ACTION_DISCOVERY_FINISHED";
                    break;
                case "drametix.service.set_connection_status":
                    updateActiveDeviceInfo();

                    binding.activeDeviceLayout.setVisibility(View.GONE);

                    if (
                            MainActivity.instance.getActiveDevice() != null
                    ) {
                        binding.activeDeviceLayout.setVisibility(View.VISIBLE);

                        if (
                                intent.getIntExtra("status", -1) == ConnectionStatus.Connected.getValue()
                        ) {
                            deviceAdapter.onDeviceConnected
                                    (
                                       MainActivity
                                            .instance
                                            .getActiveDevice()
                                            .getAddress()
                                    );

                            activity.navigateTo(R.id.mainFragment);
                        }
                    }

                    return;
                default:
                    return;
            }

            Logger.info(message);
        }
    };
    /**
     * Registered only with LocalBroadcastManager, so it receives status broadcasts sent within the
     * app process and not system broadcasts.
     */
    private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case "drametix.service.set_connection_status":
                    updateActiveDeviceInfo();

                    // Hidden first and shown again only when an active device exists, so clearing
                    // the device leaves the panel hidden.
                    binding.activeDeviceLayout.setVisibility(View.GONE);

                    if (
                            MainActivity.instance.getActiveDevice() != null
                    ) {

                        binding.activeDeviceLayout.setVisibility(View.VISIBLE);

                        // getIntExtra returns -1 when the status extra is missing.
                        if (
                                intent.getIntExtra("status", -1) == ConnectionStatus.Connected.getValue()
                        ) {
                            // Marks the adapter row by address before navigating to the main
                            // fragment.
                            deviceAdapter.onDeviceConnected
                                    (
                                            MainActivity
                                                    .instance
                                                    .getActiveDevice()
                                                    .getAddress()
                                    );

                            activity.navigateTo(R.id.mainFragment);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Registers with the activity context for system Bluetooth broadcasts.
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, so a call with false must follow a call with true.
     */
    private void toggleDiscoveryReceiver(boolean register) {
        if (register) {
            // Register the BroadcastReceiver for device discovery
            IntentFilter filter = new IntentFilter();

            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

            activity.registerReceiver(discoveryReceiver, filter);
        } else {
            // Unregister the BroadcastReceiver for device discovery
            activity.unregisterReceiver(discoveryReceiver);
        }
    }

    /**
     * Local counterpart of toggleDiscoveryReceiver; X0 and J0 call both in pairs.
     */
    private void toggleConnectionReceiver(boolean register) {
        if (register) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("drametix.service.set_connection_status");
            LocalBroadcastManager.getInstance(activity).registerReceiver(connectionReceiver, filter);
        } else {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(connectionReceiver);
        }

    }

    /**
     * Returns "-" when the key has no saved entry or when reading it throws JSONException.
     */
    private String getSavedDeviceName(String address) {
        String deviceName = "-";
        try {
            if (savedDeviceNames.has(address)) {
                deviceName = savedDeviceNames.getString(address);
            } else {
                Logger.debug("First connected device");
            }
        } catch (JSONException e) {
            Logger.error(e.getMessage());
        }

        return deviceName;
    }

    @SuppressLint("SetTextI18n")
    private void updateActiveDeviceInfo() {
        String message = "setActiveInfo: ";

        // Resets the panel to its no-device state before filling it, so a stale name, enabled
        // button or status icon does not outlive the active device.
        binding.nameText.setText(d0(R.string.text_no_device));

        binding.activeDeviceButton.setEnabled(false);
        binding.statusText.setCompoundDrawables(null,null,null,null);

        if (
            MainActivity
                .instance
                .getActiveDevice() != null
        ) {
            binding.activeDeviceButton.setEnabled(true);

            String name = MainActivity
                .instance
                .getActiveDevice()
                .getName();


            String address = this.d0(R.string.text_bt_address) +
                ": " +
                MainActivity
                    .instance
                    .getActiveDevice()
                    .getAddress();

            // Both stay empty unless the device is Connected, so a disconnected RP902 shows blank
            // serial and version lines.
            String serialNo = "";
            String version = "";

            if (
                MainActivity
                    .instance
                    .getActiveDevice()
                        .getConnectionStatus() == ConnectionStatus.Connected
            ) {
                serialNo = this.d0(R.string.text_serial_no) +
                        ": " +
                        MainActivity
                        .instance
                        .getActiveDevice()
                        .getSerialNumber();

                version = this.d0(R.string.text_firmware_version) +
                        ": " +
                        MainActivity
                            .instance
                            .getActiveDevice()
                            .getFirmwareVersion();

                Drawable online = ContextCompat.getDrawable(activity, R.drawable.online);
                // setCompoundDrawables draws with the drawable's own bounds, so the icon needs
                // explicit bounds to be visible; here they are 30 by 30 pixels.
                online.setBounds(0, 0, 30, 30);
                binding.statusText.setCompoundDrawables(online,null,null,null);
            } else {
                Drawable off = ContextCompat.getDrawable(activity, R.drawable.offline);
                off.setBounds(0, 0, 30, 30);
                binding.statusText.setCompoundDrawables(off,null,null,null);
            }

            switch (MainActivity
                        .instance
                        .getActiveDevice()
                        .getDeviceType()
            ) {
                case RP902:
                    Drawable bluetooth = ContextCompat.getDrawable(activity, R.drawable.ic_bluetooth);

                    binding.deviceIcon.setImageDrawable(bluetooth);
                    binding.nameText.setText(name);
                    binding.serialNoText.setText(serialNo);
                    binding.addressText.setText(address);
                    binding.firmwareVersionText.setText(version);

                    binding.serialNoText.setVisibility(View.VISIBLE);
                    binding.addressText.setVisibility(View.VISIBLE);
                    binding.firmwareVersionText.setVisibility(View.VISIBLE);

                    message += "RP902";
                    break;
                // Shows a fixed name and hides the serial and address lines, but leaves the
                // firmware line's visibility as it was.
                case HT730:
                    Drawable rs232 = ContextCompat.getDrawable(activity, R.drawable.ic_rs232);

                    binding.deviceIcon.setImageDrawable(rs232);
                    binding.nameText.setText("HT730UHF");
                    binding.firmwareVersionText.setText(version);

                    binding.serialNoText.setVisibility(View.GONE);
                    binding.addressText.setVisibility(View.GONE);

                    message += "HT730";
                    break;
                // Other device types return without logging, keeping the reset name text but with
                // the button enabled and the status icon set.
                default:
                    return;
            }
        } else {
            binding.activeDeviceLayout.setVisibility(View.GONE);

            message += "null";
        }

        Logger.info(message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentDeviceListBinding.inflate(inflater, container, false);
        activity = (MainActivity) B1();

        preferenceStore = new PreferenceStore(activity);

        // If parsing the stored value throws, an empty map is used, so every lookup yields "-".
        try {
            savedDeviceNames = new JSONObject(preferenceStore.getString(PreferenceKey.LIST_CONNECTED));
        } catch (JSONException e) {
            savedDeviceNames = new JSONObject();
            Logger.error(e.getMessage());
        }

        binding.activeDeviceButton.setOnClickListener(this);

        // Initialize RecyclerView
        deviceAdapter = new DeviceAdapter(this.C(), activity);
        binding.deviceList.setAdapter(deviceAdapter);
        binding.deviceList.setLayoutManager(new LinearLayoutManager(this.C()));

        executor = Executors.newFixedThreadPool(2);
        // Submitted only after the preference store, saved names and adapter exist, because the
        // loop reads them.
        executor.execute(discoveryTask);

        return binding.getRoot();
    }

    @Override
    public void H0() {
        super.H0();
    }

    @Override
    public void J0() {
        super.J0();

        // Undoes the registrations made in X0; both receivers must be registered when this runs.
        toggleDiscoveryReceiver(false);
        toggleConnectionReceiver(false);

        // shutdownNow interrupts the discovery loop and ends it. X0 creates a new executor when
        // the fragment resumes.
        executor.shutdownNow();

        // Stops a scan already in progress, which ending the loop alone would not do.
        activity
            .bluetoothAdapter
            .cancelDiscovery();
    }

    @Override
    public void X0() {
        super.X0();

        // Clears the shared static selection every time X0 runs.
        MainActivity.selectedDevice = null;

        ActivityHelper.setEnabled(activity, false);

        // Creates a pool only after J0 has shut the old one down; on the first run the pool from
        // onCreateView is still running.
        if (executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(2);
            executor.execute(discoveryTask);
        }

        // Refreshes the panel before the receivers start delivering updates.
        updateActiveDeviceInfo();

        toggleDiscoveryReceiver(true);
        toggleConnectionReceiver(true);
    }

    @Override
    public void onStatusChanged(int state) {
        // Only status 0, the value of state, has an effect: it hides the active device panel.
        if (state == this.state) {
            binding.activeDeviceLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Passes state, which is always 0, to startForResult.
        if (v.getId() == binding.activeDeviceButton.getId()) {
            MainActivity
                    .instance
                    .startForResult(this, state);
        }
    }
}
