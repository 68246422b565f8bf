/*
 * Runs RFID inventory in a DataWedge scan mode and lists each read tag as a text entry, newest
 * first. Trigger key events and the scan button set a shared trigger flag. A single polling worker
 * turns that flag into start and stop commands on the reader held by MainService; the button path
 * first goes through two debouncing loops. Tag values arrive in onReaderValue, are recorded with
 * their RSSI in a shared map, and are sent back as Text bundles to onReaderCreate, which throttles
 * repeats and builds the entry. Status icon changes also travel as bundles and drive the button
 * state, the stopped flag and the start of the debouncing loops.
 */
package com.drametix.tagaccess.ui.function;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.reader.base.AbstractReader;
import app.reader.setting.OnOff;
import app.reader.setting.ResultCode;
import app.reader.setting.TagOperation;
import app.reader.setting.Toggle;
import app.reader.types.KeyState;
import app.reader.types.KeyType;
import app.reader.model2.TagReading;
import app.bluetooth.state.ConnectionState;
import rfid.reader.service.ThreadUtil;
import app.bluetooth.support.NumericStrings;
import app.rfid.EpcTag;

import com.google.android.material.navigation.NavigationBarView;

import com.drametix.lib.reader.params.DisplayTags;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.bluetooth.OutputRecord;
import com.drametix.tagaccess.bluetooth.TagTemplate;
import com.drametix.tagaccess.binding.DataWedgeBinding;
import com.drametix.tagaccess.config2.BundleEventType;
import com.drametix.tagaccess.config2.ReaderModel;
import com.drametix.tagaccess.config2.ScanMode;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.service.MainService;
import com.drametix.tagaccess.ui.setting.profile.ProfileType;
import com.drametix.tagaccess.util.DialogHelper;
import com.drametix.tagaccess.util.ReaderActionFragment;
import com.drametix.tagaccess.util.ReaderProfile;
import com.drametix.tagaccess.util.SettingsDialogs;
import com.drametix.tagaccess.util.TagUtils;
import com.drametix.tagaccess.util.callback.StatusListener;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Receives its own scan button clicks, bottom navigation selections and status changes; reader
 * callbacks arrive through the overridden methods of ReaderActionFragment.
 */
public class DataWedgeFragment extends ReaderActionFragment implements View.OnClickListener, NavigationBarView.OnItemSelectedListener, StatusListener {
    /**
     * Last known RSSI and last display time of one tag value; the timestamp stays 0 until
     * onReaderCreate first shows the tag, so that first display is never throttled.
     */
    private static class TagRecord {
        public float rssi;
        public long timestamp;

        public TagRecord(float rssi, long timestamp) {
            this.rssi = rssi;
            this.timestamp = timestamp;
        }

        public void setRssi(float rssi) {
            this.rssi = rssi;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }

    /**
     * Polling worker that drives the reader from the trigger flag. About every 10 ms it starts an
     * inventory when the flag is set and the reader is stopped, and stops it when the flag is
     * clear and the reader is running. It ends when the fragment is stopped, when the reader or
     * its config is missing, or after more than three failed commands in a row.
     */
    public class DoActionThread implements Runnable {
        DataWedgeFragment fragment;
        public DoActionThread(DataWedgeFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            ResultCode result = ResultCode.NoError;
            int errCount = 0;
            boolean isKeyDown = false;

            for (;;) {
                // One live worker is enough, because startDoAction only updates the flag while
                // this loop is polling.
                ThreadUtil.pause(10);
                isKeyDown = fragment.isTriggerPressed();
                // A missing reader or config ends the worker instead of waiting for one to appear.
                if (MainService.reader != null && MainService.reader.getReader() != null) {
                    if (MainService.reader.getReader().getConfig() != null) {
                        if (isKeyDown) {
                            if (MainService.reader.getReader().getState() == TagOperation.Stop) {
                                // Each new inventory run clears the read-once latch so
                                // onReaderValue accepts a tag again.
                                readOnceDone = false;
                                result = MainService.reader.getReader().getConfig().startInventory();
                                org.tinylog.Logger.debug("DoActionThread inventory: " + result.toString());
                                // errCount counts consecutive failed commands; any success resets
                                // it to zero.
                                if (result != ResultCode.NoError){
                                    errCount++;
                                } else {
                                    errCount = 0;
                                }
                                // Waits before the next poll of getState, giving the reader time
                                // to leave the state just read.
                                ThreadUtil.pause(100);
                            }
                        } else {
                            if (MainService.reader.getReader().getState() != TagOperation.Stop) {
                                result = MainService.reader.getReader().getConfig().stop();
                                org.tinylog.Logger.debug("DoActionThread stop: " + result.toString());
                                if (result != ResultCode.NoError) {
                                    errCount++;
                                } else {
                                    errCount = 0;
                                }
                                ThreadUtil.pause(100);
                                // After a stop, the toggle and debouncing state are reset so the
                                // next button click starts from idle.
                                inventoryActive = false;
                                keyDownPending = false;
                                keyUpPending = false;
                                idleCounter = 0;
                            }
                        }

                        // Four failures with no success between them push errCount to 4, so the
                        // reader is disconnected and the worker ends.
                        if (errCount > 3) {
                            org.tinylog.Logger.error("Reader abnormal, disconnect and try to reconnect...");
                            MainActivity.showToast(activity.getString(R.string.device_abnormal), Toast.LENGTH_LONG);
                            MainService.reader.getReader().disconnect();
                            break;
                        }

                        // Checked after the command pass, so when stopReader clears the trigger
                        // and waits, the worker can still send the stop before it exits.
                        if (fragment.isStopped()) {
                            break;
                        }
                    } else {
                        org.tinylog.Logger.error("UHF is not ready");
                        break;
                    }
                } else {
                    org.tinylog.Logger.error("Reader is not ready");
                    break;
                }
            }

            org.tinylog.Logger.debug("DoActionThread finished");
        }
    }

    /**
     * Debounce loop for the button's start request. While keyDownPending and inventoryActive both
     * hold, it counts 1 ms passes in the shared idleCounter. With the counter reset to 0 by
     * onClick, the test first passes on the 202nd pass, so the start fires no sooner than about
     * 200 ms after the click. A second click in that time flips inventoryActive back, and counting
     * stops.
     */
    class KeyDownThread implements Runnable {
        @Override
        public void run() {
            while (!isStopped()) {
                if (keyDownPending && inventoryActive) {
                    // Debouncing
                    if (idleCounter++ > 200) {
                        startDoAction(true);
                        idleCounter = 0;
                        keyDownPending = false;
                    }
                }
                ThreadUtil.pause(1);
            }
        }
    }

    /**
     * Debounce loop for the button's stop request; it waits longer than the start side. The test
     * first passes on the 302nd pass, about 300 ms or more after the click. It shares idleCounter
     * with KeyDownThread, but only one of the two conditions can hold, because they need opposite
     * values of inventoryActive.
     */
    class KeyUpThread implements Runnable {
        @Override
        public void run() {
            while (!isStopped()) {
                if (keyUpPending && !inventoryActive) {
                    // Debouncing
                    if (idleCounter++ > 300) {
                        startDoAction(false);
                        idleCounter = 0;
                        keyUpPending = false;
                    }
                }
                ThreadUtil.pause(1);
            }
        }
    }

    private DataWedgeBinding binding;
    private MainActivity activity;
    /**
     * Status icon indexes passed to setStatusIcon and matched in onReaderCreate; ICON_OFF_ALT and
     * ICON_GRAY have the same value as ICON_OFF, so they take the off branch there.
     */
    private final int ICON_ON = 1;
    private final int ICON_OFF = 0;
    private final int ICON_OFF_ALT = 0;
    private final int ICON_GRAY = 0;
    private final int ICON_GREEN = 1;
    private final int ICON_RED = 2;
    private SettingsDialogs settings;
    /**
     * Set by the first tag of a read-once run; while it is set, onReaderValue drops every value
     * until DoActionThread starts a new inventory.
     */
    private boolean readOnceDone;
    /**
     * Future of the current DoActionThread; startDoAction submits a new worker only when this is
     * null or done.
     */
    Future<?> doActionFuture = null;
    /**
     * Set when the reader is stopped or the status turns off; DoActionThread and both debouncing
     * loops check it to exit.
     */
    volatile boolean stopped = false;
    /**
     * Trigger state read by DoActionThread on each poll, guarded by triggerLock and set to false
     * in onResume.
     */
    volatile Boolean triggerPressed;
    private final Object triggerLock = new Object();

    /**
     * Button-driven inventory state toggled by onClick; it decides which debouncing loop may
     * count.
     */
    private volatile boolean inventoryActive = false;
    /**
     * Counter shared by both debouncing loops; reset to 0 on every click, stop and status change.
     */
    private volatile int idleCounter = 0;
    private final int IDLE_LIMIT = 100;
    /**
     * Stop and start requests from the button, consumed and cleared by KeyUpThread and
     * KeyDownThread.
     */
    private volatile boolean keyUpPending = false;
    private volatile boolean keyDownPending = false;

    /**
     * Single-thread executor for DoActionThread, so at most one polling worker runs at a time.
     */
    private ExecutorService actionExecutor;
    /**
     * Two threads, so both debouncing loops, which run until stopped is set, can run at the same
     * time.
     */
    private ExecutorService keyPressExecutor;
    private Future<?> keyDownFuture = null;
    private Future<?> keyUpFuture = null;
    private Thread keyDownThread = null;
    private Thread keyUpThread = null;

    /**
     * Maps a tag value to its last RSSI and display time. onReaderValue fills it, appendTagView
     * and onReaderCreate read it, and it is cleared each time the reader reports Stop.
     */
    private ConcurrentHashMap<String, TagRecord> tagRecords = new ConcurrentHashMap<String, TagRecord>();

    /**
     * Builds the text entry for one tag value and inserts it at the top of the list. The value
     * must already have a record in tagRecords; without one, nothing is added.
     */
    private void appendTagView(String data) {
        String formattedData = "";
        // Gets total Tag count.
        int count = binding.layoutData.getChildCount()+1;

        // The list is capped at 100 entries: with 100 already shown, count becomes 101, so the
        // list is cleared and this entry is numbered 1.
        if (count > 100) {
            org.tinylog.Logger.info("DataWedge data is more than 100, clear table");
            clearTagViews();
            count = 1;
        }
        TagRecord record = tagRecords.get(data);
        EpcTag tag = new EpcTag(data);

        // Returns before building an entry when the value has no record, for instance after a Stop
        // cleared tagRecords; the cap above may already have cleared the list.
        if (record == null) {
            return;
        }

        // Shows the display time stored by onReaderCreate just before this call.
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(record.timestamp);
        String resultText = "#"+ count + ": " + timeStamp + "\n";
        OutputRecord formatter = new OutputRecord(this.activity, record.timestamp, record.rssi, tag.getLookupKey(),tag.getSerial());

        try {
            // SGTIN output takes precedence over the ASCII option; a tag with an empty lookup key
            // gets the not-SGTIN message instead of its data.
            if (settings.getBoolean(SettingKey.OUTPUT_SGTIN_ENCODING)) {
                if (tag.getLookupKey().equals("")) {
                    formattedData = activity.getString(R.string.text_gtin_scan_tag_not_sgtin);
                } else {
                    // Replaces the raw value with the configured DataWedge template applied to the
                    // tag.
                    data = new TagTemplate(this.activity, settings.getString(SettingKey.SGTIN_DATA_WEDGE)).applyTemplate(tag); // SGTIN type

                    formattedData = formatter.format(data, 256);
                }
            } else {
                if (settings.getBoolean(SettingKey.OUTPUT_ENCODING)) { // Convert HEX string format to ASCII string format
                    data = TagUtils.hexToString(data);
                }
                formattedData = formatter.format(data, 256);
            }
            resultText += String.format(Locale.getDefault(), "Data: %s\n\n", formattedData);
        } catch (Exception err) {
            org.tinylog.Logger.error(err.getMessage());
        }

        if (settings.getBoolean(SettingKey.ENABLE_INTENT_TYPE)) {
            // The type label follows the same precedence as the data branches above.
            String type = settings.getBoolean(SettingKey.OUTPUT_SGTIN_ENCODING) ? "SGTIN" : settings.getBoolean(SettingKey.OUTPUT_ENCODING) ? "ASCII" : "EPC";
            resultText += "Type: " + type + "\n";
        }
        if (settings.getBoolean(SettingKey.ENABLE_INTENT_LENGTH)) {
            // Length counts the characters of the formatted data, not its bytes.
            resultText += String.format(Locale.getDefault(), "Length: %d\n", formattedData.length());
        }
        if (settings.getBoolean(SettingKey.ENABLE_INTENT_BYTE_ARRAY)) {
            // The bytes come from the platform default charset.
            resultText += String.format(Locale.getDefault(), "Byte Array: %s\n", Arrays.toString(formattedData.getBytes()));
        }
        if (settings.getBoolean(SettingKey.ENABLE_INTENT_TIMESTAMP)) {
            // The raw millisecond value of the display time.
            resultText  += String.format(Locale.getDefault(), "Timestamp: %d\n", record.timestamp);
        }
        if (settings.getBoolean(SettingKey.ENABLE_INTENT_RSSI)) {
            resultText  += String.format(Locale.getDefault(),"RSSI: %.2f\n",  record.rssi);
        }

        resultText += "========================\n";

        TextView textView = new TextView(MainActivity.getInstance(), null);
        textView.setTextColor(MainActivity.getInstance().getColor(R.color.black));
        textView.setTextSize(16);
        textView.setText(resultText);
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.requestFocus();

        // Index 0 puts the newest entry first, so the save action writes entries from newest to
        // oldest.
        binding.layoutData.addView(textView, 0);
    }

    private void clearTagViews() {
        binding.layoutData.removeAllViews();
    }

    /**
     * Publishes the requested trigger state and makes sure a DoActionThread is polling it. A live
     * worker sees the new flag on its next poll; otherwise a new worker is submitted.
     */
    private void startDoAction(boolean isWedgeDown) {
        synchronized (triggerLock) {
            triggerPressed = isWedgeDown;
        }
        if (doActionFuture == null || doActionFuture.isDone()) {
            DoActionThread doActionRunnable = new DoActionThread(this);
            doActionFuture = actionExecutor.submit(doActionRunnable); // Spawn a new thread to handle long running tasks
        }
    }

    /**
     * Called only from onReaderValue, with 1 and the tag value.
     */
    private void sendDataWedgeLog(int error, String msg) {
        TagUtils.sendText(ScanMode.DataWedge, error, msg);
    }

    /**
     * Passes id 0 with the index; the Icon case of onReaderCreate acts only on id 0.
     */
    private void setStatusIcon(int index) {
        TagUtils.sendMessage(ScanMode.DataWedge, 0, BundleEventType.Icon, index);
    }

    /**
     * Read under triggerLock by DoActionThread on every poll.
     */
    public boolean isTriggerPressed() {
        synchronized (triggerLock) {
            return triggerPressed;
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Executors left from an earlier view of this fragment are shut down before new ones are made,
     * so a recreated view does not keep old pools alive.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataWedgeBinding.inflate(inflater, container, false);
        activity = (MainActivity)requireActivity();
        settings = new SettingsDialogs(activity);
        readOnceDone = false;
        binding.btnScan.setOnClickListener(this);
        binding.bottomNavView.setOnItemSelectedListener(this);

        if (actionExecutor != null) {
            actionExecutor.shutdown();
        }
        if (keyPressExecutor != null) {
            keyPressExecutor.shutdown();
        }
        actionExecutor = Executors.newSingleThreadExecutor();
        keyPressExecutor = Executors.newFixedThreadPool(2);
        return binding.getRoot();
    }

    /**
     * After shutting down the executors, restores the reader's display-tags setting from the
     * stored read-once option.
     */
    @Override
    public void onDestroy() {
        actionExecutor.shutdown();
        keyPressExecutor.shutdown();
        if (MainService.reader != null && MainService.reader.getReader() != null) {
            Toggle readOnce = settings.getBoolean(SettingKey.READ_ONCE) ? Toggle.On : Toggle.Off;
            DisplayTags displayTags = new DisplayTags(readOnce, OnOff.On);
            MainService.reader.getReader().setDisplayTags(displayTags);
        }
        super.onDestroy();
    }

    /**
     * Resets all trigger, worker and debouncing state, then asks the service to set up the reader
     * for this mode and applies the display-tags setting. The status starts off, so the scan
     * button stays disabled until a status change turns it on.
     */
    @Override
    public void onResume() {
        super.onResume();
        setStatusIcon(ICON_OFF);
        MainActivity.currentFragment = this;
        triggerPressed = false;
        stopped = false;
        doActionFuture = null;
        TagUtils.sendExpandDeviceInfo(activity, false);
        keyDownFuture = null;
        keyUpFuture = null;
        keyDownPending = false;
        keyUpPending = false;
        idleCounter = 0;

        if (MainService.reader != null) {
            MainService.reader.scheduleRfidTask(actionRunnable, ScanMode.DataWedge);
            if (MainService.reader.getReader() != null) {
                Toggle readOnce = settings.getBoolean(SettingKey.READ_ONCE) ? Toggle.On : Toggle.Off;
                DisplayTags displayTags = new DisplayTags(readOnce, OnOff.On);
                MainService.reader.getReader().setDisplayTags(displayTags);
            }
        }
    }

    @Override
    public void onStatusChanged(int id) {

    }

    /**
     * Stops an active inventory and waits for it before shutting down the workers. The trigger is
     * cleared so DoActionThread sends the stop, then the state is polled every 50 ms until it
     * reads Stop or the connection drops. Only then is stopped set and any remaining worker
     * futures cancelled with interruption.
     */
    @Override
    protected void stopReader() {
        if (MainService.reader != null && MainService.reader.getReader() != null) {
            if (MainService.reader.getReader().getState() != TagOperation.Stop && MainService.reader.getReader().getConfig() != null) {
                startDoAction(false);
                inventoryActive = false;
                keyDownPending = false;
                keyUpPending = false;
                idleCounter = 0;
                while (MainService.reader.getReader().getState() != TagOperation.Stop) {
                    // Leaving on a lost connection keeps the wait from hanging when the reader can
                    // no longer report Stop.
                    if (MainService.reader.getReader().getConnectionState() != ConnectionState.Connected) {
                        break;
                    }
                    ThreadUtil.pause(50);
                }
            }
        }
        stopped = true;
        if (doActionFuture != null && !doActionFuture.isDone()) {
            doActionFuture.cancel(true);
            org.tinylog.Logger.debug("Cancel DoAction thread terminate");
        }
        if (keyDownFuture != null && !keyDownFuture.isDone()) {
            keyDownFuture.cancel(true);
            org.tinylog.Logger.error("Cancel KeyDown thread terminate");
        }
        if (keyUpFuture != null && !keyUpFuture.isDone()) {
            keyUpFuture.cancel(true);
            org.tinylog.Logger.error("Cancel KeyUp thread terminate");
        }
    }

    @Override
    protected void releaseReader() {

    }

    /**
     * Error 0 turns the status off and, once earlier setup has finished, schedules the reader
     * setup again.
     */
    @Override
    public void onError(int error) {
        if (error == 0) {
            setStatusIcon(ICON_OFF);
            if (isActionDone() && MainService.reader != null) {
                MainService.reader.scheduleRfidTask(actionRunnable, ScanMode.DataWedge);
            }
        }
    }

    /**
     * A failed setup turns the status off and requests dialog 0; for id 0, the Dialog case of
     * onReaderCreate shows the profile failure prompt.
     */
    @Override
    protected void onReaderResult(boolean result) {
        if (result) {
            setStatusIcon(ICON_ON);
        } else {
            setStatusIcon(ICON_OFF);
            TagUtils.showDialog(ScanMode.DataWedge, 0);
        }
    }

    /**
     * Applies the stored DataWedge profile to the RFID module; reports not ready when the service
     * has no reader.
     */
    @Override
    protected boolean tryStartAction() {
        ReaderProfile rfidProfile = TagUtils.getProfile(settings, ProfileType.DataWedge);
        boolean isReady = false;
        if (MainService.reader != null) {
            isReady = MainService.reader.setRfidModule(rfidProfile, true);
        }
        return isReady;
    }

    /**
     * Handles clear and save. Save joins the text of every entry in list order and writes it to a
     * file named TagAccess followed by the current yyyyMMddHHmmss time and .txt. Returning false
     * in every case leaves no item shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.item_clear) {
            clearTagViews();
        } else if (id == R.id.item_save) {
            StringBuilder data = new StringBuilder();

            for (int i = 0; i < binding.layoutData.getChildCount(); i++) {
                String str = ((TextView)binding.layoutData.getChildAt(i)).getText().toString();
                data.append(str);
            }

            // An empty list saves nothing.
            if(data.toString().equals("")) {
                return false;
            }

            Date nowDate = Calendar.getInstance().getTime();
            @SuppressLint("SimpleDateFormat") String fileTime = (new SimpleDateFormat("yyyyMMddHHmmss")).format(nowDate);

            // saveFile receives only the file name, so the text is stored first in settings under
            // saveData.
            settings.putString("saveData", data.toString());
            TagUtils.saveFile(activity, "TagAccess" +fileTime+".txt");
        }

        return false;
    }

    @Override
    public void onReaderData(ResultCode result, TagOperation action, String data, String token, Object value) {

    }

    /**
     * Mirrors reader commands in the UI. A successful Inventory6c start shows the red stop icon
     * and disables the navigation items. Stop restores the on icon, re-enables every item except
     * the second, and clears tagRecords so the next run treats every tag as new.
     */
    @Override
    public void onReaderCommand(ResultCode result, TagOperation action, Object value) {
        org.tinylog.Logger.info("onReaderActionChanged: " + result.toString() + ", " + action.toString());

        if (action == TagOperation.Inventory6c) {
            if (result.equals(ResultCode.NoError)) {
                setStatusIcon(ICON_RED);
                activity.runOnUiThread(() -> binding.bottomNavView.getMenu().setGroupEnabled(0, false));
            } else {
                MainActivity.showToast(result.toString(),Toast.LENGTH_LONG);
                org.tinylog.Logger.error("onReaderActionChanged Inventory6c error: " + result.toString());
            }
        } else if (action == TagOperation.Stop) {
            setStatusIcon(ICON_ON);
            activity.runOnUiThread(() -> {
                binding.bottomNavView.getMenu().setGroupEnabled(0, true);
                binding.bottomNavView.getMenu().getItem(1).setEnabled(false);
            });
            tagRecords.clear();
        }
    }

    /**
     * Routes reader key events. Nothing happens while setup is still in progress. Before the
     * module runs, only a trigger press starts setup. Once it runs, trigger press and release set
     * the trigger flag directly, with no debouncing.
     */
    @Override
    public void onReaderEvent(KeyType key, KeyState state, Object value) {
        org.tinylog.Logger.info("onReaderKeyChanged: " + key + ", " + state);

        if (!isActionDone()) {
            org.tinylog.Logger.debug("Wait setup RFID module finished");
            return;
        }

        if (!isRunning()) {
            if (key.equals(KeyType.Trigger) && state.equals(KeyState.KeyDown)) {
                org.tinylog.Logger.debug("RFID module does not ready for profile setting, going to setup!");
                if (MainService.reader != null) {
                    MainService.reader.scheduleRfidTask(actionRunnable, ScanMode.DataWedge);
                }
            }
        } else {
            if (key.equals(KeyType.Trigger)) {
                startDoAction(state.equals(KeyState.KeyDown));
            }
        }
    }

    /**
     * Records each tag value with its RSSI and forwards it as a Text bundle for display. In
     * read-once mode, the first value sets readOnceDone and stops the inventory, and later values
     * are dropped until a new inventory starts.
     */
    @Override
    public void onReaderValue(String value, Object obj) {
        org.tinylog.Logger.debug("onReaderReadTag: " + value);

        if (NumericStrings.isNullOrEmpty(value)) {
            return;
        }

        if (!readOnceDone) {
            if (settings.getBoolean(SettingKey.READ_ONCE)) {
                readOnceDone = true;
                if (MainService.reader != null && MainService.reader.getReader() != null) {
                    if (MainService.reader.getReader().getState().equals(TagOperation.Inventory6c)) {
                        startDoAction(false);
                    }
                }
            }
            // RSSI stays 0 when no TagReading comes with the value.
            float rssi = 0;

            if (obj != null) {
                TagReading tagReading = (TagReading) obj;
                rssi = tagReading.getRssi();
            }

            // A new record gets timestamp 0, so its first display always passes the 100 ms check
            // in onReaderCreate; an existing record keeps its last display time.
            if (tagRecords.containsKey(value)) {
                TagRecord record = tagRecords.get(value);
                Objects.requireNonNull(record);
                record.setRssi(rssi); // Only update RSSI.
            } else {
                tagRecords.put(value, new TagRecord(rssi, 0L));
            }

            sendDataWedgeLog(1, value);
        }
    }

    /**
     * On disconnect, the module is marked not running and the status turns off; on connect, setup
     * and the display-tags setting are applied again, as in onResume.
     */
    @Override
    public void onReaderResponse(AbstractReader reader, ConnectionState state, Object value) {
        org.tinylog.Logger.info("onReaderStateChanged: " + state);

        switch (state) {
            case Disconnected:
                readerRunning = false;
                setStatusIcon(ICON_OFF);
                break;
            case Connected:
                if (MainService.reader != null) {
                    MainService.reader.scheduleRfidTask(actionRunnable, ScanMode.DataWedge);
                    if (MainService.reader.getReader() != null) {
                        Toggle readOnce = settings.getBoolean(SettingKey.READ_ONCE) ? Toggle.On : Toggle.Off;
                        DisplayTags displayTags = new DisplayTags(readOnce, OnOff.On);
                        MainService.reader.getReader().setDisplayTags(displayTags);
                    }
                }
                break;
        }
    }

    // Handle event bundles to display UI changes
    @Override
    public void onReaderCreate(Bundle args) {
        BundleEventType eventType = BundleEventType.fromValue(args.getInt("type"));
        switch (eventType) {
            case Icon: {
                int iconId = args.getInt("id"); // Gets icon id

                // Only icon id 0 is handled; number holds the index given to setStatusIcon.
                if (iconId == 0) {
                    int index = args.getInt("number");
                    // Off disables the scan button and sets stopped, which ends DoActionThread and
                    // both debouncing loops.
                    if (index == ICON_OFF) {
                        stopped = true;
                        binding.btnScan.setEnabled(false);
                        binding.btnScan.setBackground(ContextCompat.getDrawable(this.getContext(), R.drawable.bg_round_btn_gray));
                        binding.btnScan.setImageResource(R.drawable.ic_play);
                        binding.bottomNavView.getMenu().setGroupEnabled(0, true);
                        binding.bottomNavView.getMenu().getItem(1).setEnabled(false);
                        inventoryActive = false;
                        keyDownPending = false;
                        keyUpPending = false;
                        idleCounter = 0;

                    } else if (index == ICON_ON) {
                        // On clears stopped, enables the green button, resets the toggle state and
                        // starts the debouncing loops.
                        stopped = false;
                        binding.btnScan.setEnabled(true);
                        binding.btnScan.setBackground(ContextCompat.getDrawable(this.getContext(), R.drawable.bg_round_btn_green));
                        binding.btnScan.setImageResource(R.drawable.ic_play);
                        binding.bottomNavView.getMenu().setGroupEnabled(0, true);
                        binding.bottomNavView.getMenu().getItem(1).setEnabled(false);
                        inventoryActive = false;
                        keyDownPending = false;
                        keyUpPending = false;
                        idleCounter = 0;
                        // A loop from an earlier on state may still be running, so a new one is
                        // submitted only when the last future is null or done.
                        if (keyDownFuture == null || keyDownFuture.isDone()) {
                            keyDownFuture = keyPressExecutor.submit(new KeyDownThread());
                        }
                        if (keyUpFuture == null || keyUpFuture.isDone()) {
                            keyUpFuture = keyPressExecutor.submit(new KeyUpThread());
                        }
                    }else if (index == ICON_RED) {
                        // Red shows the stop image while an inventory runs; the state flags are
                        // left unchanged.
                        binding.btnScan.setEnabled(true);
                        binding.btnScan.setBackground(ContextCompat.getDrawable(this.getContext(), R.drawable.bg_round_btn_red));
                        binding.btnScan.setImageResource(R.drawable.ic_stop);
                    }
                }
                break;
            }

            case Text: {
                String data = args.getString("text");
                // Id 1 marks a tag read sent from onReaderValue.
                if (args.getInt("id") == 1) {
                    long curTimeMillis = System.currentTimeMillis(); // Gets system time
                    if (tagRecords.containsKey(data)) {
                        TagRecord record = tagRecords.get(data);
                        Objects.requireNonNull(record);
                        // Repeats of one tag within 100 ms of its last display are dropped: a tag
                        // shown at 1000 ms and read again at 1050 ms gives 50 and is skipped; a
                        // read at 1150 ms is shown and moves the time to 1150.
                        if ((curTimeMillis - record.timestamp) < 100 /* milli seconds */) {
                            break;
                        }
                    }
                    // The record was created in onReaderValue before the Text event was sent, but a
                    // Stop handled in between clears it: like appendTagView, show nothing then.
                    TagRecord record = tagRecords.get(data);
                    if (record == null) break;
                    // The display time is stored before appendTagView, which prints it.
                    record.setTimestamp(curTimeMillis);

                    appendTagView(data);

                    if (settings.getBoolean(SettingKey.BEEP_ON_READ)) { // Completed read tag数据
                        activity.beep(0);
                    }

                    if (settings.getBoolean(SettingKey.VIBRATE_ON_READ)) { // Produce vibrator.
                        activity.vibrate();
                    }
                }
                break;
            }
            case Dialog: {
                // Id 0 is the profile failure prompt requested by onReaderResult; it offers retry
                // and cancel, with this fragment as its listener.
                if (args.getInt("id") == 0) {
                    ReaderModel type = ReaderModel.fromLabel(settings.getString(SettingKey.MODULE));
                    String title = activity.getString(R.string.text_dlg_profile_fail);
                    String message = activity.getString(R.string.text_set_profile_fail) + TagUtils.getProfileName(settings, type, ProfileType.DataWedge);
                    String positive = activity.getString(R.string.dialog_retry);
                    String negative = activity.getString(R.string.dialog_cancel);
                    DialogHelper.showConfirmDialog(activity, title, message, positive, negative, 0, this);
                }
                break;
            }
        }
    }

    /**
     * The scan button acts only while the module is running. Without read-once, each click flips
     * inventoryActive and queues a start or stop for the debouncing loops to carry out. With
     * read-once, the click acts at once: it starts when the reader is stopped and stops otherwise.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_scan) {
            if (MainService.reader != null && MainService.reader.getReader() != null) {
                if (isRunning()) {
                    boolean readOnce = settings.getBoolean(SettingKey.READ_ONCE);
                    if (!readOnce) {
                        inventoryActive = !inventoryActive;
                        if (inventoryActive) {
                            keyUpPending = false;
                            keyDownPending = true;
                        } else {
                            keyDownPending = false;
                            keyUpPending = true;
                        }
                        // Resetting the counter makes each click restart the debounce wait.
                        idleCounter = 0;
                    } else {
                        startDoAction(MainService.reader.getReader().getState() == TagOperation.Stop);
                    }
                }
            }
        }
    }
}
