/*
 * Shows nearby supported readers and the details of the active reader, and lets the user
 * deactivate that reader. A task on the executor keeps restarting Bluetooth discovery and, on
 * three built-in device codes, adds a built-in UART reader entry to the list. One receiver adds
 * discovered Bluetooth devices; another follows connection status from the service, refreshing the
 * active panel and moving to the main screen on connect. Receivers are registered in onResume and
 * removed in onPause; the task starts in onCreateView and stops in onDestroyView. Both read the
 * static MainService.reader and the service's Bluetooth adapter.
 */
package com.drametix.tagaccess.ui.function;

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

import app.bluetooth.state.ConnectionState;
import app.bluetooth.support.NumericStrings;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.adapter.DeviceListAdapter;
import com.drametix.tagaccess.binding.DeviceListBinding;
import com.drametix.tagaccess.bluetooth.TagInfo;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.service.MainService;
import com.drametix.tagaccess.util.SettingsDialogs;
import com.drametix.tagaccess.util.TagUtils;
import com.drametix.tagaccess.util.callback.ValueListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListFragment extends Fragment implements View.OnClickListener, ValueListener {
    private DeviceListBinding binding;
    /**
     * Passed to the deactivate dialog in onClick and compared again in onValue, so both must use
     * this same value.
     */
    private final int idleState = 0;
    private SettingsDialogs prefs;
    /**
     * Maps a device key (a Bluetooth address, or the UART name for built-in readers) to its saved
     * alias; loaded from settings in onCreateView.
     */
    private JSONObject connectedDevices;
    private MainActivity activity;
    private DeviceListAdapter adapter;
    /**
     * Holds two threads but runs only discoveryTask; shutdownNow in onDestroyView interrupts it,
     * which makes the task return from its sleep.
     */
    private ExecutorService executor;
    /**
     * Runs for the fragment's whole view lifetime, so it touches adapter, prefs and activity from
     * a background thread; only the list insert is moved to the UI thread.
     */
    private Runnable discoveryTask = new Runnable() {
        @SuppressLint("MissingPermission")
        @Override
        public void run() {
            org.tinylog.Logger.info("Discovery thread start");
            String homeName = "";

            // Build.DEVICE picks the name of a built-in reader; any other value leaves homeName
            // empty.
            switch (Build.DEVICE) {
                case "PA768":
                    homeName = "RG768";
                    break;
                case "PA760":
                    homeName = "RG760";
                    break;
                case "HT730":
                    homeName = "HT730UHF";
                    break;
            }

            // Restart discovery periodically
            while (true) {
                try {
                    // On models other than the three listed, homeName stays empty and this loop
                    // never breaks, so it checks every 500 ms and starts discovery again once the
                    // previous scan has finished. On those three models it runs once per outer pass.
                    while (true) {
                        if (MainService.getInstance().bluetoothAdapter != null &&
                                MainService.getInstance().bluetoothAdapter.isEnabled() &&
                                !MainService.getInstance().bluetoothAdapter.isDiscovering()) {
                            MainService.getInstance().bluetoothAdapter.startDiscovery();
                        }

                        if (!NumericStrings.isNullOrEmpty(homeName)) {
                            break;
                        }
                        Thread.sleep(500);
                    }

                    // The built-in reader is offered only when it is not already the saved home
                    // device and not already in the list, which prevents a duplicate row on every
                    // 12 s pass.
                    if (!prefs.getString(SettingKey.HOME_DEVICE_NAME).equals(homeName)
                            && !adapter.containsDevice(homeName)) {
                        if (MainService.reader != null) {
                            if (MainService.reader.isDeviceSupported()) {
                                // A final copy is needed because the lambda cannot capture
                                // homeName, which is assigned more than once.
                                final String name = homeName;
                                // RecyclerView adapter changes must happen on the main thread, and
                                // this code runs on an executor thread.
                                activity.runOnUiThread(() -> { addDevice(name); });

                                org.tinylog.Logger.info("Find support device: " + homeName);
                            } else {
                                org.tinylog.Logger.info("Not support " + homeName);
                            }
                        }
                    }
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    org.tinylog.Logger.error("BluetoothAdapter not ready yet or something else error");
                    org.tinylog.Logger.error(e.getMessage());
                }

                try {
                    // With the 10 ms sleep above, one pass on the three listed models takes just
                    // over 12 s.
                    Thread.sleep(12000); // Sleep 12 sec
                } catch (InterruptedException e) {
                    org.tinylog.Logger.error(e.getMessage());
                    return;
                }
            }
        }

        // Uses the device name as the alias key, unlike Bluetooth entries, which use the address.
        private void addDevice(String name) {
            adapter.addUartDevice(name, getDeviceAlias(name));
        }
    };
    /**
     * Registered on the activity for system Bluetooth broadcasts, so it only receives actions
     * added in registerDiscoveryReceiver.
     */
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothDevice.ACTION_FOUND:
                case BluetoothDevice.ACTION_NAME_CHANGED:
                    // Both actions carry the device in EXTRA_DEVICE; devices with no name yet are
                    // skipped, and ACTION_NAME_CHANGED can add them later once a name arrives.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null && device.getName() != null) {
                        // Skip the active reader and unsupported models
                        if ((MainService.reader == null || MainService.reader.getReader() == null
                                || !(MainService.reader.getReader().getDeviceName().equals(device.getName())
                                    || MainService.reader.getReader().getAddress().equals(device.getAddress())))
                                && TagInfo.isKnownModel(device.getName())) {
                            // The alias is looked up by MAC address; the device class lets the
                            // adapter tell device types apart.
                            adapter.addBluetoothDevice(device.getName(), device.getAddress(),
                                    getDeviceAlias(device.getAddress()),
                                    device.getBluetoothClass().getDeviceClass());

                            org.tinylog.Logger.info("Find support device: "
                                    + device.getName() + " " + device.getAddress());
                        }
                    }
                    break;
                // The progress bar follows the adapter's own scan state, including scans restarted
                // by discoveryTask.
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    binding.progressBluetooth.setVisibility(View.VISIBLE);
                    org.tinylog.Logger.info("ACTION_DISCOVERY_STARTED");
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    binding.progressBluetooth.setVisibility(View.GONE);
                    org.tinylog.Logger.info("ACTION_DISCOVERY_FINISHED");
                    break;
                case "drametix.service.set_connection_status":
                    updateActiveInfo();

                    binding.activeLayout.setVisibility(View.GONE);

                    if (MainService.reader != null
                            && MainService.reader.getReader() != null) {

                        binding.activeLayout.setVisibility(View.VISIBLE);

                        int status = intent.getIntExtra("status", -1);
                        if (status == ConnectionState.Connected.getCode()) {
                            adapter.removeDevice(MainService.reader.getReader().getAddress());
                            activity.navigateTo(R.id.mainFragment);
                        }
                    }
                    break;
            }
        }
    };
    /**
     * System Bluetooth broadcasts are registered on the activity. Each register call here is
     * paired with an unregister call in onPause, because unregistering a receiver that was never
     * registered throws IllegalArgumentException.
     */
    private void registerDiscoveryReceiver(boolean register) {
        if (register) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            activity.registerReceiver(discoveryReceiver, filter);
        } else {
            activity.unregisterReceiver(discoveryReceiver);
        }
    }

    /**
     * Receives the service's status broadcasts through LocalBroadcastManager, so it stays inside
     * this app's process.
     */
    private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "drametix.service.set_connection_status":
                    updateActiveInfo();

                    binding.activeLayout.setVisibility(View.GONE);

                    if (MainService.reader != null
                        && MainService.reader.getReader() != null) {

                        binding.activeLayout.setVisibility(View.VISIBLE);

                        // A missing "status" extra gives -1; the list changes only when the value
                        // equals the Connected or Connecting code.
                        int status = intent.getIntExtra("status", -1);
                        if (status == ConnectionState.Connected.getCode()) {
                            adapter.removeDevice(MainService.reader.getReader().getAddress());
                            activity.navigateTo(R.id.mainFragment);
                        } else if (status == ConnectionState.Connecting.getCode()) {
                            adapter.removeDevice(MainService.reader.getReader().getAddress());
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Same pairing as registerDiscoveryReceiver: onResume registers and onPause unregisters,
     * always in that order.
     */
    private void registerConnectionReceiver(boolean register) {
        if (register) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("drametix.service.set_connection_status");
            LocalBroadcastManager.getInstance(activity).registerReceiver(connectionReceiver, filter);
        } else {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(connectionReceiver);
        }
    }

    /**
     * Returns "-" both when the key has no saved alias and when reading it fails, so callers never
     * get null from here.
     */
    private String getDeviceAlias(String address) {
        String aliasName;
        try {
            if (connectedDevices.has(address)) {
                aliasName = connectedDevices.getString(address);
            } else {
                org.tinylog.Logger.debug("First connected device");
                aliasName = "-";
            }
        } catch (JSONException e) {
            org.tinylog.Logger.error(e.getMessage());
            aliasName = "-";
        }
        return aliasName;
    }

    @SuppressLint("SetTextI18n")
    private void updateActiveInfo() {
        // Stays empty when the module type hits the default case, which returns before logging.
        String msg = "";

        // Reset the UI
        binding.activeNameView.setText(getString(R.string.text_no_device));
        binding.activeUnlockButton.setEnabled(false);
        binding.activeTitleView.setCompoundDrawables(null, null, null, null);

        // With no reader, the reset values above stay and the active panel is hidden in the else
        // branch.
        if (MainService.reader != null && MainService.reader.getReader() != null) {
            binding.activeUnlockButton.setEnabled(true); // Only set Active device then enable button

            // Common to all active UHF devices
            String deviceName = MainService.reader.getReader().getDeviceName();
            String address = getString(R.string.text_bt_address) + ": " + MainService.reader.getReader().getAddress();
            String serialNumber = "";
            String firmwareVersion = "";

            // Serial number and firmware are shown only while connected; otherwise they stay empty
            // strings and the offline icon is used.
            if (MainService.reader.getReader().getConnectionState() == ConnectionState.Connected) {
                serialNumber = getString(R.string.text_serial_no) + ": " + MainService.reader.getReader().getSerialNumber();
                firmwareVersion = getString(R.string.text_firmware_version) + ": " + MainService.reader.getReader().getFirmwareVersion();

                // UI: Image view, device is the online
                Drawable icon = ContextCompat.getDrawable(activity, R.drawable.online);
                // setCompoundDrawables draws a drawable using the bounds already set on it, so the
                // 30x30 bounds are needed for the icon to appear.
                icon.setBounds(0, 0, 30, 30);
                binding.activeTitleView.setCompoundDrawables(icon, null, null, null);
            } else {
                Drawable icon = ContextCompat.getDrawable(activity, R.drawable.offline);
                icon.setBounds(0, 0, 30, 30);
                binding.activeTitleView.setCompoundDrawables(icon, null, null, null);
            }

            // Bluetooth readers (RP902) show name, serial, MAC and firmware; the built-in HT730
            // and RG768 show a fixed name and firmware only.
            switch (MainService.reader.getReader().getModuleType()) {
                case RP902:
                    msg = "setActiveInfo: RP902";
                    Drawable pairedIcon = ContextCompat.getDrawable(activity, R.drawable.ic_bluetooth);
                    binding.deviceTypeView.setImageDrawable(pairedIcon);

                    binding.activeNameView.setText(deviceName);
                    binding.activeSnView.setText(serialNumber);
                    binding.activeMacView.setText(address);
                    binding.activeFwView.setText(firmwareVersion);

                    binding.activeSnView.setVisibility(View.VISIBLE);
                    binding.activeMacView.setVisibility(View.VISIBLE);
                    binding.activeFwView.setVisibility(View.VISIBLE);
                    break;

                case HT730:
                    msg = "setActiveInfo: HT730";
                    Drawable unpairedUhfIcon = ContextCompat.getDrawable(activity, R.drawable.ic_rs232);
                    binding.deviceTypeView.setImageDrawable(unpairedUhfIcon);

                    binding.activeNameView.setText("HT730UHF");
                    binding.activeFwView.setText(firmwareVersion);

                    binding.activeSnView.setVisibility(View.GONE);
                    binding.activeMacView.setVisibility(View.GONE);
                    break;

                case RG768:
                    msg = "setActiveInfo: RG768";
                    Drawable brickIcon = ContextCompat.getDrawable(activity, R.drawable.ic_rs232);
                    binding.deviceTypeView.setImageDrawable(brickIcon);

                    binding.activeNameView.setText("RG768");
                    binding.activeFwView.setText(firmwareVersion);

                    binding.activeSnView.setVisibility(View.GONE);
                    binding.activeMacView.setVisibility(View.GONE);
                    break;

                // Other module types keep the reset UI, with the unlock button enabled and the
                // status icon set, and nothing is logged.
                default:
                    return;
            }
        } else {
            msg = "setActiveInfo: null";
            binding.activeLayout.setVisibility(View.GONE);
        }
        org.tinylog.Logger.info(msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        binding = DeviceListBinding.inflate(inflater, container, false);

        activity = (MainActivity) requireActivity();

        prefs = new SettingsDialogs(activity);
        // Read the connected MAC address and device name
        try {
            // LIST_CONNECTED holds a JSON object of saved aliases; when it fails to parse, an
            // empty object is used, so every alias becomes "-".
            connectedDevices = new JSONObject(prefs.getString(SettingKey.LIST_CONNECTED));
        } catch (JSONException e) {
            connectedDevices = new JSONObject();
            org.tinylog.Logger.error(e.getMessage());
        }

        binding.activeUnlockButton.setOnClickListener(this);

        // Created before the discovery task starts, since that task reads adapter at once.
        adapter = new DeviceListAdapter(getContext(), activity);
        binding.deviecListRecyclerView.setAdapter(adapter);
        binding.deviecListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Starting the task here ties it to the view; onDestroyView stops it.
        executor = Executors.newFixedThreadPool(2);
        executor.execute(discoveryTask);

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onDestroyView() {
        super.onDestroyView();

        // Interrupting the task ends its loop through the InterruptedException returns; cancelling
        // discovery afterwards stops a scan it may have started.
        executor.shutdownNow();
        // Discovery is cancelled only when the adapter exists. Broadcasts after this point are no
        // longer received because the receivers were removed in onPause.
        if (MainService.getInstance().bluetoothAdapter != null) {
            MainService.getInstance().bluetoothAdapter.cancelDiscovery();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clear the reference
        MainActivity.currentFragment = null;
        // Runs before updateActiveInfo each time the fragment comes back to the foreground.
        TagUtils.sendExpandDeviceInfo(activity, false);
        updateActiveInfo();
        // Registered on every resume, so scan results and status changes missed while paused are
        // not delivered; updateActiveInfo above rebuilds the panel from current state.
        registerDiscoveryReceiver(true);
        registerConnectionReceiver(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        registerDiscoveryReceiver(false);
        registerConnectionReceiver(false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == binding.activeUnlockButton.getId()) {
            if (MainService.reader != null) {
                // Passes this fragment as the ValueListener; the dialog reports back through
                // onValue.
                MainService.reader.showDeactivateDialog(this, idleState);
            }
        }
    }

    @Override
    public void onValue(int value) {
        // Only idleState hides the active panel; any other value leaves the UI unchanged.
        if (value == idleState) {
            binding.activeLayout.setVisibility(View.GONE);
        }
    }
}
