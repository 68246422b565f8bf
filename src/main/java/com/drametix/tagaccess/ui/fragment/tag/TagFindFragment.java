/*
 * Drives a tag-finding screen. The user picks a target EPC, and one background worker repeatedly
 * selects that tag and runs inventory while a scan is requested, then stops the reader when it is
 * not. Button clicks and the reader's trigger key only write the shared scanRequested flag under
 * scanLock, and they submit the worker if none is running. The worker polls that flag every 10 ms.
 * Each RSSI reading is scaled onto a 12-level histogram and a 1–5 find level. UI changes are
 * posted as Bundles keyed by type, id and number; onUiUpdate applies them and also sets or clears
 * the stopped flag that ends the worker loop.
 */
package com.drametix.tagaccess.ui.fragment.tag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import lib.rfid.reader.action.ActionState;
import lib.rfid.reader.action.ResultCode;
import lib.rfid.reader.connection.state.ConnectState;
import lib.rfid.reader.data.rssi.RssiData;
import lib.rfid.reader.device.ReaderDevice;
import lib.rfid.reader.device.key.KeyCode;
import lib.rfid.reader.device.key.KeyState;
import lib.rfid.reader.util.ThreadUtil;
import lib.rfid.reader.util.text.StringUtil;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.TagListViewModel;
import com.drametix.tagaccess.common.AppSettings;
import com.drametix.tagaccess.common.BaseTagFragment;
import com.drametix.tagaccess.common.ConfirmDialogs;
import com.drametix.tagaccess.common.InventoryProfile;
import com.drametix.tagaccess.common.ServiceHelper;
import com.drametix.tagaccess.constants.ModuleType;
import com.drametix.tagaccess.constants.ScreenType;
import com.drametix.tagaccess.constants.SettingKey;
import com.drametix.tagaccess.constants.UiUpdateType;
import com.drametix.tagaccess.databinding.FragmentTagFindBinding;
import com.drametix.tagaccess.ui.editing.IConfirmDialogCallback;
import com.drametix.tagaccess.ui.fragment.tag.histogram.HistogramData;
import com.drametix.tagaccess.ui.setting.profile.ProfileType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.tinylog.Logger;

public class TagFindFragment extends BaseTagFragment implements View.OnClickListener, IConfirmDialogCallback {
    private final int STATE_IDLE = 0;
    /**
     * Holds the same value as STATE_IDLE, so setButtonState treats it exactly like idle.
     */
    private final int STATE_DISCONNECTED = 0;
    private final int STATE_READY = 1;
    private final int STATE_WORKING = 2;
    /**
     * Of these three, only ICON_STOP is sent by setButtonState. ICON_STOP_ALT shares the value 1
     * with ICON_PLAY_STATE, so onUiUpdate reads it as the enabled green state.
     */
    private final int ICON_PLAY = 0;
    private final int ICON_STOP_ALT = 1;
    private final int ICON_STOP = 2;
    /**
     * Numbers carried by Icon updates. In onUiUpdate, 0 greys the run button and sets stopped, and
     * 1 enables it in green and clears stopped.
     */
    private final int ICON_NONE = 0;
    private final int ICON_PLAY_STATE = 1;
    /**
     * Number of histogram bars; it is also the upper clamp for the scaled RSSI value in
     * onReaderDataReceived.
     */
    private final int histogramLevels = 12;
    /**
     * RSSI thresholds in dBm that map to full and to zero histogram height. loadRssiThresholds
     * overwrites them by device type.
     */
    private int rssiNear = -30;
    private int rssiFar = -60;
    private final HistogramData histogram = new HistogramData(histogramLevels);
    /**
     * Settings store used to load the TagFinder profile and, in the failure dialog, the configured
     * module type.
     */
    private AppSettings profileHelper;
    private FragmentTagFindBinding binding;
    private MainActivity mainActivity;
    /**
     * Single-thread executor, created in onCreateView and shut down in H0, so it runs at most one
     * DoActionThread at a time.
     */
    ExecutorService executor;
    /**
     * Handle of the last submitted worker. startDoAction submits a new one only when this is null
     * or done.
     */
    Future<?> actionFuture = null;
    /**
     * Set by stopAction and by an ICON_NONE Icon update; cleared in X0 and by an ICON_PLAY_STATE
     * update. While it is true the worker leaves its loop and trigger presses are ignored.
     */
    boolean stopped = false;
    /**
     * Read by the worker and written by UI callbacks. It is assigned in X0 before anything reads
     * it, and accesses are guarded by scanLock.
     */
    Boolean scanRequested;
    /**
     * Monitor that pairs the write in startDoAction with the read in isScanRequested, which runs
     * on the worker thread.
     */
    private final Object scanLock = new Object();

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The run button toggles: if the reader reports Stop, a scan is requested; otherwise a
        // stop is requested. Nothing happens without a reader or before the profile is ready.
        if (id == R.id.action_run) {
            if (MainActivity.readerManager.getReader() != null) {
                if (isProfileReady()) {
                    startDoAction(MainActivity.readerManager.getReader().getAction() == ActionState.Stop);
                }
            }
        } else if (id == R.id.tag_epc_f) {
            // Opens the editor for the target EPC field. The worker reads this field each time it
            // starts an inventory.
            ServiceHelper.editEpc(mainActivity, binding.tagEpcF);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentTagFindBinding.inflate(inflater, container, false);
        mainActivity = (MainActivity) B1();
        profileHelper = new AppSettings(mainActivity);

        binding.tagEpcF.setOnClickListener(this);
        binding.actionRun.setOnClickListener(this);

        tagViewModel = new ViewModelProvider(B1()).get(TagListViewModel.class);
        // A non-null "tagEpc" string from A() overwrites the view model's EPC before it is shown
        // in the field.
        if (A() != null) {
            String tagEpc = A().getString("tagEpc");
            if (tagEpc != null) {
                tagViewModel.setEpc(tagEpc);
            }
        }

        ServiceHelper.setText(binding.tagEpcF, tagViewModel.getEpc());
        // A new executor is made on each onCreateView. After H0 shuts it down, a submit from
        // startDoAction would be rejected.
        executor = Executors.newSingleThreadExecutor();

        return binding.getRoot();
    }

    @Override
    public void H0() {
        // shutdown lets a running worker finish but accepts no new tasks.
        executor.shutdown();
        super.H0();
    }

    @Override
    protected void stopAction() {
        if (MainActivity.readerManager.getReader() != null) {
            // Only when the reader is mid-action and has a UHF module does this request a stop,
            // then wait in 50 ms steps until the reader reports Stop or is no longer Connected.
            if (MainActivity.readerManager.getReader().getAction() != ActionState.Stop
                    && MainActivity.readerManager.getReader().getUhf() != null) {
                startDoAction(false);

                while (MainActivity.readerManager.getReader().getAction() != ActionState.Stop
                        && MainActivity.readerManager.getReader().getConnectState() == ConnectState.Connected) {
                    ThreadUtil.sleep(50);
                }
            }
        }

        // Set after the wait so the worker's next isStopped check ends its loop. A future still
        // running is then cancelled with interruption.
        stopped = true;

        if (actionFuture != null && !actionFuture.isDone()) {
            actionFuture.cancel(true);
            Logger.debug("Cancel DoAction thread terminate");
        }
    }

    @Override
    public void X0() {
        super.X0();

        // The run button starts greyed (ICON_NONE) until onProfileResult reports success and moves
        // it to idle.
        setButtonState(STATE_READY);

        MainActivity.currentFragment = this;
        // Must exist before isScanRequested runs, because it reads it.
        scanRequested = new Boolean(false);
        ServiceHelper.setActivityFlag(mainActivity, false);

        // Clears what a previous visit left behind, so a new worker can be submitted and does not
        // exit at once.
        stopped = false;
        actionFuture = null;
        // Thresholds depend on the connected device type, so they are reloaded each time X0 runs.
        loadRssiThresholds();

        MainActivity.readerManager.setupProfile(profile, ScreenType.Find);
    }

    @Override
    public void onConfirm(int dialogId) {

    }

    @Override
    protected void onProfileResult(boolean success) {
        // Success enables the run button (ICON_PLAY_STATE). Failure keeps it greyed and posts
        // dialog id 0 for the Find screen; onUiUpdate's Dialog case builds the retry/cancel prompt
        // for that id.
        if (success) {
            setButtonState(STATE_IDLE);
        } else {
            setButtonState(STATE_READY);
            ServiceHelper.sendDialog(ScreenType.Find, 0);
        }
    }

    @Override
    public void onCancel(int dialogId) {
        // Id 0 is the profile-failure dialog. Profile setup is requested again only if
        // isSetupFinished is true.
        if (dialogId == 0) {   // retry setting
            setButtonState(STATE_READY);
            if (isSetupFinished()) {
                MainActivity.readerManager.setupProfile(profile, ScreenType.Find);
            }
        }
    }

    @Override
    public void onReaderAccessResult(ResultCode result, ActionState operation, String epc, String data, Object triggerState) {}

    @Override
    public void onReaderActionChanged(ResultCode result, ActionState action, Object keyState) {
        Logger.info("onReaderActionChanged: " + result.toString() + ", " + action.toString());

        // Only Inventory6c and Stop change the button. A successful inventory start shows the red
        // stop button and locks the EPC field. A failed start shows the result code as a toast and
        // leaves the button as it was.
        if (action == ActionState.Inventory6c) {
            if (result.equals(ResultCode.NoError)) {
                setButtonState(STATE_WORKING);
            } else {
                MainActivity.showToast(result.toString(), Toast.LENGTH_LONG);
                Logger.error("onReaderActionChanged Inventory6c error: " + result.toString());
            }
        } else if (action == ActionState.Stop) {
            setButtonState(STATE_IDLE);
        }
    }

    @Override
    public void onReaderKeyChanged(KeyCode key, KeyState action, Object obj) {
        Logger.info("onReaderKeyChanged: " + key + ", " + action);

        // Trigger handling needs setup finished, not stopped, and profile ready. With the profile
        // ready, key down starts a scan and any other key state stops it. Without it, a trigger
        // press only runs profile setup again.
        if (isSetupFinished()) {
            if (!isStopped()) {
                if (isProfileReady()) {
                    if (key.equals(KeyCode.Trigger)) {
                        startDoAction(action.equals(KeyState.KeyDown));
                    }
                } else {
                    if (key.equals(KeyCode.Trigger) && action.equals(KeyState.KeyDown)) {
                        Logger.debug("RFID module does not ready for profile setting, going to setup!");
                        MainActivity.readerManager.setupProfile(profile, ScreenType.Find);
                    }
                }
            }
        } else {
            Logger.debug("Wait setup RFID module finished");
        }
    }

    @Override
    public void onReaderDataReceived(String key, Object data) {
        // Null data is ignored; non-null data is cast to RssiData.
        if (data != null) {
            float rssi = ((RssiData) data).getRssi();
            // scale the RSSI between the far and near thresholds onto the histogram levels
            int value = (int) ((rssi - rssiFar) / (rssiNear - rssiFar) * histogramLevels);
            // Only the top is clamped. With the default thresholds (-30 near, -60 far), -45 dBm
            // gives 15/30*12 = 6. -20 dBm gives 16, which is clamped to 12. -70 dBm gives -4,
            // which passes through. The cast truncates toward zero, so -62 dBm gives -0.8, which
            // becomes 0.
            if (value > histogramLevels) {
                value = histogramLevels;
            }

            // The keys type, number and text are the ones onUiUpdate's RSSI case reads. text
            // carries the raw reading, such as "-45.0dBm".
            Bundle bundle = new Bundle();
            bundle.putInt("type", UiUpdateType.RSSI.getValue());
            bundle.putInt("number", value);
            bundle.putString("text", rssi + "dBm");

            MainActivity.sendUiUpdate(ScreenType.Find, bundle);

            // Maps value to a find level from 1 to 5: up to 2 gives 1, 3–5 gives 2, 6–8 gives 3,
            // 9–10 gives 4, and 11–12 gives 5. A value of 6 gives 3, and any negative value gives
            // 1.
            int level = 0;
            if (value > 2) {
                level = 2;
            } else {
                level = 1;
            }

            if (value > 5) {
                level += 1;
            }
            if (value > 8) {
                level += 1;
            }
            if (value > 10) {
                level += 1;
            }

            mainActivity.setFindLevel(level);
        }
    }

    @Override
    public void onReaderStateChanged(ReaderDevice readerInfo, ConnectState state, Object obj) {
        Logger.info("onReaderStateChanged: " + state);

        switch (state) {
            // A disconnect clears moduleReady and greys the run button. When onUiUpdate applies
            // that ICON_NONE update, it also sets stopped.
            case Disconnected:
                moduleReady = false;
                setButtonState(STATE_READY);
                break;
            case Connected:
                // On connect the thresholds are reloaded, since the device type may differ, before
                // the profile is set up again.
                loadRssiThresholds();

                MainActivity.readerManager.setupProfile(profile, ScreenType.Find);
                break;
        }
    }

    @Override
    public void onUiUpdate(Bundle bundle) {
        UiUpdateType type = UiUpdateType.fromValue(bundle.getInt("type"));
        switch (type) {
            case Enable: {
                boolean enable = bundle.getBoolean("enable");
                int id = bundle.getInt("id");
                // Enable id 0 is the EPC field, the index that setFindModuleStatus uses.
                if (id == 0) {
                    binding.tagEpcF.setEnabled(enable);
                }
                break;
            }
            case Icon: {
                int id = bundle.getInt("id");
                // Icon id 1 is the run button, the id that setIconState sends. Each recognised
                // number sets the background, enabled state and icon. Any other number leaves
                // everything unchanged, because the break exits the switch before
                // setImageResource.
                if (id == 1) {
                    int number = bundle.getInt("number");
                    int icon = R.drawable.ic_play;
                    if (number == ICON_NONE) {
                        // Greying the button also ends the worker loop and makes
                        // onReaderKeyChanged ignore the trigger.
                        stopped = true;

                        binding.actionRun.setEnabled(false);
                        binding.actionRun.setBackground(ContextCompat.getDrawable(C(), R.drawable.bg_round_btn_gray));
                    } else if (number == ICON_PLAY_STATE) {
                        // Enabling the button clears stopped, so the trigger and a new worker can
                        // run again.
                        stopped = false;

                        binding.actionRun.setEnabled(true);
                        binding.actionRun.setBackground(ContextCompat.getDrawable(C(), R.drawable.bg_round_btn_green));
                    } else if (number == ICON_STOP) {
                        icon = R.drawable.ic_stop;
                        binding.actionRun.setEnabled(true);
                        binding.actionRun.setBackground(ContextCompat.getDrawable(C(), R.drawable.bg_round_btn_red));
                    } else {
                        break;
                    }

                    binding.actionRun.setImageResource(icon);
                }
                break;
            }
            case RSSI: {
                int number = bundle.getInt("number");
                String unit = bundle.getString("text");

                // The same histogram object is updated and handed to the view on each reading.
                histogram.update(number, unit);
                binding.histogramView.setData(histogram);
                break;
            }
            case Dialog: {
                int id = bundle.getInt("id");
                // Dialog id 0 is the profile-failure prompt. Its message appends the TagFinder
                // profile name for the configured module, and it passes id 0 and this fragment as
                // the callback.
                if (id == 0) {
                    ModuleType source = ModuleType.fromValue(profileHelper.getValue(SettingKey.MODULE));
                    String title = mainActivity.getString(R.string.text_dlg_profile_fail);
                    String profileName = ServiceHelper.getProfileName(profileHelper, source, ProfileType.TagFinder);
                    String msg = mainActivity.getString(R.string.text_set_profile_fail) + profileName;
                    String btn1 = mainActivity.getString(R.string.dialog_retry);
                    String btn2 = mainActivity.getString(R.string.dialog_cancel);
                    ConfirmDialogs.show(mainActivity, title, msg, btn1, btn2, 0, this);
                }
                break;
            }
        }
    }

    @Override
    protected void saveEpc() {
        // Copies the field back to the shared view model, passing an empty string as getText's
        // default.
        tagViewModel.setEpc(ServiceHelper.getText(binding.tagEpcF, ""));
    }

    @Override
    protected boolean applyProfile() {
        // Loads the TagFinder profile and passes true to setProfile; the kill screen loads
        // TagOperation and passes false.
        InventoryProfile source = ServiceHelper.loadProfile(profileHelper, ProfileType.TagFinder);
        return MainActivity.readerManager.setProfile(source, true);
    }

    private void startDoAction(boolean start) {
        // The flag is written under scanLock before any submit, so a worker that is already
        // running sees the new request on its next 10 ms poll.
        synchronized (scanLock) {
            scanRequested = start;
        }

        // A worker is submitted only when none is running, so repeated toggles reuse the live one.
        if (actionFuture == null || actionFuture.isDone()) {
            DoActionThread doThread = new DoActionThread(this);
            actionFuture = executor.submit(doThread);
        }
    }

    private void setFindModuleStatus(int index, boolean enable) {
        ServiceHelper.setEnable(ScreenType.Find, index, enable);
    }

    private void loadRssiThresholds() {
        // Without a reader, the current thresholds stay as they are. HT730 uses a window 15 dB
        // lower (-45 to -75); other devices use -30 to -60. Both windows are 30 dB wide, so each
        // of the 12 levels spans 2.5 dB.
        if (MainActivity.readerManager.getReader() != null) {
            switch (MainActivity.readerManager.getReader().getDeviceType()) {
                case HT730:
                    rssiNear = -45;
                    rssiFar = -75;
                    break;
                default:
                    rssiNear = -30;
                    rssiFar = -60;
                    break;
            }
        }
    }

    private void setIconState(int state) {
        // Sends an Icon update with id 1, the run button id that onUiUpdate checks.
        ServiceHelper.sendUpdate(ScreenType.Find, 1, UiUpdateType.Icon, state);
    }

    private void setButtonState(int state) {
        // STATE_READY sends ICON_NONE and returns early. IDLE and WORKING fall through to send
        // ICON_PLAY_STATE or ICON_STOP. Any other value changes nothing.
        int buttonState = ICON_PLAY_STATE;
        if (state == STATE_IDLE) {
            setFindModuleStatus(0, true);
        } else if (state == STATE_READY) {
            setFindModuleStatus(0, true);
            setIconState(ICON_NONE);
            return;
        } else if (state == STATE_WORKING) {
            buttonState = ICON_STOP;
            setFindModuleStatus(0, false);
        } else {
            return;
        }

        setIconState(buttonState);
    }

    public boolean isScanRequested() {
        // Reads the flag while holding scanLock, paired with the write in startDoAction.
        synchronized (scanLock) {
            return scanRequested;
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Worker loop run on the executor. Every 10 ms it compares the requested state with the
     * reader's action, and it starts an inventory or stops the reader only when they differ. It
     * ends when the reader or UHF module is missing, when the EPC field is empty at start, when
     * errors exceed 3, or when the fragment reports stopped.
     */
    public class DoActionThread implements Runnable {
        TagFindFragment fragment;
        public DoActionThread(TagFindFragment f) {
            fragment = f;
        }
        @Override
        public void run() {
            // a failed stop counts more than a failed inventory, so it triggers a reconnect at once
            int accumulatedError = 0;
            String message = "";

            while (true) {
                ThreadUtil.sleep(10); // thread sleep for 10ms
                // Read once per pass, so every decision below uses the same value.
                boolean doScan = fragment.isScanRequested();

                // Checked on every pass; a missing reader or UHF module ends the worker without
                // touching the reader.
                if (MainActivity.readerManager.getReader() == null) {
                    message = "Reader is not ready";
                    Logger.error(message);
                    break;
                } else if (MainActivity.readerManager.getReader().getUhf() == null) {
                    message = "UHF is not ready";
                    Logger.error(message);
                    break;
                }

                if (doScan) {
                    // Acts only when the reader is idle. While an inventory is already running,
                    // the pass just falls through and polls again.
                    if (MainActivity.readerManager.getReader().getAction() == ActionState.Stop) {
                        // An empty EPC ends the worker at once with a toast, so a later request
                        // needs a fresh submit through startDoAction.
                        if (StringUtil.isNullOrEmpty(ServiceHelper.getText(binding.tagEpcF, ""))) {
                            MainActivity.showToast(d0(R.string.epc_empty), Toast.LENGTH_LONG);
                            break;
                        }

                        // The tag is selected before each inventory. A failed select or a failed
                        // inventory adds 1, and a successful inventory resets the count, so four
                        // failures with no success between them lead to the reconnect.
                        if (!MainActivity.readerManager.selectTag(ServiceHelper.getText(binding.tagEpcF, ""))) {
                            message = "Select tag error";
                            Logger.error(message);

                            MainActivity.showToast(d0(R.string.select_tag_error), Toast.LENGTH_LONG);
                            accumulatedError++;
                        } else {
                            ResultCode ret = MainActivity.readerManager.getReader().getUhf().inventory();
                            Logger.debug("DoActionThread inventory: " + ret.toString());
                            if (ret != ResultCode.NoError) {
                                accumulatedError++;
                            } else {
                                accumulatedError = 0;
                            }
                        }

                        // Waits 100 ms after each command before the next poll.
                        ThreadUtil.sleep(100);
                    }

                } else {
                    // With no scan requested, a reader that is still running is stopped. A failed
                    // stop adds 4, which alone exceeds the threshold of 3.
                    if (MainActivity.readerManager.getReader().getAction() != ActionState.Stop) {
                        ResultCode ret = MainActivity.readerManager.getReader().getUhf().stop();
                        Logger.debug("DoActionThread stop: " + ret.toString());
                        if (ret != ResultCode.NoError) {
                            accumulatedError += 4;
                        } else {
                            accumulatedError = 0;
                        }

                        ThreadUtil.sleep(100);
                    }
                }

                // Above 3, the reader is disconnected and the worker ends.
                if (accumulatedError > 3) {
                    message = "Reader abnormal, disconnect and try to reconnect...";
                    Logger.error(message);

                    MainActivity.showToast(d0(R.string.device_abnormal), Toast.LENGTH_LONG);
                    MainActivity.readerManager.getReader().disconnect();
                    break;
                }

                // Checked last, so a command already issued in this pass completes before the loop
                // ends.
                if (fragment.isStopped()) {
                    break;
                }
            }

            Logger.debug("DoActionThread finished");
        }
    }
}
