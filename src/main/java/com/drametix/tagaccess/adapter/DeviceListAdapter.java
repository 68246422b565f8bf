/*
 * Backs a RecyclerView of discovered reader devices, each held as a TagInfo under a string key:
 * UART entries are keyed by their model string and Bluetooth entries by MAC address. deviceKeys
 * fixes the row order and devices maps each key to its TagInfo, and the add and remove methods
 * change both together. Binding picks an icon and texts by the entry's model. Each holder stores
 * its bound position, so a tap on its action button can look the entry up again, hand it to the
 * static MainService.reader to save and connect, and then remove a row by key.
 */
package com.drametix.tagaccess.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.bluetooth.state.TransportType;
import app.reader.setting.ReaderModel;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.bluetooth.TagInfo;
import com.drametix.tagaccess.binding.DeviceRowBinding;
import com.drametix.tagaccess.service.MainService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.tinylog.Logger;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {
    private Context context;
    private MainActivity activity;
    /**
     * Keys in insertion order; row n shows devices.get(deviceKeys.get(n)), so this list and the
     * map must change together.
     */
    private ArrayList<String> deviceKeys;
    private HashMap<String, TagInfo> devices;

    public DeviceListAdapter(Context context, MainActivity activity) {
        this.context = context;
        this.activity = activity;

        deviceKeys = new ArrayList<>();
        devices = new HashMap<>();
    }

    /**
     * Adds a UART entry keyed by model only when that key is not yet listed, so a repeated
     * discovery of the same model is ignored; each real add redraws the whole list.
     */
    public void addUartDevice(String model, String devName) {
        if(!deviceKeys.contains(model)) {
            Logger.info("In add :" + model);
            TagInfo tg = new TagInfo(TransportType.UART, model, devName);
            deviceKeys.add(model);
            devices.put(model, tg);

            notifyDataSetChanged();
        }
    }

    /**
     * Uses the same add-once rule as the UART path, keyed by MAC address; the device class goes
     * into TagInfo and is also logged.
     */
    public void addBluetoothDevice(String devName, String macAddress,
            String hexMajor, int devClass) {
        if(!deviceKeys.contains(macAddress)) {
            Logger.info("In add :" + devName + " " + macAddress);
            Logger.info("DeviceClass :" + devClass);
            TagInfo tg = new TagInfo(TransportType.Bluetooth,
                    devName, macAddress, hexMajor, devClass);
            deviceKeys.add(macAddress);
            devices.put(macAddress, tg);

            notifyDataSetChanged();
        }
    }

    public boolean containsDevice(String key) {
        return deviceKeys.contains(key);
    }

    /**
     * Removing a key that is not present leaves both collections unchanged but still triggers a
     * full redraw.
     */
    public void removeDevice(String key) {
        deviceKeys.remove(key);
        devices.remove(key);

        notifyDataSetChanged();
    }

    /**
     * Maps a row position to its key and then to its TagInfo; a position outside 0..size-1 makes
     * ArrayList.get throw IndexOutOfBoundsException.
     */
    public TagInfo getDevice(int position) {
        return devices.get(deviceKeys.get(position));
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int i) {
        Drawable icon;
        String status;

        if(devices.size() >= i){
            TagInfo tg = getDevice(i);

            // Only the three listed models fill the row; any other model leaves the recycled row
            // showing what it was last bound with, though its position is still updated below.
            switch(tg.getModel()) {
                case HT730:
                case RG768:
                    icon = ContextCompat.getDrawable(activity, R.drawable.ic_rs232);
                    holder.icon.setImageDrawable(icon);
                    holder.name.setText(tg.getEpc());
                    // These rows hide the detail line and the RP902 branch sets it VISIBLE again,
                    // which matters because holders are recycled between row types.
                    holder.detail.setVisibility(View.GONE);
                    holder.info.setText(tg.getNote());
                    status = String.format(Locale.US, "Device: %d, %s, %s",
                            i, tg.getEpc(), tg.getNote());
                    Logger.info(status);
                    break;
                case RP902:
                    icon = ContextCompat.getDrawable(activity, R.drawable.ic_bluetooth);
                    holder.icon.setImageDrawable(icon);
                    holder.name.setText(tg.getEpc());
                    holder.detail.setText(tg.getGtin());
                    holder.detail.setVisibility(View.VISIBLE);
                    holder.info.setText(tg.getNote());

                    // The button is re-enabled on every bind so that a recycled holder does not
                    // keep a disabled state from an earlier row; the check below disables it only
                    // when getLength() returns 1344.
                    holder.actionButton.setEnabled(true);
                    if(tg.getLength() == 1344) {
                        holder.actionButton.setEnabled(false);
                    }

                    status = String.format(Locale.US, "Device: %d, %s, %s, %s",
                            i, tg.getEpc(), tg.getGtin(), tg.getNote());
                    Logger.info(status);
                    break;
                default:
                    break;
            }

            // Saved for onActionClick, which reads the entry at click time instead of capturing it
            // here.
            holder.setPosition(i);
        }
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_device_list, viewGroup, false);

        return new DeviceViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        public int position;

        public ImageView icon;
        public TextView name;
        public TextView detail;
        public TextView info;
        public Button actionButton;

        public DeviceViewHolder(View view) {
            super(view);
            DeviceRowBinding binding = DeviceRowBinding.bind(view);
            icon = binding.deviceTypeImage;
            name = binding.nameText;
            detail = binding.macText;
            info = binding.lastConnectedText;

            actionButton = binding.actionButton;
            actionButton.setOnClickListener(view1 -> onActionClick(view1) );
        }

        /**
         * Returns early while MainService.reader is null. Otherwise it looks up the entry at the
         * stored position, saves it as the home device, starts a UART or Bluetooth connection
         * according to its model, and then removes a row by key.
         */
        private void onActionClick(View view) {
            if (MainService.reader == null) {
                Logger.debug("actionBtn not click, because readerManager is null");

                return;
            }

            TagInfo tg = getDevice(position);

            if(tg != null) {
                switch(tg.getModel()) {
                    case HT730:
                        Logger.debug("HT730 connection");
                        MainService.reader.saveHomeDevice(tg.getEpc(), tg.getGtin());
                        MainService.reader.connectHomeUart(ReaderModel.HT730);

                        // removeDevice calls notifyDataSetChanged, so every visible holder is
                        // rebound and its stored position is refreshed.
                        removeDevice(tg.getEpc());

                        break;
                    case RG768:
                        Logger.debug("RG768 connection");
                        MainService.reader.saveHomeDevice(tg.getEpc(), tg.getGtin());
                        MainService.reader.connectHomeUart(ReaderModel.RG768);
                        removeDevice(tg.getEpc());

                        break;
                    case RP902:
                        Logger.debug("RP902 connection");
                        MainService.reader.saveHomeDevice(tg.getEpc(), tg.getGtin());
                        MainService.reader.connectHomeBluetooth(false);

                        // removeDevice matches on the key an entry was added under; here the value
                        // passed is getGtin().
                        removeDevice(tg.getGtin());

                        break;
                    default:
                        break;
                }
            }
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
