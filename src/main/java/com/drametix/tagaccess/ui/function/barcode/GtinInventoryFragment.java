/*
 * Runs an RFID GTIN inventory screen. The reader module is set up with the GTIN inventory profile,
 * and inventory is started and stopped from the hardware trigger or the on-screen button. Each
 * value string the reader delivers is added to two list adapters: one grouped by GTIN, and one
 * per-tag detail list filtered on a chosen field. Most view changes are not made directly but sent
 * through TagUtils with ScanMode.GtinInventory and an id, and onReaderCreate applies bundles keyed
 * by those same ids. Three executors run the background work: DoActionThread starts or stops
 * inventory to match the running flag, UpdateReadInfoThread refreshes timer and counts while the
 * reader is in Inventory6c, and two timeout tasks turn button presses into delayed start or stop
 * requests; stopRequested ends all of these loops.
 */
package com.drametix.tagaccess.ui.function.barcode;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.navigation.NavigationBarView;

import com.drametix.lib.reader.params.DisplayTags;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.ScanState;
import com.drametix.tagaccess.service.MainService;
import com.drametix.tagaccess.adapter.GtinDetailAdapter;
import com.drametix.tagaccess.adapter.GtinListAdapter;
import com.drametix.tagaccess.binding.GtinDetailBinding;
import com.drametix.tagaccess.binding.GtinInventoryBinding;
import com.drametix.tagaccess.config2.ReaderModel;
import com.drametix.tagaccess.config2.ScanMode;
import com.drametix.tagaccess.config2.BundleEventType;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.ui.setting.profile.ProfileAction;
import com.drametix.tagaccess.ui.setting.profile.ProfileType;
import com.drametix.tagaccess.util.BeepManager;
import com.drametix.tagaccess.util.DialogHelper;
import com.drametix.tagaccess.util.ProfileManager;
import com.drametix.tagaccess.util.ReaderProfile;
import com.drametix.tagaccess.util.ReaderActionFragment;
import com.drametix.tagaccess.util.SettingsDialogs;
import com.drametix.tagaccess.util.TagUtils;
import com.drametix.tagaccess.util.callback.StatusListener;
import com.drametix.tagaccess.util.callback.TextCallback;

import app.reader.base.AbstractReader;
import app.reader.types.KeyState;
import app.reader.types.KeyType;
import app.bluetooth.state.ConnectionState;
import app.rfid.EpcTag;
import app.reader.setting.OnOff;
import app.reader.setting.ResultCode;
import app.reader.setting.TagOperation;
import app.reader.setting.Toggle;
import rfid.reader.service.ThreadUtil;
import app.bluetooth.support.NumericStrings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.tinylog.Logger;

/**
 * Implements every listener interface itself, so buttons, dialogs, the bottom navigation and the
 * reader callbacks all report to this one instance. The scanned GTIN list and the filter choices
 * live in the activity-scoped ScanState (controller), so they outlast this view.
 */
public class GtinInventoryFragment extends ReaderActionFragment implements View.OnClickListener, View.OnLongClickListener, NavigationBarView.OnItemSelectedListener, StatusListener, TextCallback {
    //databinding
    private GtinInventoryBinding binding;
    //SettingsDialogs
    private SettingsDialogs appSettings;
    //MainActivity
    private MainActivity mainActivity;
    //adapter
    private GtinListAdapter inventoryAdapter;
    /**
     * Per-tag list shown when the detail filter is on. It receives every value too, so switching
     * lists in setListVisibility shows what was already scanned without copying data.
     */
    private GtinDetailAdapter filteredAdapter;
    /**
     * Shared instance from BeepManager.getInstance. onDestroy resets its playing state, and so
     * does each stop command DoActionThread sends.
     */
    private BeepManager beeper;
    //runnable
    ExecutorService updateReadInfoExecutor;
    /**
     * Single thread for DoActionThread. setDoActionRunning submits a new worker only when the
     * previous future is null or done.
     */
    ExecutorService actionExecutor;
    /**
     * Time at which the reader confirmed the inventory start. It is written in onReaderCommand and
     * read on the stats thread, and volatile makes that write visible there. A value of 0 means no
     * confirmed run, and updateElapsedStats then does nothing.
     */
    private volatile long startTimeMillis;
    /**
     * Kept so setDoActionRunning can tell whether a worker is still active and stopReader can
     * cancel it.
     */
    Future<?> doActionFuture;
    /**
     * Set when inventory starts successfully. stopReader waits for it to finish before cancelling
     * the other futures.
     */
    Future<?> readInfoFuture;

    private final int modeNone = 0;
    private final int modeSingle = 1;
    private final int modeDual = 2;
    private final int modeTriple = 3;
    // StartTimeoutTask and StopTimeoutTask
    ExecutorService keyTimerExecutor;
    /**
     * Futures of the two timeout tasks. The ready state in onReaderCreate resubmits a task only
     * when its future is null or done, and stopReader cancels any that are still running.
     */
    Future<?> keyDownFuture = null;
    Future<?> keyUpFuture = null;
    /**
     * Loop counter shared by both timeout tasks. A task adds one per pass of about 1 ms while its
     * request is pending. Every button press and every state reset sets it back to 0, so each
     * delay counts from the last change.
     */
    private int holdCounter = 0;
    /**
     * Pending requests raised by the action button. StartTimeoutTask clears keyDownPending and
     * StopTimeoutTask clears keyUpPending once they act; stops and icon state changes clear both.
     */
    private boolean keyDownPending = false;
    private boolean keyUpPending = false;

    // stop / start state
    boolean isPlaying = false;
    /**
     * Closing flag polled by DoActionThread, UpdateReadInfoThread and both timeout tasks, and true
     * ends their loops. Icon state 0 and stopReader set it; onResume and icon state 1 clear it.
     * onReaderEvent also ignores keys while it is true.
     */
    boolean stopRequested = false;

    // beep controller
    private boolean beepPending = false;

    // gtin filter
    private final int filterIdle = 1;
    private final int filterSingle = 2;
    private final int filterDual = 3;
    private final int filterQuad = 4;
    private final int filterQuint = 5;
    private final int filterSenary = 6;
    /**
     * Field names from the gtin_inventory_filter array. They are the options of the search-type
     * dialog, and entry 2 is the type restored when the detail filter is turned off.
     */
    private ArrayList<String> filterTypes = new ArrayList<>();
    /**
     * Chooses which adapter is shown and which adapter receives filter text and field changes. It
     * is stored in ScanState through controller.setEnabled.
     */
    private boolean filterEnabled = false;

    //state define
    private final int stateIdle = 0;
    private final int stateActive = 1;
    private final int statePaused = 2;
    /**
     * Null until onResume assigns it. Unboxing a null reference throws
     * NullPointerException, so isInventoryRunning must not run before
     * onResume.
     */
    Boolean running;
    /**
     * Guards running and the check-then-submit of DoActionThread, so a trigger event and a timeout
     * task cannot both create a worker for the same request.
     */
    private final Object runningLock = new Object();

    /**
     * 清空 list
     */
    private void clearInventory() {
        // Sends the Reset message with id 6, which onReaderCreate's Reset case uses to clear both
        // adapters and the search text. It then zeroes the start time so stats stop updating until
        // a new start is confirmed, and sets the counters and timer to 0. DoActionThread calls it
        // before every start, so each run begins empty.
        sendResetAction();
        startTimeMillis = 0;
        updateUiText(4, "0");
        updateUiText(5, "0");
        updateUiText(2, "0:00'0");
    }

    private void sendResetAction(){
        TagUtils.sendMessage(ScanMode.GtinInventory, 6, BundleEventType.Reset, null);
    }

    private void refreshProfileName(){
        // Shows the GTIN inventory profile name stored for the configured reader model. Any
        // exception is only logged, and the label keeps its previous text.
        try {
            ReaderModel module = ReaderModel.fromLabel(appSettings.getString(SettingKey.MODULE));
            String profile = TagUtils.getProfileName(appSettings, module, ProfileType.InventoryGtin);
            binding.txtGtinInventoryProfile.setText(profile);
        }
        catch (Exception e){
            Logger.error(e.getMessage());
        }
    }

    /**
     * 顯示設定資訊
     */
    private void showProfileSelector() {
        // Each of the three named reader models keeps its own profile list in settings, and every
        // other model uses the generic list. The choice dialog is opened with id 0, so the
        // selection comes back through onText. Icon state 0 is sent first, and in onReaderCreate
        // that also sets stopRequested.
        ReaderModel module = ReaderModel.fromLabel(appSettings.getString(SettingKey.MODULE));
        String profile = TagUtils.getProfileName(appSettings, module, ProfileType.InventoryGtin);
        try {
            String json;
            switch (module){
                case HT730 -> json = appSettings.getString(SettingKey.PROFILE_LIST_HT730);
                case RG760 -> json = appSettings.getString(SettingKey.PROFILE_LIST_RG760);
                case RG768 -> json = appSettings.getString(SettingKey.PROFILE_LIST_RG768);
                default -> json = appSettings.getString(SettingKey.PROFILE_LIST);
            }
            // The settings JSON is parsed into the names offered. A parse failure is caught and
            // logged, and no dialog appears.
            String[] profileList = ProfileManager.fromJsonString(json).getProfileNames();
            updateUiAction(0);
            DialogHelper.showChoiceDialog(mainActivity, mainActivity.getString(R.string.text_profile), profileList, profile, 0, this);
        }
        catch (Exception e){
            Logger.error(e.getMessage());
        }
    }

    /**
     * 匯出 CSV
     * @param format format
     */
    private void exportSimpleCsv(String format){
        // Exports the grouped list as currently filtered: each visible GTIN key maps to the list
        // of tags read for it.
        ArrayList<String> list = inventoryAdapter.getFilteredGtins();
        HashMap<String, ArrayList<EpcTag>> map = inventoryAdapter.getFilteredItems();
        // Make CSV Format
        String[] formatList = getResources().getStringArray(R.array.gtin_save);
        // The format is matched by its text against the gtin_save array, so its position in that
        // resource picks the layout. Text not in the array gives -1 and ends with a toast and no
        // file.
        int index = Arrays.asList(formatList).indexOf(format);
        StringBuilder outputText = new StringBuilder();
        if (index >= 0 && index <= 4){
            switch (index) {
                case 0 -> outputText.append("No.,GTIN,Serial Count\n");
                case 1 -> outputText.append("GTIN,Serial Number\n");
                case 2 -> outputText.append("SGTIN,GTIN\n");
                case 3 -> outputText.append("SGTIN,GTIN,Serial Number\n");
            }
            for (int i = 0; i < list.size(); i++) {
                List<EpcTag> epcList = map.get(list.get(i));
                switch (index) {
                    case 0 -> {
                        // Summary row with position from 1, GTIN and tag count, e.g.
                        // "1","<gtin>","3" for a GTIN read on three tags. Every field is wrapped
                        // in double quotes.
                        outputText.append("\"").append(i + 1).append("\",");
                        outputText.append("\"").append(list.get(i)).append("\",");
                        outputText.append("\"").append(epcList.size()).append("\"\n");
                    }
                    case 1 -> {
                        for (EpcTag epc : epcList) {
                            outputText.append("\"").append(epc.getLookupKey()).append("\",");
                            outputText.append("\"").append(epc.getSerial()).append("\"\n");
                        }
                    }
                    case 2 -> {
                        for (EpcTag epc : epcList) {
                            outputText.append("\"").append(epc.getEpc()).append("\",");
                            outputText.append("\"").append(epc.getLookupKey()).append("\"\n");
                        }
                    }
                    case 3 -> {
                        for (EpcTag epc : epcList) {
                            outputText.append("\"").append(epc.getEpc()).append("\",");
                            outputText.append("\"").append(epc.getLookupKey()).append("\",");
                            outputText.append("\"").append(epc.getSerial()).append("\"\n");
                        }
                    }
                }
            }
        }
        else {
            MainActivity.showToast("can't save this format", Toast.LENGTH_LONG);
            return;
        }
        // Get File Name
        Date currentTime = Calendar.getInstance().getTime();
        // Timestamp to the second using the default locale, so two exports within the same second
        // produce the same file name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String fileName = "TagAccess" + dateFormat.format(currentTime) + ".csv";
        // Save Result
        appSettings.putString("saveData", outputText.toString());
        TagUtils.saveFile(mainActivity, fileName);
    }

    /**
     * 匯出 CSV
     * @param format format
     */
    private void exportFilteredCsv(String format){
        // Same export for the per-tag list, where each key maps to a single tag rather than to a
        // list.
        ArrayList<String> list = filteredAdapter.getFilteredGtins();
        HashMap<String, EpcTag> map = filteredAdapter.getFilteredItems();
        // Make CSV Format
        String[] formatList = getResources().getStringArray(R.array.gtin_save);
        int index = Arrays.asList(formatList).indexOf(format);
        StringBuilder outputText = new StringBuilder();
        if (index >= 0 && index <= 4) {
            switch (index) {
                case 0 -> outputText.append("No.,GTIN,Serial Count\n");
                case 1 -> outputText.append("GTIN,Serial Number\n");
                case 2 -> outputText.append("SGTIN,GTIN\n");
                case 3 -> outputText.append("SGTIN,GTIN,Serial Number\n");
                case 4 -> outputText.append("EPC,GTIN,Serial Number\n");
            }
            for (int i = 0; i < list.size(); i++) {
                EpcTag epc = map.get(list.get(i));
                switch (index) {
                    case 1 -> {
                        outputText.append("\"").append(epc.getLookupKey()).append("\",");
                        outputText.append("\"").append(epc.getSerial()).append("\"\n");
                    }
                    case 2 -> {
                        outputText.append("\"").append(epc.getEpc()).append("\",");
                        outputText.append("\"").append(epc.getLookupKey()).append("\"\n");
                    }
                    case 3 -> {
                        // The SGTIN column is built as a GS1 element string: application
                        // identifier (01) before the GTIN and (21) before the serial, giving
                        // (01)<gtin>(21)<serial>.
                        outputText.append("\"(01)").append(epc.getLookupKey()).append("(21)").append(epc.getSerial()).append("\",");
                        outputText.append("\"").append(epc.getLookupKey()).append("\",");
                        outputText.append("\"").append(epc.getSerial()).append("\"\n");
                    }
                    // Layout 4 is the one the save tab requests while the detail filter is on.
                    case 4 -> {
                        outputText.append("\"").append(epc.getEpc()).append("\",");
                        outputText.append("\"").append(epc.getLookupKey()).append("\",");
                        outputText.append("\"").append(epc.getSerial()).append("\"\n");
                    }
                }
            }
        }
        else {
            MainActivity.showToast("can't save this format", Toast.LENGTH_LONG);
            return;
        }
        // Get File Name
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String fileName = "TagAccess" + dateFormat.format(currentTime) + ".csv";
        // Save Result
        appSettings.putString("saveData", outputText.toString());
        TagUtils.saveFile(mainActivity, fileName);
    }
    private void setListVisibility(boolean filtered){
        // Grouped mode shows the GTIN and serial-count headers; detail mode shows the EPC, GTIN
        // and serial headers. Both adapters already hold every value, so swapping them on the same
        // RecyclerView needs no data transfer.
        binding.headerGtin.setVisibility(filtered?View.GONE:View.VISIBLE);
        binding.headerSerialCount.setVisibility(filtered?View.GONE:View.VISIBLE);
        binding.headerEpcDetail.setVisibility(filtered?View.VISIBLE:View.GONE);
        binding.headerGtinDetail.setVisibility(filtered?View.VISIBLE:View.GONE);
        binding.headerSerialDetail.setVisibility(filtered?View.VISIBLE:View.GONE);
        binding.gtinTagListView.setAdapter(filtered?filteredAdapter:inventoryAdapter);
    }
    /**
     * 設定 isRunning 狀態
     */
    private void setDoActionRunning(boolean enable) {
        // DoActionThread reads this flag every pass. True makes it start inventory when the reader
        // is stopped, and false makes it stop a running one. A worker is submitted only when none
        // is active, so a running worker simply picks up the new value. The call both records the
        // request and makes sure something acts on it.
        synchronized (runningLock) {
            running = enable;
            if (doActionFuture == null || doActionFuture.isDone()) {
                DoActionThread doAction = new DoActionThread(this);
                doActionFuture = actionExecutor.submit(doAction);
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private void updateElapsedStats(){
        // Called about every 100 ms from UpdateReadInfoThread. Example: 125,340 ms elapsed gives
        // 125 s, then 2 min with 5 s left over and tenths digit 3, shown as 2:05'3.
        if (startTimeMillis == 0) return;
        int elapsedMillis = (int)(System.currentTimeMillis() - startTimeMillis);
        int elapsedSec = elapsedMillis / 1000;
        int elapsedMin = elapsedSec / 60;
        int elapsedSecMod = elapsedSec % 60;
        int elapsedDec = (elapsedMillis % 1000) / 100;
        int tagCount = inventoryAdapter.getScannedCount();
        // Counts go out as text ids 4 (number of GTIN groups) and 5 (tags scanned); with no tags,
        // both show 0.
        if (tagCount == 0) {
            updateUiText(4, "0");
            updateUiText(5, "0");
        }
        else {
            updateUiText(4, String.valueOf(inventoryAdapter.getGroupCount()));
            updateUiText(5, String.valueOf(tagCount));
        }
        String text = String.format("%d:%02d'%d", elapsedMin, elapsedSecMod, elapsedDec);
        updateUiText(2, text);
    }

    //updateUI
    private void updateUiText(int id, String text){
        // The id picks the field in onReaderCreate's Text case: 1 profile name, 2 elapsed time, 4
        // GTIN count, 5 serial count.
        TagUtils.sendText(ScanMode.GtinInventory, id, text);
    }
    private void updateUiAction(int action){
        Logger.debug( "updateUIAction: " + action);
        // Id 3 with a state number, as handled in onReaderCreate's Icon case: 0 disabled and
        // closing, 1 ready with the play icon, 2 running with the stop icon.
        TagUtils.sendMessage(ScanMode.GtinInventory, 3, BundleEventType.Icon, action);
    }
    private void updateUiProfile(boolean isEnable){
        Logger.debug("updateUIProfile: " + isEnable);
        // Id 1 sets whether the profile label can be tapped; it is disabled while inventory runs.
        TagUtils.sendMessage(ScanMode.GtinInventory, 1, BundleEventType.Enable, isEnable);
    }

    /**
     * 取得 isRunning 狀態
     */
    public boolean isInventoryRunning() {
        // Read by DoActionThread on each pass; the lock pairs it with the write in
        // setDoActionRunning.
        synchronized (runningLock) {
            return running;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the saved GTIN list and filter state from ScanState, wires the listeners, and
        // builds both adapters from the same saved list. Either list can then be shown at once.
        Logger.info("onCreateView");
        binding = GtinInventoryBinding.inflate(inflater, container, false);
        mainActivity = (MainActivity) requireActivity();
        appSettings = new SettingsDialogs(mainActivity);
        controller = new ViewModelProvider(requireActivity()).get(ScanState.class);
        ArrayList<String> list = controller.getItems();
        //初始化 Inventory list adapter
        filterTypes = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.gtin_inventory_filter)));
        filterEnabled = controller.isEnabled();
        String type;
        String searchText;
        type = controller.getMatchField();
        searchText = controller.getFilter();
        binding.gtinInventoryAction.setOnClickListener(this);
        binding.txtGtinInventoryProfile.setOnClickListener(this);
        binding.bottomNav.setOnItemSelectedListener(this);
        binding.showDetail.setBackgroundResource(filterEnabled? R.drawable.style_inventory_blue_row: R.drawable.style_inventory_gary_row);
        binding.showDetail.setOnClickListener(this);
        binding.txtGtinFilterType.setText(type);
        binding.txtGtinFilterType.setEnabled(filterEnabled);
        binding.txtGtinFilterType.setOnClickListener(this);
        binding.gtinFilterString.setText(searchText);
        // Each edit is stored in ScanState and applied to the active adapter; the detail adapter
        // also receives the current field type. setText calls from code, such as the Reset case
        // and applyGtinFromDialog, pass through this watcher as well.
        binding.gtinFilterString.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                controller.setFilter(editable.toString());
                if (filterEnabled) {
                    filteredAdapter.setFilter(binding.txtGtinFilterType.getText().toString(), editable.toString());
                } else {
                    inventoryAdapter.setFilter(editable.toString());
                }
            }
        });
        // Both adapters start from the saved list and the saved search text, so a recreated view
        // shows the same filtered rows.
        filteredAdapter = new GtinDetailAdapter(this, filterTypes, type, searchText);
        filteredAdapter.setHasStableIds(true);
        if(list.size()>0){
            for (String item: list){
                filteredAdapter.addGtin(item);
            }
        }
        inventoryAdapter = new GtinListAdapter(this, searchText);
        inventoryAdapter.setHasStableIds(true);
        if(list.size()>0){
            for (String item: list){
                inventoryAdapter.addGtin(item);
            }
        }
        binding.gtinTagListView.setLayoutManager(new LinearLayoutManager(getContext()));
        ((SimpleItemAnimator) Objects.requireNonNull(binding.gtinTagListView.getItemAnimator())).setSupportsChangeAnimations(false);
        binding.gtinTagListView.getItemAnimator().setChangeDuration(0);
        binding.gtinTotalCount.setText(String.valueOf(inventoryAdapter.getGroupCount()));
        binding.serialTotalCount.setText(String.valueOf(inventoryAdapter.getScannedCount()));
        beeper = BeepManager.getInstance();
        //set Profile display
        refreshProfileName();
        //set List seen or hide
        setListVisibility(filterEnabled);
        // Executors left from an earlier view of this same instance are shut down before new ones
        // replace them. The key timer pool has two threads because each timeout task loops until
        // closing; with one thread, the second task would never start.
        startTimeMillis = 0;
        //Runnable
        if (updateReadInfoExecutor != null) {
            updateReadInfoExecutor.shutdown();
            actionExecutor.shutdown();
            keyTimerExecutor.shutdown();
        }
        updateReadInfoExecutor = Executors.newSingleThreadExecutor();
        actionExecutor = Executors.newSingleThreadExecutor();
        keyTimerExecutor = Executors.newFixedThreadPool(2);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        // shutdown rejects new tasks but does not interrupt running ones, which end through
        // stopRequested. The reader's tag display setting is then restored using READ_ONCE,
        // whereas onResume set that toggle off for this screen.
        actionExecutor.shutdown();
        updateReadInfoExecutor.shutdown();
        keyTimerExecutor.shutdown();
        beeper.resetPlaying();
        if (MainService.reader != null && MainService.reader.getReader() != null) {
            Toggle readOnce = appSettings.getBoolean(SettingKey.READ_ONCE) ? Toggle.On : Toggle.Off;
            DisplayTags displayTags = new DisplayTags(readOnce, OnOff.On);
            MainService.reader.getReader().setDisplayTags(displayTags);
        }
        super.onDestroy();
    }

    public boolean isClosing(){
        return stopRequested;
    }
    @Override
    public void onResume() {
        Logger.info("onResume");
        super.onResume();
        // Resets every thread and key flag and clears both futures. It also sets running to false,
        // which isInventoryRunning needs before it can be called.
        updateUiAction(0);
        //set current fragment
        MainActivity.currentFragment = this;
        //Runnable initial
        running = false;
        stopRequested = false;
        doActionFuture = null;
        readInfoFuture = null;
        TagUtils.sendExpandDeviceInfo(mainActivity, false);
        keyDownFuture = null;
        keyUpFuture = null;
        keyDownPending = false;
        keyUpPending = false;
        holdCounter = 0;

        if (MainService.reader != null) {
            // Reader setup for this mode is scheduled on every resume, and tag display is set with
            // its first toggle off while this screen is shown.
            MainService.reader.scheduleRfidTask(actionRunnable, ScanMode.GtinInventory);
            if(MainService.reader.getReader() != null) {
                DisplayTags displayTags = new DisplayTags(Toggle.Off, OnOff.On);
                MainService.reader.getReader().setDisplayTags(displayTags);
            }
        }
    }

    @Override
    public void onStatusChanged(int cancelCode) {
        Logger.debug("GTIN Inventory cancel: " + cancelCode);
        // Code 0 while isActionDone() is true returns the button to the ready state; other codes
        // are only logged.
        if (cancelCode == 0 && isActionDone()) {
            updateUiAction(1);
        }
    }

    @Override
    protected void stopReader() {
        // Acts only for a configured reader that is not already stopped. It clears the running
        // flag so DoActionThread sends stop, then polls every 50 ms until the reader reports Stop
        // or is no longer connected.
        if (MainService.reader != null && MainService.reader.getReader() != null && MainService.reader.getReader().getState() != TagOperation.Stop) {
            if (MainService.reader.getReader().getConfig() != null) {
                    setDoActionRunning(false);
                    isPlaying = false;
                    keyDownPending = false;
                    keyUpPending = false;
                    holdCounter = 0;

                    while (MainService.reader.getReader().getState() != TagOperation.Stop && MainService.reader.getReader().getConnectionState() == ConnectionState.Connected) {
                        ThreadUtil.pause(50);
                    }
            }
        }
        // Set only after the reader has stopped. DoActionThread leaves its loop once it sees this
        // flag, and could exit before sending stop if the flag were set earlier.
        stopRequested = true;
        // Waits, polling every 10 ms, for the stats thread to leave its loop; it exits on this
        // flag or when the reader leaves Inventory6c.
        if (readInfoFuture != null) {
            while (!readInfoFuture.isDone()) {
                Logger.error("Waiting update read info thread terminate");
                ThreadUtil.pause(10);
            }
        }
        // Remaining workers are interrupted with cancel(true); they also exit on stopRequested
        // within a few milliseconds.
        if (doActionFuture != null && !doActionFuture.isDone()) {
            doActionFuture.cancel(true);
            Logger.error("Cancel DoAction thread terminate");
        }
        if (keyDownFuture != null && !keyDownFuture.isDone()) {
            keyDownFuture.cancel(true);
            Logger.error("Cancel KeyDown thread terminate");
        }
        if (keyUpFuture != null && !keyUpFuture.isDone()) {
            keyUpFuture.cancel(true);
            Logger.error("Cancel KeyUp thread terminate");
        }
    }

    @Override
    public void onError(int selectedId) {
        Logger.debug("GTIN Inventory confirm: " + selectedId);
        // selectedId 1 shows the disabled state and schedules setup again if isActionDone() is
        // true. Any other value only logs.
        if (selectedId == 1) {
            updateUiAction(0);
            if (isActionDone() && MainService.reader != null) {
                MainService.reader.scheduleRfidTask(actionRunnable, ScanMode.GtinInventory);
            }
        }
    }

    @Override
    public void onText(int dialogId, String text) {
        Logger.debug(String.format(Locale.US, "GTIN Inventory confirm: %d, %s", dialogId, text));
        // Dialog ids: 0 is the profile choice from showProfileSelector, 2 exports grouped CSV in
        // the chosen format, and 3 is the search field type chosen from onClick.
        if(dialogId == 0){
            String profile;
            // The two built-in profile keys are shown by their localized names, but the raw key is
            // what gets saved.
            if (text.equals(ProfileAction.defaultProfile)){
                profile = mainActivity.getString(R.string.profile_default);
            }
            else if (text.equals(ProfileAction.defaultTagOperationProfile)){
                profile = mainActivity.getString(R.string.profile_default_tag_operation);
            }
            else {
                profile = text;
            }
            updateUiText(1, profile);
            ReaderModel module = ReaderModel.fromLabel(appSettings.getString(SettingKey.MODULE));
            // The choice is saved under the key for the configured reader model. Setup is then
            // scheduled again so the module runs with the new profile.
            switch (module){
                case HT730 -> appSettings.saveString(SettingKey.INVENTORY_PROFILE_GTIN_HT730, text);
                case RG760 -> appSettings.saveString(SettingKey.INVENTORY_PROFILE_RG760, text);
                case RG768 -> appSettings.saveString(SettingKey.INVENTORY_PROFILE_GTIN_RG768, text);
                default ->appSettings.saveString(SettingKey.INVENTORY_PROFILE_GTIN, text);
            }
            updateUiAction(0);
            if (isActionDone() && MainService.reader != null) {
                MainService.reader.scheduleRfidTask(actionRunnable, ScanMode.GtinInventory);
            }
        }
        else if (dialogId == 2){
            exportSimpleCsv(text);
        }
        else if (dialogId == 3){
            // The new field type is stored and applied only to the detail adapter, because the
            // grouped adapter filters on text alone.
            binding.txtGtinFilterType.setText(text);
            controller.setMatchField(text);
            if (filterEnabled) {
                filteredAdapter.setFilter(text, binding.gtinFilterString.getText().toString());
            } else {
                inventoryAdapter.setFilter(binding.gtinFilterString.getText().toString());
            }
        }
    }

    /**
     * is reader cmd result
     */
    @Override
    protected void onReaderResult(boolean isReaderReady) {
      // On success, shows the ready button and enables the profile label. On failure, shows the
      // disabled state and requests dialog 1, the profile-failure prompt with retry and cancel.
      if(isReaderReady){
          updateUiAction(1);
          updateUiProfile(true);
      }
      else {
          updateUiAction(0);
          TagUtils.showDialog(ScanMode.GtinInventory, 1);
      }
    }
    @Override
    public void onReaderData(ResultCode resultCode, TagOperation action, String readerType, String tagData, Object values) {
        // do nothing
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Always returns false, so the bottom navigation never marks an item as selected and both
        // items act as plain buttons.
        switch (item.getItemId()) {
            case R.id.tab_clear -> clearInventory();
            case R.id.tab_save -> { //save as CSV
                // Saving is skipped when no GTIN group exists. The format is not asked for: entry
                // 4 of gtin_save is used for the detail view, and entry 0, one summary row per
                // GTIN, for the grouped view.
                if (inventoryAdapter.getGroupCount() == 0) {
                    return false;
                }
                String[] menuList = getResources().getStringArray(R.array.gtin_save);
                if (filterEnabled){
                    exportFilteredCsv(menuList[4]);
                }
                else {
                    exportSimpleCsv(menuList[0]);
                }
            }
        }
        return false;
    }

    @Override //on Inventory start and stop
    public void onReaderCommand(ResultCode resultCode, TagOperation type, Object result) {
        // Inventory6c with NoError confirms a start: it starts the clock, switches the UI to
        // running, and disables the profile label and the bottom navigation group. A failed start
        // toasts the reader's result if there is one, and otherwise only logs.
        Logger.info("onReaderActionChanged: " + resultCode.toString() + ", " + type.toString());
        if (type == TagOperation.Inventory6c) {
            if (resultCode.equals(ResultCode.NoError)) {
                startTimeMillis = System.currentTimeMillis();
                updateUiAction(2);
                updateUiProfile(false);
                mainActivity.runOnUiThread(() -> binding.bottomNav.getMenu().setGroupEnabled(0, false));
            }
            else {
                String msg;
                if (result != null) {
                    MainActivity.showToast(result.toString(), Toast.LENGTH_LONG);
                    msg = "onReaderActionChanged Inventory6c error: Params-" + result.toString();
                } else {
                    msg = "onReaderActionChanged Inventory6c error: ResultCode-" + resultCode.toString();
                }
                Logger.error(msg);
            }
        }
        else if (type == TagOperation.Stop) {
            // Locks on the adapter while reading its counts, as the periodic log in
            // UpdateReadInfoThread also does.
            synchronized (inventoryAdapter) {
                Logger.info(String.format(Locale.US, "Inventory get %d total tags, %d unique tags in %s", inventoryAdapter.getScannedCount(), inventoryAdapter.getItemCount(), binding.gtinInventoryActionTime.getText().toString()));
            }
            // After a stop, the button returns to ready and navigation is enabled again, except
            // item 1.
            updateUiAction(1);
            updateUiProfile(true);
            mainActivity.runOnUiThread(() -> {
                binding.bottomNav.getMenu().setGroupEnabled(0, true);
                binding.bottomNav.getMenu().getItem(1).setEnabled(false); //save as unable
            });
        }
    }

    /**
     *  get trigger pressed event
     */
    @Override
    public void onReaderEvent(KeyType keyType, KeyState keyState, Object result) {
        Logger.info("onReaderKeyChanged: " + keyType + ", " + keyState);
        // Keys are ignored while isActionDone() is false and while the screen is closing.
        if (!isActionDone()) {
            Logger.debug("Wait setup RFID module finished");
            return;
        }

        if (isClosing()) {
            return;
        }

        // While isRunning() is true, the trigger works as hold-to-scan: key down sets running and
        // key up clears it at once, without the delay the on-screen button goes through.
        if (isRunning()) { //trigger click
            Logger.debug("onReaderKeyChanged ready to do action: " + keyType.toString() + ", " + keyState.toString());
            if (keyType.equals(KeyType.Trigger)) {
                setDoActionRunning(keyState.equals(KeyState.KeyDown));
            }
        }
        else {
            // Otherwise, a trigger press schedules module setup again instead of scanning.
            if (keyType.equals(KeyType.Trigger) && keyState.equals(KeyState.KeyDown)) {
                Logger.debug("RFID module does not ready for profile setting, going to setup!");
                if (MainService.reader != null) {
                    MainService.reader.scheduleRfidTask(actionRunnable, ScanMode.GtinInventory);
                }
            }
        }
    }

    @Override
    public void onReaderValue(String barcode, Object result) {
        // Empty values are dropped, and the value is added to both adapters on the UI thread. A
        // beep sounds only when the beeper setting is on and beepPending is set, and the flag is
        // cleared after each beep.
        if (NumericStrings.isNullOrEmpty(barcode)) return;
        mainActivity.runOnUiThread(()-> applySearchFilter(barcode));
        if (appSettings.getBoolean(SettingKey.INVENTORY_BEEPER)) {
            if (beepPending){
                beeper.setEnabled(true);
                beeper.beep();
                beepPending = false; //beeper end
            }
        }
    }

    /**
     * get and deal reader state
     */
    @Override
    public void onReaderResponse(AbstractReader reader, ConnectionState state, Object description) {
        // A disconnect shows the disabled state, which also sets stopRequested and ends the worker
        // loops. A reconnect schedules setup again and reapplies this screen's tag display
        // setting.
        Logger.info("onReaderStateChanged: " + state);
        switch (state){
            case Disconnected -> {
                readerRunning=false;
                refreshProfileName();
                updateUiAction(0);
                updateUiProfile(true);
            }
            case Connected -> {
                if (MainService.reader != null) {
                    MainService.reader.scheduleRfidTask(actionRunnable, ScanMode.GtinInventory);
                    if(MainService.reader.getReader() != null) {
                        DisplayTags displayTags = new DisplayTags(Toggle.Off, OnOff.On);
                        MainService.reader.getReader().setDisplayTags(displayTags);
                    }
                }
                refreshProfileName();
            }
        }
    }

    private void applySearchFilter(String barcode){
        // Adds the value to both adapters; the grouped adapter's result is assigned last and is
        // what beepPending keeps.
        beepPending = filteredAdapter.addGtin(barcode);
        beepPending = inventoryAdapter.addGtin(barcode);
    }

    @Override
    public void onReaderCreate(Bundle bundle) {
        // Applies UI messages carried in a bundle, dispatched first on type and then on id; ids
        // not listed are ignored. The ids match those sent by updateUiText, updateUiAction,
        // updateUiProfile and sendResetAction.
        BundleEventType type = BundleEventType.fromValue(bundle.getInt("type"));
        switch (type){
            case Enable -> {
                boolean isEnable = bundle.getBoolean("enable");
                int id = bundle.getInt("id");
                if (id == 1){
                    binding.txtGtinInventoryProfile.setEnabled(isEnable);
                }
            }
            case Text -> {
                String text = bundle.getString("text");
                int id = bundle.getInt("id");
                if (id == 1){
                    binding.txtGtinInventoryProfile.setText(text);
                }
                else if(id == 4){
                    binding.gtinTotalCount.setText(text);
                }
                else if(id == 5){
                    binding.serialTotalCount.setText(text);
                }
                else if(id == 2){
                    binding.gtinInventoryActionTime.setText(text);
                }
            }
            case Icon -> {
                int id = bundle.getInt("id");
                if (id == 3) {
                    int state = bundle.getInt("number");
                    switch (state) {
                        // State 1, ready: clears stopRequested so the loops may run again, shows
                        // the green play button, resets key state, and starts each timeout task
                        // whose future is null or done.
                        case 1 -> {
                            stopRequested = false;
                            binding.gtinInventoryAction.setEnabled(true);
                            binding.layoutGtinInventoryAction.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_round_btn_green));
                            binding.gtinInventoryAction.setImageResource(R.drawable.ic_play);
                            binding.bottomNav.getMenu().setGroupEnabled(0,true);
                            binding.bottomNav.getMenu().getItem(1).setEnabled(false);
                            isPlaying = false;
                            keyDownPending = false;
                            keyUpPending = false;
                            holdCounter = 0;
                            //key start timeout handler
                            if (keyDownFuture == null || keyDownFuture.isDone()) {
                                StartTimeoutTask startTimeout = new StartTimeoutTask();
                                keyDownFuture = keyTimerExecutor.submit(startTimeout);
                            }
                            //key stop timeout handler
                            if (keyUpFuture == null || keyUpFuture.isDone()) {
                                StopTimeoutTask stopTimeout = new StopTimeoutTask();
                                keyUpFuture = keyTimerExecutor.submit(stopTimeout);
                            }
                            //enable search
                            binding.gtinFilterString.setEnabled(true);
                            binding.showDetail.setEnabled(true);
                            if (filterEnabled){
                                binding.txtGtinFilterType.setEnabled(true);
                            }
                            else {
                                binding.txtGtinFilterType.setEnabled(false);
                            }
                        }
                        // State 0: sets stopRequested, which ends DoActionThread,
                        // UpdateReadInfoThread and both timeout tasks, and greys out and disables
                        // the action button.
                        case 0 -> {
                            stopRequested = true;
                            binding.gtinInventoryAction.setEnabled(false);
                            binding.layoutGtinInventoryAction.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_round_btn_gray));
                            binding.gtinInventoryAction.setImageResource(R.drawable.ic_play);
                            binding.bottomNav.getMenu().setGroupEnabled(0,true);
                            binding.bottomNav.getMenu().getItem(1).setEnabled(false);
                            isPlaying = false;
                            keyDownPending = false;
                            keyUpPending = false;
                            holdCounter = 0;
                            //enable search
                            binding.gtinFilterString.setEnabled(true);
                            binding.showDetail.setEnabled(true);
                            if (filterEnabled){
                                binding.txtGtinFilterType.setEnabled(true);
                            }
                            else {
                                binding.txtGtinFilterType.setEnabled(false);
                            }
                        }
                        // State 2, running: shows the red stop button and disables search text,
                        // the detail switch and the field selector until state 1 or 0 enables them
                        // again.
                        case 2 -> {
                            binding.gtinInventoryAction.setEnabled(true);
                            binding.layoutGtinInventoryAction.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_round_btn_red));
                            binding.gtinInventoryAction.setImageResource(R.drawable.ic_stop);
                            //disable search
                            binding.gtinFilterString.setEnabled(false);
                            binding.showDetail.setEnabled(false);
                            binding.txtGtinFilterType.setEnabled(false);
                        }
                    }
                }
            }
            case Dialog -> {
                int id = bundle.getInt("id");
                // Profile-failure prompt with retry and cancel, shown with this fragment as its
                // listener and dialog id 1.
                if (id == 1) {
                    String dialog_title = mainActivity.getString(R.string.text_dlg_profile_fail);
                    String dialog_message = mainActivity.getString(R.string.text_set_profile_fail) + binding.txtGtinInventoryProfile.getText().toString();
                    String positive = mainActivity.getString(R.string.dialog_retry);
                    String negative = mainActivity.getString(R.string.dialog_cancel);
                    DialogHelper.showConfirmDialog(mainActivity, dialog_title, dialog_message, positive, negative, 1, this);
                }
            }
            case Reset -> {
                int id = bundle.getInt("id");
                // Clearing the search text runs the text watcher, so the filter stored in
                // ScanState is cleared too; the field label is set back to GTIN.
                if (id == 6){
                    inventoryAdapter.clear();
                    filteredAdapter.clear();
                    binding.gtinFilterString.setText("");
                    binding.txtGtinFilterType.setText("GTIN");
                }
            }
        }
    }

    @Override
    protected void releaseReader() {
        // Saves the scanned GTINs of the list being shown to ScanState; onCreateView reads them
        // back to refill both adapters.
        ArrayList<String> list;
        //gtin save
        if (filterEnabled){
            list = filteredAdapter.getScannedGtins();
        }
        else {
            list = inventoryAdapter.getScannedGtins();
        }
        controller.setItems(list);
    }
    /**
     * Loads the GTIN inventory profile and applies it to the RFID module; returns false when the
     * service has no reader.
     */
    @Override
    protected boolean tryStartAction() {
        //load profile setting
        ReaderProfile profile = TagUtils.getProfile(appSettings, ProfileType.InventoryGtin);
        //setup RFID module start
        if (MainService.reader != null)
            return MainService.reader.setRfidModule(profile, true);
        else
            return false;
    }

    /** Show gtin detail */
    @Override
    public boolean onLongClick(View view) {
        // Acts only when a reader object exists. The row's view tag must be a GtinListViewHolder;
        // any exception, such as a different tag type, is logged, and the click is still consumed.
        Logger.info("=====onLongClick=====");
        if(MainService.reader!=null && MainService.reader.getReader() != null) {
            try {
                //get Gtin information
                GtinListAdapter.GtinListViewHolder holder = (GtinListAdapter.GtinListViewHolder)view.getTag();
                String gtin = holder.gtin.getText().toString();
                //inflate custom dialog layout
                View dialogView = mainActivity.getLayoutInflater().inflate(R.layout.dialog_gtin_info, null);
                GtinDetailBinding dialogBinder = GtinDetailBinding.bind(dialogView);
                dialogBinder.textGtin.setText(gtin);
                //show alert dialog
                AlertDialog dlg = new AlertDialog.Builder(mainActivity)
                        .setTitle(R.string.text_gtin_info)
                        .setView(dialogView)
                        .show();
                // Tapping the dialog's detail row switches to the detail list filtered on this
                // GTIN.
                dialogBinder.layoutShowDetail.setOnClickListener(v -> applyGtinFromDialog(gtin, dlg, v));
            }
            catch (Exception e){
                Logger.error(e.getMessage());
            }
        }
        return true; //consume the long click
    }
    private void applyGtinFromDialog(String gtin, AlertDialog dlg, View v){
        // filterEnabled is set before the text, so the text watcher sends the new text to the
        // detail adapter. The explicit setFilter then fixes the field to GTIN, and the same
        // choices are stored in ScanState.
        filterEnabled = true;
        binding.gtinFilterString.setText(gtin);
        filteredAdapter.setFilter("GTIN", gtin);
        binding.showDetail.setBackgroundResource(R.drawable.style_inventory_blue_row);
        binding.txtGtinFilterType.setEnabled(filterEnabled);
        setListVisibility(filterEnabled);
        controller.setEnabled(filterEnabled);
        controller.setFilter(gtin);
        controller.setMatchField("GTIN");
        dlg.dismiss();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.gtin_inventory_action -> { //click trigger
                // The button only flips isPlaying and marks a pending request, and a timeout task
                // acts after its delay. Presses are ignored unless a reader exists and isRunning()
                // is true.
                if (MainService.reader != null && MainService.reader.getReader() != null && isRunning()) {
                    isPlaying = !isPlaying;
                    if (isPlaying) {
                        keyUpPending = false;
                        keyDownPending = true;
                    } else {
                        keyDownPending = false;
                        keyUpPending = true;
                    }
                    // Resetting the count means a second press restarts the delay, now for the
                    // opposite request.
                    holdCounter = 0;
                }
            }
            case R.id.txt_gtin_inventory_profile -> showProfileSelector();
            case R.id.show_detail -> {
                // Turning detail off resets the field type to entry 2 of filterTypes and reapplies
                // the text to the grouped list. Turning it on applies both type and text to the
                // detail list. Either way the choice is stored and the lists are swapped.
                if(filterEnabled){
                    filterEnabled = false;
                    binding.showDetail.setBackgroundResource(R.drawable.style_inventory_gary_row);
                    binding.txtGtinFilterType.setText(filterTypes.get(2));
                    binding.txtGtinFilterType.setEnabled(filterEnabled);
                    controller.setMatchField(filterTypes.get(2));
                    inventoryAdapter.setFilter(binding.gtinFilterString.getText().toString());
                }
                else {
                    filterEnabled = true;
                    binding.showDetail.setBackgroundResource(R.drawable.style_inventory_blue_row);
                    binding.txtGtinFilterType.setEnabled(filterEnabled);
                    filteredAdapter.setFilter(binding.txtGtinFilterType.getText().toString(), binding.gtinFilterString.getText().toString());
                }
                controller.setEnabled(filterEnabled);
                setListVisibility(filterEnabled);
            }
            case R.id.txt_gtin_filter_type -> {
                // Opens choice dialog id 3; the chosen field comes back through onText.
                DialogHelper.showChoiceDialog(mainActivity, mainActivity.getString(R.string.text_search_type), filterTypes.toArray(new String[0]), binding.txtGtinFilterType.getText().toString(), 3, this);
            }
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebinds every row of both adapters after a configuration change.
        inventoryAdapter.notifyDataSetChanged();
        filteredAdapter.notifyDataSetChanged();
    }

    /**
     * Long-lived worker that keeps the reader in the state the running flag asks for, across any
     * number of start and stop cycles. It ends when the reader or its config is missing, after
     * more than three failed commands in a row, or when isClosing is true.
     */
    public class DoActionThread implements Runnable {
        GtinInventoryFragment fragment;
        public DoActionThread(GtinInventoryFragment f) {
            fragment = f;
        }

        @Override
        public void run() {
            int retryCount = 0;
            while (true) {
                ThreadUtil.pause(10);
                // True here means the running flag is set, so inventory is wanted.
                boolean isStop = fragment.isInventoryRunning();
                if (MainService.reader != null && MainService.reader.getReader() != null) {
                    if (MainService.reader.getReader().getConfig() != null) {
                        TagOperation state = MainService.reader.getReader().getState();
                        if (isStop) {
                            //inventory start
                            if (state == TagOperation.Stop) {
                                clearInventory();
                                ResultCode resultCode = MainService.reader.getReader().getConfig().startInventory();
                                Logger.debug("DoActionThread inventory: " + resultCode.toString());
                                if (resultCode != ResultCode.NoError) {
                                    retryCount++;
                                } else {
                                    //run update read info thread
                                    if (readInfoFuture == null || readInfoFuture.isDone()) {
                                        UpdateReadInfoThread updateReadInfoThread = new UpdateReadInfoThread(fragment);
                                        readInfoFuture = updateReadInfoExecutor.submit(updateReadInfoThread);
                                    }
                                    retryCount = 0;
                                }
                                ThreadUtil.pause(100);
                            }
                        } else {
                            //inventory stop
                            if (state != TagOperation.Stop) {
                                //dont work when state = Stop
                                ResultCode resultCode = MainService.reader.getReader().getConfig().stop();
                                // The beeper is reset whether or not stop succeeded. The button's
                                // key state is cleared afterwards so a pending timeout cannot
                                // start inventory again.
                                Logger.debug("DoActionThread stop: " + resultCode.toString());
                                beeper.resetPlaying();
                                if (resultCode != ResultCode.NoError) {
                                    retryCount++;
                                } else {
                                    retryCount = 0;
                                }
                                ThreadUtil.pause(100);
                                isPlaying = false;
                                keyDownPending = false;
                                keyUpPending = false;
                                holdCounter = 0;
                            }
                        }
                    }
                    else {
                        Logger.error("UHF is not ready");
                        break;
                    }
                } else {
                    Logger.error("Reader is not ready");
                    break;
                }
                // Each failure adds one and each success resets the count, so four failures in a
                // row show a toast, disconnect the reader and end the worker.
                if (retryCount > 3) {
                    Logger.error("Reader abnormal, disconnect and try to reconnect...");
                    MainActivity.showToast(mainActivity.getString(R.string.device_abnormal), Toast.LENGTH_LONG);
                    MainService.reader.getReader().disconnect();
                    break;
                }
                // Checked after the command, so a stop already picked up on this pass is sent
                // before the loop exits.
                if(fragment.isClosing()) break;
            }
            Logger.debug("DoActionThread finished");
        }
    }

    /**
     * readCount adds 100 per 100 ms pass, so it roughly tracks elapsed milliseconds. The extra log
     * fires when it is a multiple of 5000 (at 0, 5000, 10000 and so on), and readCount/1000 gives
     * the seconds logged.
     */
    public class UpdateReadInfoThread implements Runnable{
        GtinInventoryFragment fragment;
        public UpdateReadInfoThread(GtinInventoryFragment f){
            fragment = f;
        }
        @Override
        public void run() {
            try {
                if (MainService.reader != null && MainService.reader.getReader() != null) {
                    int readCount = 0;
                    // The loop runs only while the reader reports Inventory6c; if that state has
                    // not been reached when this starts, no update happens.
                    while (MainService.reader.getReader().getState() == TagOperation.Inventory6c){
                        if(fragment.isClosing()) break;
                        fragment.updateElapsedStats();
                        ThreadUtil.pause(100);
                        if (readCount % 5000 == 0) {
                            // extra log
                            synchronized (inventoryAdapter) {
                                Logger.debug(String.format(Locale.US, "GTIN Inventory %d sec, get %d total tags, %d unique tags", readCount/1000, inventoryAdapter.getScannedCount(), inventoryAdapter.getItemCount()));
                            }
                        }
                        readCount += 100;
                    }
                }
            }
            catch (Exception e){
                // An exception ends the thread after logging; the next successful start submits a
                // new one, since this future is then done.
                Logger.error(e.getMessage());
            }
        }
    }
    /**
     * Turns a play press into a start after a delay. While keyDownPending and isPlaying hold,
     * holdCounter rises once per 1 ms pass. The post-increment compares the old value, so the
     * start fires on the 202nd pass, when the old value is 201, roughly 200 ms or more after the
     * last press.
     */
    class StartTimeoutTask implements Runnable {
        @Override
        public void run() {
            // Loops until isClosing even when idle, which is why keyTimerExecutor needs one thread
            // per task.
            while (!isClosing()) {
                if (keyDownPending && isPlaying) {
                    if (holdCounter++ > 200) {
                        // setDoActionRunning(true) also submits a DoActionThread if none is
                        // active.
                        setDoActionRunning(true);
                        holdCounter = 0;
                        keyDownPending = false;
                    }
                }
                ThreadUtil.pause(1);
            }
        }
    }
    /**
     * Same scheme for a stop press with a higher threshold: it fires on the pass whose old value
     * is 301, roughly 300 ms or more after the last press, and only while keyUpPending is set and
     * isPlaying is false.
     */
    class StopTimeoutTask implements Runnable {
        @Override
        public void run() {
            while (!isClosing()) {
                if (keyUpPending && !isPlaying) {
                    if (holdCounter++ > 300) {
                        setDoActionRunning(false);
                        holdCounter = 0;
                        keyUpPending = false;
                    }
                }
                ThreadUtil.pause(1);
            }
        }
    }
}
