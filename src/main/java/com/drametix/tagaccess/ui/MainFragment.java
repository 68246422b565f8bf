/*
 * Shows the home screen: an introduction panel while no reader is connected, or a three-column
 * grid of feature tiles once one is. Connection state arrives in two ways. onResume polls
 * MainService's shared reader, and a local broadcast receiver reacts to status changes; the
 * receiver is registered in onCreateView and unregistered in onDestroyView. Tile taps come back to
 * onClick through the adapter, which matches the tile's label text against string resources and
 * asks MainActivity to navigate or show a dialog. binding must exist before either path calls
 * updateConnectionView.
 */
package com.drametix.tagaccess.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;

import app.bluetooth.state.ConnectionState;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.adapter.MainItemAdapter;
import com.drametix.tagaccess.binding.MainBinding;
import com.drametix.tagaccess.service.MainService;
import com.drametix.tagaccess.util.TagUtils;

public class MainFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onCreateView; updateConnectionView dereferences it, so it must only run while the
     * view exists.
     */
    private MainBinding binding = null;
    /**
     * Cached so onDestroyView unregisters from the same LocalBroadcastManager the receiver was
     * registered with.
     */
    private MainActivity mainActivity;
    /**
     * Built with this fragment as click listener, so every tile tap lands in onClick.
     */
    private MainItemAdapter menuAdapter;
    // switches between the introduction and the menu when the reader connection changes
    private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "drametix.service.set_connection_status":
                    // A missing extra yields -1; the panels change only when the value equals the
                    // Connected code, the Disconnected code or 10.
                    int status = intent.getIntExtra("status", -1);
                    if (status == ConnectionState.Connected.getCode()) {
                        updateConnectionView(false);
                    } else if (status == ConnectionState.Disconnected.getCode() || status == 10) {
                        updateConnectionView(true);
                    }
                    break;
            }
        }
    };

    /**
     * Exactly one panel is visible after each call; GONE rather than INVISIBLE so the hidden panel
     * takes no layout space.
     */
    private void updateConnectionView(boolean isOff) {
        if(isOff) {
            binding.layoutIntroduction.setVisibility(View.VISIBLE);
            binding.layoutFunction.setVisibility(View.GONE);
        }
            else {
            binding.layoutIntroduction.setVisibility(View.GONE);
            binding.layoutFunction.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Insertion order is grid order: with 3 columns, these 11 tiles fill rows of 3, 3, 3 and 2.
     * onClick identifies a tile only by this label text, so each label here needs a matching
     * branch there.
     */
    private void populateMenu() {
        menuAdapter.addItem(getString(R.string.menu_inventory), R.drawable.menu_inventory);
        menuAdapter.addItem(getString(R.string.menu_gtin_inventroy), R.drawable.menu_gtin_inventory);
        menuAdapter.addItem(getString(R.string.menu_gtin_scan_match), R.drawable.menu_gtin_scan_match);
        menuAdapter.addItem(getString(R.string.menu_tag_read_write), R.drawable.menu_read_write);
        menuAdapter.addItem(getString(R.string.menu_tag_find), R.drawable.menu_find);
        menuAdapter.addItem(getString(R.string.menu_tag_lock), R.drawable.menu_lock);
        menuAdapter.addItem(getString(R.string.menu_tag_kill), R.drawable.menu_kill);
        menuAdapter.addItem(getString(R.string.menu_data_wedge), R.drawable.menu_data_wedge);
        menuAdapter.addItem(getString(R.string.menu_Devices), R.drawable.menu_device);
        menuAdapter.addItem(getString(R.string.menu_settings), R.drawable.menu_setting);
        menuAdapter.addItem(getString(R.string.menu_about), R.drawable.menu_about);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = MainBinding.inflate(inflater, container, false);
        // requireActivity throws IllegalStateException when detached, and the cast requires the
        // host to be MainActivity.
        mainActivity = (MainActivity) requireActivity();
        IntentFilter connectionFilter = new IntentFilter();
        connectionFilter.addAction("drametix.service.set_connection_status");
        // Registered once per view creation and paired with the unregister in onDestroyView, so no
        // broadcast reaches a receiver whose binding is gone.
        LocalBroadcastManager.getInstance(mainActivity).registerReceiver(connectionReceiver, connectionFilter);
        menuAdapter = new MainItemAdapter(getContext(), this);
        GridLayoutManager mLayoutManager = new GridLayoutManager(mainActivity, 3);
        binding.recyclerViewMain.setLayoutManager(mLayoutManager);
        binding.recyclerViewMain.setAdapter(menuAdapter);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Done here rather than in onDestroy to mirror registration in onCreateView; a view
        // recreated later registers again.
        LocalBroadcastManager.getInstance(mainActivity).unregisterReceiver(connectionReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.currentFragment = null;
        // Starts from the introduction and switches to the menu only when both the shared reader
        // and its inner reader exist and report Connected; either being null counts as
        // disconnected.
        updateConnectionView(true);
        if(MainService.reader != null && MainService.reader.getReader() != null) {
            if(MainService.reader.getReader().getConnectionState() == ConnectionState.Connected) {
                updateConnectionView(false);
            }
        }
        // Populate list item menu
        populateMenu();
        TagUtils.sendExpandDeviceInfo(mainActivity, true);
    }

    // on list item menu click event
    @Override
    public void onClick(View view) {
        // The cast expects the adapter to store its ViewHolder as the tapped view's tag; anything
        // else throws ClassCastException.
        MainItemAdapter.MainItemViewHolder holder = (MainItemAdapter.MainItemViewHolder) view.getTag();
        String text = holder.label.getText().toString();
        // Branch order doesn't matter because labels are distinct; a label with no branch does
        // nothing. For example, tapping the tile labelled with menu_about opens a dialog titled
        // with the app name.
        if (text.equals(getString(R.string.menu_gtin_inventroy))) {
            mainActivity.navigateTo(R.id.gtinInventoryFragment);
        } else if (text.equals(getString(R.string.menu_gtin_scan_match))) {
            mainActivity.navigateTo(R.id.gtinScanMatchFragment);
        } else if (text.equals(getString(R.string.menu_inventory))) {
            mainActivity.navigateTo(R.id.inventoryFragment);
        } else if (text.equals(getString(R.string.menu_tag_read_write))) {
            mainActivity.navigateTo(R.id.tagReadWriteFragment);
        } else if (text.equals(getString(R.string.menu_tag_find))) {
            mainActivity.navigateTo(R.id.tagFindFragment);
        } else if (text.equals(getString(R.string.menu_tag_lock))) {
            mainActivity.navigateTo(R.id.tagLockFragment);
        } else if (text.equals(getString(R.string.menu_tag_kill))) {
            mainActivity.navigateTo(R.id.tagKillFragment);
        } else if (text.equals(getString(R.string.menu_data_wedge))) {
            mainActivity.navigateTo(R.id.dataWedgeFragment);
        } else if (text.equals(getString(R.string.menu_settings))) {
            mainActivity.navigateTo(R.id.settingFragment);
        } else if (text.equals(getString(R.string.menu_Devices))) {
            mainActivity.navigateTo(R.id.deviceListFragment);
        } else if (text.equals(getString(R.string.menu_help))) {
        } else if (text.equals(getString(R.string.menu_about))) {
            // The version text comes from TagUtils and becomes the dialog message.
            String version = TagUtils.getAppVersionText(mainActivity);
            mainActivity.showDialog(getString(R.string.app_name), version);
        }
    }
}
