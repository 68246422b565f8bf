/*
 * Turns RFID tag reads into output for other apps. Trigger key events and reader callbacks switch
 * inventory on and off, and each tag read is formatted and broadcast as the configured intent.
 * Each read is then either sent as a second broadcast or raises a toast asking the user to pick a
 * suitable keyboard. A DoActionThread polls the shared triggerPending flag and starts or stops
 * inventory to match it, while a NotificationThread polls notifyPending; both loops share flagLock
 * and end once stopped is set. The constructor queues profile setup, and onDestroy stops inventory
 * before shutting the executors down.
 */
package com.drametix.tagaccess.util;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.bluetooth.OutputRecord;
import com.drametix.tagaccess.bluetooth.TagTemplate;
import com.drametix.tagaccess.config2.ReaderModel;
import com.drametix.tagaccess.config2.ScanMode;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.service.MainService;
import com.drametix.tagaccess.ui.setting.profile.ProfileType;

import app.reader.base.AbstractReader;
import app.reader.types.KeyState;
import app.reader.types.KeyType;
import app.bluetooth.state.ConnectionState;
import app.reader.model2.TagReading;
import app.rfid.EpcTag;
import app.bluetooth.support.NumericStrings;
import app.reader.setting.ResultCode;
import app.reader.setting.TagOperation;
import rfid.reader.service.ThreadUtil;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.tinylog.Logger;

public class DataWedgeHandler extends ReaderActionFragment {
    private final MainActivity activity;
    private final SettingsDialogs settings;
    private final IntentExtrasHelper intentExtrasHelper;
    /**
     * Set after the first tag is output in read-once mode. While it is true, onReaderValue drops
     * every read; DoActionThread clears it whenever it starts a new inventory.
     */
    private boolean readOnceTriggered;
    /**
     * Minimum gap in ms between two outputs of the same tag; the check is in onReaderValue.
     */
    private final int pollInterval = 100;
    Future<?> triggerFuture = null;
    Future<?> notificationFuture = null;
    /**
     * Written under flagLock by triggerAction and read by DoActionThread; true means inventory
     * should be running.
     */
    Boolean triggerPending;
    Boolean notifyPending;
    private final Object flagLock = new Object();
    /**
     * Set in onDestroy, on disconnect or when profile setup fails. Both worker loops exit at the
     * end of the pass in which they see it.
     */
    boolean stopped;
    private final ExecutorService triggerExecutor;
    private final ExecutorService notifyExecutor;

    // Last read time of each detected tag
    private ConcurrentHashMap<String, Long> lastReadTimes = new ConcurrentHashMap<>();

    public DataWedgeHandler(MainActivity activity) {
        this.activity = activity;
        settings = new SettingsDialogs(activity);
        intentExtrasHelper = new IntentExtrasHelper(activity);
        readOnceTriggered = false;
        readerRunning = false;
        MainActivity.currentFragment = this;

        triggerPending = false;
        notifyPending = false;
        stopped = false;
        triggerExecutor = Executors.newSingleThreadExecutor();
        notifyExecutor = Executors.newSingleThreadExecutor();

        if (MainService.reader != null) {
            // Queues setup for the DataWedge scan mode. Without a reader service, setup waits for
            // a Connected event or a trigger press, and each of those schedules it again.
            MainService.reader.scheduleRfidTask(actionRunnable, ScanMode.DataWedge);
        }
    }

    private boolean isUsingTagaccessKeyboard() {
        String packageId = activity.getPackageName();
        String defaultIME = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);

        // The default input method is stored as a component id, so a substring match on a package
        // name is enough.
        return defaultIME.contains(packageId) || defaultIME.contains("com.drametix.enterprisekeyboard");
    }

    private String buildOutputData(String data, Long timestamp, float rssi) {
        // Returns an empty string if formatting throws, because output starts empty and the catch
        // only logs.
        String output = "";
        EpcTag tag = new EpcTag(data);
        OutputRecord outputRecord = new OutputRecord(activity.getApplicationContext(), timestamp, rssi, tag.getLookupKey(), tag.getSerial());
        try {
            if (settings.getBoolean(SettingKey.OUTPUT_SGTIN_ENCODING)) {
                // An empty lookup key means the EPC is not SGTIN, so a not-SGTIN message is output
                // in place of the tag.
                if (tag.getLookupKey().equals("")) {
                    output = activity.getString(R.string.text_gtin_scan_tag_not_sgtin);
                } else {
                    String sgtinFormat = settings.getString(SettingKey.SGTIN_DATA_WEDGE);
                    TagTemplate tagTemplate = new TagTemplate(activity, sgtinFormat);
                    // The template rewrites the tag into the configured SGTIN layout before the
                    // record is formatted.
                    data = tagTemplate.applyTemplate(tag);
                    output = outputRecord.format(data, 0x0100);
                }
            } else if (settings.getBoolean(SettingKey.OUTPUT_ENCODING)) {
                // The hex EPC is converted to text when text encoding is chosen; SGTIN output
                // takes precedence over this setting.
                data = TagUtils.hexToString(data);
                output = outputRecord.format(data, 0x0100);
            } else {
                output = outputRecord.format(data, 0x0100);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

        return output;
    }

    @Override
    public void onDestroy() {
        Logger.info("DataWedge onDestroy");
        if (MainService.reader != null
                && MainService.reader.getReader() != null
                && MainService.reader.getReader().getState() != TagOperation.Stop
                && MainService.reader.getReader().getConfig() != null) {
            // Requests a stop through the worker thread, then polls every 50 ms until the reader
            // reports Stop or drops the connection, so inventory is not left running after the
            // handler goes.
            triggerAction(false);

            while (MainService.reader.getReader().getState() != TagOperation.Stop
                    && MainService.reader.getReader().getConnectionState() == ConnectionState.Connected) {
                ThreadUtil.pause(50);
            }
        }

        // Setting stopped before the cancel lets both worker loops end on their next check, even
        // if the interrupt is missed.
        stopped = true;
        if (triggerFuture != null && !triggerFuture.isDone()) {
            triggerFuture.cancel(true);
            Logger.error("Waiting DoAction thread terminate");
            ThreadUtil.pause(10);
        }

        // shutdown lets running tasks finish; the notification loop ends through stopped.
        triggerExecutor.shutdown();
        notifyExecutor.shutdown();

        super.onDestroy();
    }

    @Override
    public void onReaderCreate(android.os.Bundle savedState) {
    }

    @Override
    protected void releaseReader() {
    }

    @Override
    protected boolean tryStartAction() {
        // Loads the DataWedge profile from settings and applies it to the RFID module; false means
        // there is no reader service.
        ReaderProfile profile = TagUtils.getProfile(settings, ProfileType.DataWedge);
        if (MainService.reader != null) {
            return MainService.reader.setRfidModule(profile, true);
        } else {
            return false;
        }
    }

    @Override
    protected void stopReader() {
    }

    @Override
    protected void onReaderResult(boolean result) {
        final ReaderModel model = ReaderModel.fromLabel(settings.getString(SettingKey.MODULE));
        final String profileName = TagUtils.getProfileName(settings, model, ProfileType.DataWedge);

        // A failed setup marks the handler as stopped, so a worker loop started afterwards ends
        // after one pass.
        stopped = !result;
        MainActivity.showToast(String.format(
                activity.getString(R.string.setup_profile_with),
                profileName,
                result ? activity.getString(R.string.finished) : activity.getString(R.string.failed)),
                1);
    }

    @Override
    public void onReaderCommand(ResultCode command, TagOperation effect, Object value){
        Logger.info( "onReaderActionChanged: " + command.toString() + ", " + effect.toString());
        if (effect == TagOperation.Inventory6c){
            if (!command.equals(ResultCode.NoError)) {
                MainActivity.showToast(command.toString(), Toast.LENGTH_LONG);
                Logger.error("onReaderActionChanged Inventory6c error: " + command.toString());
            }
        } else if(effect == TagOperation.Stop){
            // clear all data
            lastReadTimes.clear();
        }
    }

    @Override
    public void onReaderEvent(KeyType button, KeyState state, Object value){
        Logger.info( "onReaderKeyChanged: " + button + ", "+ state);
        // Key events are ignored until profile setup has finished.
        if (!isActionDone()) {
            Logger.debug("Wait setup RFID module finished");
            return;
        }

        if (isRunning()) {
            if (button.equals(KeyType.Trigger)) {
                // While running, trigger down requests inventory and trigger up requests a stop,
                // so reading lasts only as long as the key is held.
                triggerAction(state.equals(KeyState.KeyDown));
            }
        } else {
            if (button.equals(KeyType.Trigger) && state.equals(KeyState.KeyDown)) {
                Logger.debug("RFID module does not ready for profile setting, going to setup!");
                if(MainService.reader != null){
                    // A trigger press while not running retries profile setup instead of reading.
                    MainService.reader.scheduleRfidTask(actionRunnable, ScanMode.DataWedge);
                }
            }
        }
    }

    @Override
    public void onReaderData(ResultCode command, TagOperation effect, String message, String battery, Object value){
        // do nothing
    }

    @Override
    public void onReaderValue(String tagData, Object value) {
        Logger.debug( "onReaderReadTag: " + tagData);
        if (NumericStrings.isNullOrEmpty(tagData)) {
            return;
        }

        // With output disabled, reads are discarded, but read-once mode still stops inventory at
        // the first read.
        if (!settings.getBoolean(SettingKey.ENABLE_DATA_WEDGE)) {
            // dismiss data
            if (settings.getBoolean(SettingKey.READ_ONCE)) {
                triggerAction(false);
            }
            return;
        }

        float rssi = 0;
        if (value != null) {
            // When present, value is cast to TagReading; otherwise rssi stays 0.
            TagReading r = (TagReading) value;
            rssi = r.getRssi();
        }

        long timestamp = System.currentTimeMillis();
        String output = buildOutputData(tagData, timestamp, rssi);

        // In read-once mode, only the first read after an inventory start passes this check.
        if (!readOnceTriggered) {
            if (settings.getBoolean(SettingKey.READ_ONCE)) {
                readOnceTriggered = true;
                if (MainService.reader != null && MainService.reader.getReader() != null
                        && MainService.reader.getReader().getState().equals(TagOperation.Inventory6c)) {
                    // A stop is requested only while inventory is running, so a read that arrives
                    // during a stop does not send another command.
                    triggerAction(false);
                }
            }

            if(lastReadTimes.containsKey(tagData)){
                // Example: a tag recorded at 1000 ms and read again at 1080 ms is skipped (80 <
                // 100); read at 1100 ms, it is output. Times are recorded only in the keyboard
                // branch below, so reads handled by the other branch are never skipped here.
                if (timestamp - lastReadTimes.get(tagData) < pollInterval) {
                    return; // Skip Tag
                }
            }

            // The configured output intent goes out for every read that passes the checks above,
            // whichever keyboard is active.
            intentExtrasHelper.sendIntent(output, timestamp, rssi);

            if (!isUsingTagaccessKeyboard()) {
                synchronized (flagLock) {
                    notifyPending = true;
                }

                // create thread to notify user
                if(this.notificationFuture == null || this.notificationFuture.isDone()){
                    NotificationThread notificationThread = new NotificationThread(this);
                    notificationFuture = notifyExecutor.submit(notificationThread);
                }
                Logger.info("Not use tagaccess or enterprise keyboard");
            } else {
                synchronized (flagLock) {
                    notifyPending = false;
                }
                // Update the last read time for this tag
                lastReadTimes.put(tagData, timestamp);

                Bundle bundle = new Bundle();
                bundle.putString("text", output);
                // This second broadcast, under a fixed action, carries the formatted text and the
                // sender package.
                Intent intent = new Intent("drametix.service.data")
                        .putExtras(bundle)
                        .putExtra("packageName", activity.getPackageName());
                activity.sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onReaderResponse(AbstractReader reader, ConnectionState state, Object value){
        Logger.info("onReaderStateChanged: " + state);
        switch (state){
            case Disconnected:
                // On disconnect, both worker loops are told to end; a later Connected event queues
                // profile setup again.
                readerRunning = false;
                stopped = true;
                break;
            case Connected: {
                if (MainService.reader != null) {
                    MainService.reader.scheduleRfidTask(actionRunnable, ScanMode.DataWedge);
                }
                break;
            }
        }
    }

    public boolean isTriggerPending() {
        synchronized (flagLock) {
            return triggerPending;
        }
    }

    public boolean isNotifyPending() {
        synchronized (flagLock) {
            return notifyPending;
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * If a DoActionThread is still looping, only the flag changes. A new thread is submitted only
     * after the previous one has finished, so at most one thread drives the reader.
     */
    public void triggerAction(boolean enable) {
        synchronized (flagLock) {
            triggerPending = enable;
        }

        if(this.triggerFuture == null || this.triggerFuture.isDone()){
            Logger.debug("triggerAction - create new thread");
            DoActionThread doActionThread = new DoActionThread(this);
            this.triggerFuture = triggerExecutor.submit(doActionThread);
        }
    }

    public class NotificationThread implements Runnable {
        DataWedgeHandler owner;

        public NotificationThread(DataWedgeHandler owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            // Polls every 10 ms. After showing the toast it waits 5 s, so the keyboard prompt
            // appears at most once every 5 s.
            while (true) {
                ThreadUtil.pause(10);

                synchronized (flagLock) { notifyPending = owner.isNotifyPending(); }
                if(notifyPending) {
                    MainActivity.showToast(activity.getString(R.string.msg_select_su_keyboard), Toast.LENGTH_SHORT);
                    synchronized (flagLock) { notifyPending = false; }

                    ThreadUtil.pause(5000);
                }

                if (owner.isStopped()) {
                    break;
                }
            }
            Logger.debug("notificationThread finished");
        }
    }

    public class DoActionThread implements Runnable {
        DataWedgeHandler owner;

        public DoActionThread(DataWedgeHandler owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            ResultCode cmdRet;
            int errorCount = 0;
            while (true) {
                // Polls every 10 ms. A missing reader or config ends the loop, and the next
                // triggerAction call starts a fresh one.
                ThreadUtil.pause(10);

                boolean trigger = owner.isTriggerPending();
                if (MainService.reader == null || MainService.reader.getReader() == null) {
                    Logger.error( "Reader is not ready");
                    break;
                }

                if (MainService.reader.getReader().getConfig() == null) {
                    Logger.error( "UHF is not ready");
                    break;
                }

                // Commands are sent only when the reader state differs from the requested one, so
                // holding the trigger does not restart inventory.
                if (trigger) {
                    if (MainService.reader.getReader().getState() == TagOperation.Stop) {
                        // Clearing the read-once latch here lets the first tag of the new
                        // inventory through.
                        readOnceTriggered = false;
                        cmdRet = MainService.reader.getReader().getConfig().startInventory();
                        Logger.debug( "DoActionThread inventory: " + cmdRet.toString());
                        // errorCount counts consecutive failed commands; any success resets it to
                        // 0.
                        errorCount = (cmdRet == ResultCode.NoError) ? 0 : errorCount + 1;
                        // The 100 ms pause gives the reader time to change state before the next
                        // comparison.
                        ThreadUtil.pause(100);
                    }
                } else {
                    if (MainService.reader.getReader().getState() != TagOperation.Stop) {
                        cmdRet = MainService.reader.getReader().getConfig().stop();
                        Logger.debug( "DoActionThread stop: " + cmdRet.toString());
                        errorCount = (cmdRet == ResultCode.NoError) ? 0 : errorCount + 1;
                        ThreadUtil.pause(100);
                    }
                }

                // Too many consecutive failures: drop the connection
                if (errorCount > 3) {
                    Logger.error( "Reader abnormal, disconnect and try to reconnect...");
                    MainActivity.showToast(activity.getString(R.string.device_abnormal), Toast.LENGTH_LONG);
                    MainService.reader.getReader().disconnect();
                    break;
                }

                if (owner.isStopped()) {
                    break;
                }
            }
            Logger.debug( "DoActionThread finished");
        }
    }
}
