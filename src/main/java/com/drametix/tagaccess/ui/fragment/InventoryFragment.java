/*
 * Runs a UHF tag inventory screen. A trigger key or the action button sets a locked running flag
 * through setRunning, which submits a DoActionThread when no worker is live. That worker polls the
 * reader: it issues inventory when running and the reader is stopped, or stop when not running and
 * the reader is busy. After a successful inventory call it also starts UpdateReadInfoThread to
 * refresh elapsed time and rates. Tag reads from onTagRead are posted to the UI thread into the
 * adapter, whose counts feed the display, and all display changes go to ServiceHelper as a screen
 * plus slot number and are matched back to views in onUiUpdate.
 */
package com.drametix.tagaccess.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import rfid.sdk.core.action.ActionState;
import rfid.sdk.core.action.ResultCode;
import rfid.sdk.core.connection.state.ConnectState;
import rfid.sdk.core.device.DeviceType;
import rfid.sdk.core.device.key.KeyCode;
import rfid.sdk.core.device.key.KeyState;
import rfid.sdk.core.tag.data.TagReadInfo;
import rfid.sdk.core.util.ThreadUtil;
import rfid.sdk.core.util.text.StringUtil;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.TagListViewModel;
import com.drametix.tagaccess.adapter.TagListAdapter;
import com.drametix.tagaccess.databinding.TagActionDialogBinding;
import com.drametix.tagaccess.databinding.InventoryFragmentBinding;
import com.drametix.tagaccess.model.TagInfo;
import com.drametix.tagaccess.ui.editing.IConfirmDialogCallback;
import com.drametix.tagaccess.ui.editing.ISingleDataDlgConfirmCallback;
import com.drametix.tagaccess.ui.setting.profile.ProfileType;
import com.drametix.tagaccess.types.ModuleType;
import com.drametix.tagaccess.types.ScreenType;
import com.drametix.tagaccess.types.SettingKey;
import com.drametix.tagaccess.types.UiUpdateType;
import com.drametix.tagaccess.common.AppSettings;
import com.drametix.tagaccess.common.BaseTagFragment;
import com.drametix.tagaccess.common.Beeper;
import com.drametix.tagaccess.common.ConfirmDialogs;
import com.drametix.tagaccess.common.InventoryProfile;
import com.drametix.tagaccess.common.ProfileListParser;
import com.drametix.tagaccess.common.ServiceHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.tinylog.Logger;

/**
 * Acts as the click and long-click listener, the toolbar item listener handled in i, and the
 * callback for the profile choice and confirm dialogs; the dialog request codes are the same small
 * integers as the slot fields.
 */
public class InventoryFragment extends BaseTagFragment implements View.OnClickListener, View.OnLongClickListener,
        b.c.a.a.y.e.d, ISingleDataDlgConfirmCallback, IConfirmDialogCallback {

    /**
     * Slot numbers passed to ServiceHelper and compared in onUiUpdate: 1 is the profile text, 2
     * the elapsed time, 3 the action icon, 4 to 6 the min, max and current rate, 7 and 8 the
     * unique and total counts, and 9 the list reset.
     */
    private final int slotZero = 0;

    private final int slotOne = 1;
    /**
     * Has the same value as slotOne, so an update sent with it lands on the slotOne branches of
     * onUiUpdate.
     */
    private final int slotOneAlt = 1;
    private final int slotTwo = 2;
    private final int slotThree = 3;
    private final int slotFour = 4;
    private final int slotFive = 5;
    private final int slotSix = 6;
    private final int slotSeven = 7;
    private final int slotEight = 8;
    private final int slotNine = 9;

    /**
     * modeZero is used as the toolbar menu group id and modeOne as a menu item index in
     * onReaderActionChanged.
     */
    private final int modeZero = 0;
    private final int modeOne = 1;
    private final int modeTwo = 2;

    private InventoryFragmentBinding binding;
    private TagListAdapter adapter;
    private MainActivity mainActivity;
    private Beeper beeper;
    private AppSettings settings;
    /**
     * minRate starts at Double.MAX_VALUE so that the first nonzero rate replaces it, and maxRate
     * starts at 0 so that the first rate raises it; resetStats restores both.
     */
    private double minRate, maxRate;
    /**
     * Zero means no confirmed inventory yet, and updateRates does nothing until
     * onReaderActionChanged stores a start time. It is volatile because updateRates reads it on
     * the read-info worker thread.
     */
    private volatile long startTime;

    /**
     * Single-thread executors run submitted tasks one at a time, so a second action loop or
     * read-info loop cannot run beside the first.
     */
    ExecutorService actionExecutor;

    ExecutorService readInfoExecutor;
    Future<?> actionFuture = null;
    Future<?> readInfoFuture = null;
    /**
     * Boxed flag guarded by runningLock; X0 sets it to false on each resume, and setRunning writes
     * it before any worker can read it.
     */
    Boolean running;
    private final Object runningLock = new Object();

    /**
     * Set by onPause and by icon mode 0, and cleared by X0 and icon mode 1. Both worker loops and
     * onReaderKeyChanged check it.
     */
    boolean stopRequested = false;

    /**
     * Converts the running flag into reader commands, polling until the reader or UHF module is
     * missing, errors pile up, or a stop is requested.
     */
    public class DoActionThread implements Runnable {
        InventoryFragment fragment;

        public DoActionThread(InventoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            boolean isRunning;
            String msg = "";
            // Each failed inventory adds 1 and a failed stop adds 4, and any success resets the
            // count to 0. So a single failed stop (4 > 3) disconnects at once, while inventory
            // needs four failures in a row.
            int errorCount = 0;

            while (true) {
                ThreadUtil.sleep(10);

                // Read once per pass so that both branches below act on the same value.
                isRunning = fragment.isRunning();

                // With no reader or UHF module the loop ends without retrying. The future is then
                // done, so the next setRunning call submits a fresh worker.
                if (MainActivity.readerManager.getReader() == null) {
                    msg = "Reader is not ready";
                    Logger.error(msg);
                    break;
                }
                if (MainActivity.readerManager.getReader().getUhf() == null) {
                    msg = "UHF is not ready";
                    Logger.error(msg);
                    break;
                }

                if (isRunning) {
                    // Inventory is started only from the Stop state, so while a run is active
                    // later passes issue nothing.
                    if (MainActivity.readerManager.getReader().getAction() == ActionState.Stop) {
                        // Clears the list and counters before each run, so the counts and rates
                        // describe that run alone.
                        InventoryFragment.this.resetStats();

                        ResultCode result = MainActivity.readerManager.getReader().getUhf().inventory();
                        Logger.debug("DoActionThread inventory: " + result.toString());

                        if (result != ResultCode.NoError) {
                            errorCount++;
                        } else {
                            // Prevents two updaters from running at once; a finished or
                            // never-started updater is replaced.
                            if (readInfoFuture == null || readInfoFuture.isDone()) {
                                UpdateReadInfoThread showThread = new UpdateReadInfoThread(fragment);
                                readInfoFuture = InventoryFragment.this.readInfoExecutor.submit(showThread);
                            }

                            errorCount = 0;
                        }
                        // Adds 100 ms after each issued command, on top of the 10 ms sleep at the
                        // top of the loop.
                        ThreadUtil.sleep(100);
                    }
                } else {
                    // A stop is sent only while the reader still reports an action, and the beeper
                    // is silenced together with it.
                    if (MainActivity.readerManager.getReader().getAction() != ActionState.Stop) {
                        ResultCode result = MainActivity.readerManager.getReader().getUhf().stop();
                        Logger.debug("DoActionThread stop: " + result.toString());

                        InventoryFragment.this.beeper.stop();

                        if (result != ResultCode.NoError) {
                            errorCount += 4;
                        } else {
                            errorCount = 0;
                        }
                        ThreadUtil.sleep(100);
                    }
                }

                // The threshold is checked after either command, so the error weights above decide
                // how soon the reader gets disconnected.
                if (errorCount > 3) {
                    Logger.error("Reader abnormal, disconnect and try to reconnect...");
                    MainActivity.showToast(InventoryFragment.this.mainActivity.getString(R.string.device_abnormal), Toast.LENGTH_LONG);
                    MainActivity.readerManager.getReader().disconnect();
                    break;
                }

                // Checked at the end of the pass, so a command already chosen in this pass is
                // still issued before the loop exits.
                if (fragment.isStopRequested()) {
                    break;
                }
            }

            Logger.debug("DoActionThread finished");
        }
    }

    /**
     * Refreshes the time and rate display about every 100 ms while the reader reports Inventory6c.
     */
    public class UpdateReadInfoThread implements Runnable {
        InventoryFragment fragment;

        public UpdateReadInfoThread(InventoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            int timeCounter = 0;
            try {
                // If the reader has not yet switched to Inventory6c, the body never runs and the
                // task ends at once. A new one is submitted only after a later successful
                // inventory call.
                while (MainActivity.readerManager.getReader().getAction() == ActionState.Inventory6c && !fragment.isStopRequested()) {
                    fragment.updateRates();
                    ThreadUtil.sleep(100);

                    // timeCounter grows by 100 per pass, so multiples of 5000 occur on every 50th
                    // pass, about every 5 s of sleep time, including the very first pass at 0.
                    if (timeCounter % 5000 == 0) {
                        // Uses the same lock as recordTag, so the two counts are read as a
                        // consistent pair.
                        synchronized (InventoryFragment.this.adapter) {
                            Logger.debug(String.format(Locale.US, "Inventory %d sec, get %d total tags, %d unique tags", timeCounter / 1000,
                                    InventoryFragment.this.adapter.getTotalCount(), InventoryFragment.this.adapter.getUniqueCount()));
                        }
                    }

                    timeCounter += 100;
                }
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
    }

    /**
     * Builds the view and its per-view state: binding, settings, view model, a list adapter seeded
     * with the view model's tags, listeners, reset rate extremes, and fresh executors.
     */
    @Override
    public View G0(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = InventoryFragmentBinding.inflate(inflater, container, false);

        mainActivity = (MainActivity) B1();
        settings = new AppSettings(mainActivity);

        viewModel = new ViewModelProvider(B1()).get(TagListViewModel.class);

        adapter = new TagListAdapter(this);
        // Stable ids let the RecyclerView keep the identity of rows across updates, and change
        // animations are turned off on the next line.
        adapter.setHasStableIds(true);
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(C()));
        ((SimpleItemAnimator) Objects.requireNonNull(binding.recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        binding.recyclerView.getItemAnimator().w(0);

        // Restores the tags that persistTags saved into the view model, so the list survives
        // recreation of the view.
        adapter.setTags(viewModel.getTags());

        beeper = Beeper.getInstance();

        binding.actionButton.setOnClickListener(this);
        binding.profileText.setOnClickListener(this);
        binding.toolbar.setOnItemSelectedListener(this);

        refreshProfileName();

        maxRate = 0;
        minRate = Double.MAX_VALUE;
        startTime = 0;

        // Both executors are always created together, so checking one is enough. Shutting down the
        // old pair lets their running tasks finish but rejects new submissions.
        if (readInfoExecutor != null) {
            readInfoExecutor.shutdown();
            actionExecutor.shutdown();
        }
        readInfoExecutor = Executors.newSingleThreadExecutor();
        actionExecutor = Executors.newSingleThreadExecutor();

        return binding.getRoot();
    }

    /**
     * Shuts down both executors and silences the beeper before the base class tears down.
     */
    @Override
    public void H0() {
        actionExecutor.shutdown();
        readInfoExecutor.shutdown();
        beeper.stop();

        super.H0();
    }

    /**
     * Stops in a fixed order. First it clears the running flag so the worker issues a stop, then
     * it waits until the reader reports Stop. Only then does it raise stopRequested and wait for
     * the read-info loop to finish, and last it interrupts any worker still alive. The waits block
     * the calling thread.
     */
    @Override
    protected void onPause() {
        if (MainActivity.readerManager.getReader() != null && MainActivity.readerManager.getReader().getAction() != ActionState.Stop) {
            if (MainActivity.readerManager.getReader().getUhf() != null) {
                setRunning(false);

                // Leaves the wait if the reader is no longer Connected, because a disconnected
                // reader may never report Stop.
                while (MainActivity.readerManager.getReader().getAction() != ActionState.Stop) {
                    if (MainActivity.readerManager.getReader().getState() != ConnectState.Connected) {
                        break;
                    }
                    ThreadUtil.sleep(50);
                }
            }
        }

        // Raised only after the reader has stopped, so the worker's stop pass can run first; the
        // read-info loop exits on this flag.
        stopRequested = true;
        if (readInfoFuture != null) {
            while (!readInfoFuture.isDone()) {
                Logger.error("Waiting update read info thread terminate");
                ThreadUtil.sleep(10);
            }
        }
        // cancel(true) interrupts the action worker if it is still looping.
        if (actionFuture != null && !actionFuture.isDone()) {
            actionFuture.cancel(true);
            Logger.error("Cancel DoAction thread terminate");
        }
    }

    /**
     * Resets the per-resume state and asks the reader manager to set up the active profile. Icon
     * mode 0 keeps the button disabled until onEnabledChanged, onConfirm or the profile flow
     * switches it on.
     */
    @Override
    public void X0() {
        super.X0();

        setActionIcon(slotZero);

        MainActivity.currentFragment = this;

        running = false;
        stopRequested = false;

        // The old futures were waited on or cancelled in onPause, so they are dropped and
        // setRunning will submit new workers.
        actionFuture = null;
        readInfoFuture = null;

        ServiceHelper.updateMainMenu(mainActivity, false);

        MainActivity.readerManager.setupProfile(activeProfile, ScreenType.Inventory);
    }

    /**
     * Request code 0 is the code showProfileChooser gives the choice dialog; the green play icon
     * comes back only if setup has finished.
     */
    @Override
    public void onConfirm(int requestCode) {
        Logger.debug("Inventory cancel: " + requestCode);

        if (requestCode == slotZero) {
            if (isSetupFinished()) { //set back to stop
                setActionIcon(slotOne);
            }
        }
    }

    /**
     * Enabled shows the green play icon and unlocks the profile text. Disabled shows the gray
     * icon, which also raises stopRequested, and clears slot 1 through ServiceHelper.
     */
    @Override
    protected void onEnabledChanged(boolean enable) {
        if (enable) {
            setActionIcon(slotOne);
            setProfileEnabled(true);
        } else {
            setActionIcon(slotZero);
            ServiceHelper.resetField(ScreenType.Inventory, slotOne);
        }
    }

    /**
     * Code 1 is the profile-failure dialog raised in onUiUpdate. For it the icon goes gray and,
     * once setup has finished, profile setup is requested again.
     */
    @Override
    public void onCancel(int requestCode) {
        Logger.debug("Inventory confirm: " + requestCode);

        if (requestCode == slotOne) { //Got profile set fail
            setActionIcon(slotZero);

            if (isSetupFinished()) {
                MainActivity.readerManager.setupProfile(activeProfile, ScreenType.Inventory);
            }
        }
    }

    /**
     * Handles the profile name chosen in the choice dialog. The two built-in names get localized
     * labels for display, but the raw value is what gets stored, so later lookups still match it.
     */
    @Override
    public void onConfirmValue(int requestCode, String value) {
        Logger.debug(String.format(Locale.US, "Inventory confirm: %d, %s", requestCode, value));

        if (requestCode == slotZero) { //Got profile name
            String displayName;
            if (value.equals(MainActivity.defaultProfile)) {
                displayName = mainActivity.getString(R.string.profile_default);
            } else if (value.equals(MainActivity.defaultTagOperationProfile)) {
                displayName = mainActivity.getString(R.string.profile_default_tag_operation);
            } else {
                displayName = value;
            }

            setDisplayText(slotOne, displayName);
            SettingKey target;
            // The storage key depends on the module. For example, with the module setting HT730
            // the name goes under INVENTORY_PROFILE_HT730, and every other module uses
            // INVENTORY_PROFILE.
            ModuleType module = ModuleType.fromName(settings.getString(SettingKey.MODULE));

            switch (module) {
                case HT730:
                    target = SettingKey.INVENTORY_PROFILE_HT730;
                    break;

                default:
                    target = SettingKey.INVENTORY_PROFILE;
                    break;
            }
            settings.setString(target, value);

            // The icon stays gray until the newly chosen profile has been set up.
            setActionIcon(slotZero);

            if (isSetupFinished()) {
                MainActivity.readerManager.setupProfile(activeProfile, ScreenType.Inventory);
            }
        }
    }

    @Override
    public void onReaderEvent(ResultCode result, ActionState action, String msg1, String msg2, Object params) {
    }

    /**
     * Keeps the controls in step with the reader's action. A confirmed Inventory6c stamps the
     * start time, shows the red stop icon and locks the profile and menu. A failed start only
     * reports the error. Stop logs the counts and unlocks the controls again, except menu item
     * index 1.
     */
    @Override
    public void onReaderActionChanged(ResultCode result, ActionState action, Object params) {
        Logger.info("onReaderActionChanged: " + result.toString() + ", " + action.toString());

        String msg;

        if (action == ActionState.Inventory6c) {
            if (result.equals(ResultCode.NoError)) {
                // Set here, after resetStats zeroed it in the worker, so elapsed time counts from
                // the reader's confirmation and not from the button press.
                startTime = System.currentTimeMillis();

                setActionIcon(slotTwo);
                setProfileEnabled(false);

                // Menu changes are posted to the UI thread; runOnUiThread runs them at once if the
                // caller is already on it.
                mainActivity.runOnUiThread(() -> binding.toolbar.getMenu().setGroupEnabled(modeZero, false));

            } else {
                if (params != null) {
                    MainActivity.showToast(params.toString(), Toast.LENGTH_LONG);

                    msg = "onReaderActionChanged Inventory6c error: Params-" + params.toString();
                } else {
                    msg = "onReaderActionChanged Inventory6c error: ResultCode-" + result.toString() + "";
                }
                Logger.error(msg);
            }
        } else if (action == ActionState.Stop) {

            // Reads both counts under the adapter lock so they match each other.
            synchronized (adapter) {
                Logger.info(String.format(Locale.US, "Inventory get %d total tags, %d unique tags in %s", adapter.getTotalCount(), adapter.getUniqueCount(), binding.timeText.getText().toString()));
            }

            setActionIcon(slotOne);
            setProfileEnabled(true);

            mainActivity.runOnUiThread(() -> {
                binding.toolbar.getMenu().setGroupEnabled(modeZero, true); //enable menu group
                binding.toolbar.getMenu().getItem(modeOne).setEnabled(false);
            });
        }
    }

    /**
     * On connect the profile is set up again. On disconnect profileReady is cleared, so the next
     * trigger press requests setup instead of starting a read.
     */
    @Override
    public void onReaderStateChanged(DeviceType deviceAction, ConnectState newState, Object params) {
        Logger.info("onReaderStateChanged: " + newState);
        switch (newState) {
            case Connected:
                MainActivity.readerManager.setupProfile(activeProfile, ScreenType.Inventory);

                refreshProfileName();
                break;

            case Disconnected:
                profileReady = false;

                refreshProfileName();
                setActionIcon(slotZero);
                setProfileEnabled(true);
                break;
        }
    }

    /**
     * Only the Trigger key acts. Once the profile is ready, key down starts reading and key up
     * stops it, so reading lasts while the trigger is held. Before that, a trigger press only
     * requests profile setup. All keys are ignored until setup has finished and while a stop is
     * requested.
     */
    @Override
    public void onReaderKeyChanged(KeyCode key, KeyState keyDownUp, Object params) {
        Logger.info("onReaderKeyChanged: " + key + ", " + keyDownUp);

        if (!isSetupFinished()) {
            Logger.debug("Wait setup RFID module finished");
            return;
        }
        if (isStopRequested()) {
            return;
        }

        KeyCode target = KeyCode.Trigger;
        if (isProfileReady()) {
            Logger.debug("onReaderKeyChanged ready to do action: " + key.toString() + ", " + keyDownUp.toString());

            if (key.equals(target)) {
                setRunning(keyDownUp.equals(KeyState.KeyDown));
            }
        } else {
            if (key.equals(target) && keyDownUp.equals(KeyState.KeyDown)) {
                Logger.debug("RFID module does not ready for profile setting, going to setup!");
                MainActivity.readerManager.setupProfile(activeProfile, ScreenType.Inventory);
            }
        }
    }

    /**
     * Writes the flag under the lock and then makes sure a worker exists to act on it. For
     * example, the first press submits a worker, and the matching release finds that worker still
     * live and only changes the flag.
     */
    private void setRunning(boolean enable) {
        synchronized (runningLock) {
            running = enable;
        }

        if (actionFuture == null || actionFuture.isDone()) {
            DoActionThread actionThread = new DoActionThread(this);
            actionFuture = actionExecutor.submit(actionThread);
        }
    }

    public boolean isRunning() {
        synchronized (runningLock) {
            return running;
        }
    }

    public boolean isStopRequested() {
        return stopRequested;
    }

    /**
     * Drops null or empty EPCs. RSSI comes from TagReadInfo when params are given and is 0
     * otherwise. The adapter update is posted to the UI thread, and the beeper sounds once per
     * read while the beeper setting is on.
     */
    @Override
    public void onTagRead(String epcData, Object params) {
        if (StringUtil.isNullOrEmpty(epcData)) {
            return;
        }

        float rssiDec = 0;

        if (params != null) {
            TagReadInfo info = (TagReadInfo) params;
            rssiDec = info.getRssi();
        }

        // Copied into an effectively final local so the lambda can capture it.
        float rssi = rssiDec;
        mainActivity.runOnUiThread(() -> recordTag(epcData, rssi));

        if (settings.getBoolean(SettingKey.INVENTORY_BEEPER)) {
            beeper.setEnabled(true);
            beeper.beep();
        }
    }

    /**
     * Adds each read with a count of 1 under the adapter lock, then pushes the unique and total
     * counts to slots 7 and 8.
     */
    private void recordTag(String epc, float rssi) {
        synchronized (adapter) {
            adapter.addTag(epc, rssi, 1);
        }

        setDisplayText(slotSeven, String.valueOf(adapter.getUniqueCount()));
        setDisplayText(slotEight, String.valueOf(adapter.getTotalCount()));
    }

    /**
     * Saves the adapter's tag map to the view model, which is where G0 seeds the list from.
     */
    @Override
    protected void persistTags() {
        viewModel.saveTags(adapter.getTagMap());
    }

    /**
     * Shows elapsed time as minutes, seconds and tenths, and the read rate as total reads per
     * elapsed second, keeping running extremes in maxRate and minRate.
     */
    @SuppressLint("DefaultLocale")
    private void updateRates() {
        if (startTime == 0) {
            return;
        }

        long timeDiff = System.currentTimeMillis() - startTime;
        double timeDiffSec = timeDiff / 1000.0;
        double rate = 0;
        int totalCount = 0;
        String timeLabel = "";

        int ms, sec, min, ss;

        // Example: timeDiff 75340 gives ms 340, which becomes 3 tenths, ss 75, sec 15 and min 1,
        // so the label is 1:15'3.
        ms = (int) timeDiff % 1000;
        ss = (int) timeDiff / 1000;
        sec = ss % 60;
        min = ss / 60;
        ms = ms / 100;

        timeLabel = String.format("%d:%02d\'%d", min, sec, ms);

        synchronized (adapter) {
            totalCount = adapter.getTotalCount();
        }

        if (totalCount == 0) {
            setDisplayText(slotFour, "0.0");
            setDisplayText(slotFive, "0.0");
            setDisplayText(slotSix, "0.0");
            setDisplayText(slotSeven, "0.0");
            setDisplayText(slotEight, "0.0");
        } else {
            // Example: 500 total reads after 2.5 s gives a rate of 200.000.
            rate = totalCount / timeDiffSec;
            setDisplayText(slotSix, String.format("%.3f", rate));

            // The max label is redrawn only when a new peak appears, so it keeps showing the
            // highest rate since the last reset.
            if (rate > maxRate) {
                maxRate = rate;
                setDisplayText(slotFive, String.format("%.3f", rate));
            }

            // A zero rate shows 0.0 without becoming the stored minimum, so it cannot pin the
            // minimum at zero.
            if (minRate > rate) {
                String minLabel;
                if (rate == 0) {
                    minLabel = "0.0";
                } else {
                    minRate = rate;
                    minLabel = String.format("%.3f", rate);
                }

                setDisplayText(slotFour, minLabel);
            }
        }

        setDisplayText(slotTwo, timeLabel);
    }

    /**
     * Sends text with the Inventory screen and a slot id; the Text case of onUiUpdate maps the
     * same ids to views.
     */
    private void setDisplayText(int identifier, String text) {
        ServiceHelper.updateText(ScreenType.Inventory, identifier, text);
    }

    /**
     * Modes match the Icon cases in onUiUpdate: 0 is a disabled gray play button, 1 a green play
     * button and 2 a red stop button.
     */
    private void setActionIcon(int mode) {
        Logger.debug("updateUIAction: " + mode);
        ServiceHelper.updateUi(ScreenType.Inventory, slotThree, UiUpdateType.Icon, mode);
    }

    private void setProfileEnabled(boolean enable) {
        Logger.debug("updateUIProfile: " + enable);
        ServiceHelper.updateUi(ScreenType.Inventory, slotOneAlt, UiUpdateType.Enable, enable);
    }

    /**
     * Clears the list and puts every counter and label back to its starting value. With startTime
     * at 0, updateRates stays idle until the next confirmed inventory.
     */
    private void resetStats() {
        clearAdapter();

        maxRate = 0;
        minRate = Double.MAX_VALUE;
        startTime = 0;

        setDisplayText(slotFour, "0.0");
        setDisplayText(slotFive, "0.0");
        setDisplayText(slotSix, "0.0");
        setDisplayText(slotSeven, "0");
        setDisplayText(slotEight, "0");
        setDisplayText(slotTwo, "0:00:0");
    }

    /**
     * Sends a Reset for slot 9; the Reset case in onUiUpdate clears the adapter under its lock.
     */
    private void clearAdapter() {
        ServiceHelper.updateUi(ScreenType.Inventory, slotNine, UiUpdateType.Reset, null);
    }

    /**
     * Any error is only logged, and the profile text keeps its previous value.
     */
    private void refreshProfileName() {
        try {
            ModuleType module = ModuleType.fromName(settings.getString(SettingKey.MODULE));
            String profileName = ServiceHelper.getProfileName(settings, module, ProfileType.Inventory);
            binding.profileText.setText(profileName);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Dispatches by the bundle's type and id. Dialog on slot 1 shows the profile-failure prompt,
     * Enable and Text set views by slot, Icon on slot 3 changes the action button, and Reset on
     * slot 9 clears the list.
     */
    @Override
    public void onUiUpdate(Bundle params) {
        int type = params.getInt("type");
        switch (UiUpdateType.fromId(type)) {
            case Dialog:
                int identifier = params.getInt("id");
                if (identifier == slotOne) {
                    String title = mainActivity.getString(R.string.text_dlg_profile_fail);
                    String message = mainActivity.getString(R.string.text_set_profile_fail) + binding.profileText.getText().toString();
                    String positive = mainActivity.getString(R.string.dialog_retry);
                    String negative = mainActivity.getString(R.string.dialog_cancel);

                    // Request code 1 means the retry or cancel answer comes back through the
                    // dialog callbacks with code 1.
                    ConfirmDialogs.show(mainActivity, title, message, positive, negative, 1, this);
                }
                break;
            case Enable:
                boolean enable = params.getBoolean("enable");
                identifier = params.getInt("id");

                if (identifier == slotOne) {
                    binding.profileText.setEnabled(enable);
                }
                break;
            case Icon:
                int number = params.getInt("number");
                identifier = params.getInt("id");
                int drawable = R.drawable.ic_play;
                if (identifier == slotThree) {
                    switch (number) {
                        case 0:
                            // Icon mode 0 also raises stopRequested, which ends both worker loops
                            // and blocks the trigger; mode 1 clears it again. So the icon state
                            // doubles as the stop gate.
                            stopRequested = true;

                            binding.actionButton.setEnabled(false);
                            binding.actionContainer.setBackground(ContextCompat.getDrawable(C(), R.drawable.bg_round_btn_gray));

                            drawable = R.drawable.ic_play;
                            binding.actionButton.setImageResource(drawable);
                            break;

                        case 1:
                            stopRequested = false;

                            binding.actionButton.setEnabled(true);
                            binding.actionContainer.setBackground(ContextCompat.getDrawable(C(), R.drawable.bg_round_btn_green));

                            drawable = R.drawable.ic_play;
                            binding.actionButton.setImageResource(drawable);
                            break;

                        case 2:
                            binding.actionButton.setEnabled(true);
                            binding.actionContainer.setBackground(ContextCompat.getDrawable(C(), R.drawable.bg_round_btn_red));

                            drawable = R.drawable.ic_stop;
                            binding.actionButton.setImageResource(drawable);
                            break;
                    }
                    break;
                }
                break;
            case Reset:
                identifier = params.getInt("id");
                if (identifier == slotNine) {
                    synchronized (adapter) {
                        adapter.clear();
                    }
                }
                break;
            case Text:
                String text = params.getString("text");
                identifier = params.getInt("id");
                View target = null;

                if (identifier == slotOne) {
                    target = binding.profileText;
                } else if (identifier == slotTwo) {
                    target = binding.timeText;
                } else if (identifier == slotFour) {
                    target = binding.minRateText;
                } else if (identifier == slotFive) {
                    target = binding.maxRateText;
                } else if (identifier == slotSix) {
                    target = binding.rateText;
                } else if (identifier == slotSeven) {
                    target = binding.uniqueText;
                } else if (identifier == slotEight) {
                    target = binding.totalText;
                }

                // Ids with no matching view are ignored.
                if (target != null) {
                    if (target instanceof TextView) {
                        ((TextView) target).setText(text);
                    }
                }
                break;
        }
    }

    /**
     * The action button asks to run when the reader is stopped and to stop otherwise. It does
     * nothing until a reader exists and the profile is ready.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_inventory_profile:
                showProfileChooser();
                break;
            case R.id.inventory_action:
                if (MainActivity.readerManager.getReader() != null && isProfileReady()) {
                    boolean isRunning = MainActivity.readerManager.getReader().getAction() == ActionState.Stop;
                    setRunning(isRunning);
                }
                break;
        }
    }

    /**
     * The row's view tag holds its view holder, and the EPC shown in that holder is passed in a
     * bundle to whichever of the four tag actions is chosen. The method returns true so the long
     * press is consumed even when no reader exists.
     */
    @Override
    public boolean onLongClick(View v) {
        Logger.info("=====onLongClick=====");

        if (MainActivity.readerManager.getReader() == null) {
            return true;
        }

        try {
            TagListAdapter.TagViewHolder holder = (TagListAdapter.TagViewHolder) v.getTag();
            String tagUid = holder.epcText.getText().toString();

            LayoutInflater inflater = mainActivity.getLayoutInflater();
            View content = inflater.inflate(R.layout.dialog_tag_action, null);
            TagActionDialogBinding dialogBinding = TagActionDialogBinding.bind(content);
            dialogBinding.epcText.setText(tagUid);

            Bundle params = new Bundle();
            params.putString("tagEpc", tagUid);

            AlertDialog dialog = new AlertDialog.Builder(mainActivity).setTitle(R.string.text_tag_action)
                    .setView(content).show();

            dialogBinding.readWriteButton.setOnClickListener(viewItem -> openReadWriteFragment(params, dialog, viewItem));
            dialogBinding.findButton.setOnClickListener(viewItem -> openTagFindFragment(params, dialog, viewItem));
            dialogBinding.lockButton.setOnClickListener(viewItem -> openTagLockFragment(params, dialog, viewItem));
            dialogBinding.killButton.setOnClickListener(viewItem -> openTagKillFragment(params, dialog, viewItem));
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return true;
    }

    /**
     * Navigates first and dismisses the dialog afterwards; the three helpers below follow the same
     * order with other destinations.
     */
    private void openReadWriteFragment(Bundle params, AlertDialog dialog, View v) {
        mainActivity.navigate(R.id.tagReadWriteFragment, params);
        dialog.dismiss();
    }

    private void openTagFindFragment(Bundle params, AlertDialog dialog, View v) {
        mainActivity.navigate(R.id.tagFindFragment, params);
        dialog.dismiss();
    }

    private void openTagLockFragment(Bundle params, AlertDialog dialog, View v) {
        mainActivity.navigate(R.id.tagLockFragment, params);
        dialog.dismiss();
    }

    private void openTagKillFragment(Bundle params, AlertDialog dialog, View v) {
        mainActivity.navigate(R.id.tagKillFragment, params);
        dialog.dismiss();
    }

    /**
     * Clear resets the list and counters. Save writes one line per tag into a file named with a
     * timestamp. The method returns false in every case.
     */
    @Override
    public boolean i(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.tab_clear:
                resetStats();
                break;
            case R.id.tab_save:
                ConcurrentHashMap<String, TagInfo> tags = adapter.getTagMap();
                StringBuilder sb = new StringBuilder();
                for (String key : tags.keySet()) {
                    sb.append(Objects.requireNonNull(tags.get(key)).toLine());
                    sb.append("\n");
                }

                // An empty tag map saves nothing and returns at once.
                if (sb.toString().equals("")) {
                    return false;
                }

                Calendar calendar = Calendar.getInstance();
                Date date = calendar.getTime();
                // The timestamp is local time from year to second as 14 digits, so files from
                // different seconds get distinct names.
                DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                String formattedDate = df.format(date);

                // The text is stored under saveData just before saveTagsToFile is called with the
                // file name.
                settings.putString("saveData", sb.toString());
                ServiceHelper.saveTagsToFile(mainActivity, "TagAccess" + formattedDate + ".txt");
                break;
        }
        return false;
    }

    /**
     * Lists the profile names stored for the current module and offers them with the current one
     * selected, using request code 0. The action icon goes gray first, so reading cannot start
     * while the dialog is open.
     */
    private void showProfileChooser() {
        ModuleType module = ModuleType.fromName(settings.getString(SettingKey.MODULE));
        String currentProfile = ServiceHelper.getProfileName(settings, module, ProfileType.Inventory);
        try {
            String serializedProfiles = null;
            switch (module) {
                case HT730:
                    serializedProfiles = settings.getString(SettingKey.PROFILE_LIST_HT730);
                    break;

                default:
                    serializedProfiles = settings.getString(SettingKey.PROFILE_LIST);
                    break;
            }

            // Parsing errors are caught below and logged, and then no dialog is shown.
            String[] profileNames = ProfileListParser.parse(serializedProfiles).getNames();

            setActionIcon(slotZero);
            ServiceHelper.showChoiceDialog(mainActivity, mainActivity.getString(R.string.text_profile), profileNames, currentProfile, 0, this);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    // Loads the inventory profile and applies it to the reader
    @Override
    protected boolean applyProfile() {
        InventoryProfile profile = ServiceHelper.loadProfile(settings, ProfileType.Inventory);
        return MainActivity.readerManager.applyProfile(profile, true);
    }
}
