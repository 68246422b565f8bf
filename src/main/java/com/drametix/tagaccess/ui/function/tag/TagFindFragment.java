/*
 * Runs a tag-finding screen: the user picks an EPC, starts an inventory masked to that tag, and
 * each reading's RSSI becomes a histogram level and a beep tone that rises as the signal grows.
 * The run button and the trigger both set a run request that a single DoActionThread polls,
 * applying the EPC as a select mask and starting or stopping inventory on the reader held by
 * MainService. Button clicks do not act at once; they set pending flags that two delay loops turn
 * into a start after about 200 polls or a stop after about 300. UI updates are built as bundles
 * keyed by type, id and number, the keys onReaderCreate reads to change the views. The flags
 * stopped and inventoryActive and the pending flags are shared between the UI thread and these
 * worker loops.
 */
package com.drametix.tagaccess.ui.function.tag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import app.reader.setting.OnOff;
import app.reader.setting.ResultCode;
import app.reader.setting.TagOperation;
import app.reader.setting.Toggle;

import app.reader.base.AbstractReader;
import app.reader.types.KeyState;
import app.reader.types.KeyType;
import app.bluetooth.state.ConnectionState;
import app.reader.model2.TagReading;
import rfid.reader.service.ThreadUtil;
import app.bluetooth.support.NumericStrings;

import com.drametix.lib.reader.params.DisplayTags;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.ScanState;
import com.drametix.tagaccess.binding.TagFindBinding;
import com.drametix.tagaccess.config2.BundleEventType;
import com.drametix.tagaccess.config2.ReaderModel;
import com.drametix.tagaccess.config2.ScanMode;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.device.ReaderSettings;
import com.drametix.tagaccess.service.MainService;
import com.drametix.tagaccess.ui.function.tag.histogram.HistogramData;
import com.drametix.tagaccess.ui.setting.profile.ProfileType;
import com.drametix.tagaccess.util.DialogHelper;
import com.drametix.tagaccess.util.ReaderActionFragment;
import com.drametix.tagaccess.util.ReaderProfile;
import com.drametix.tagaccess.util.SettingsDialogs;
import com.drametix.tagaccess.util.TagUtils;
import com.drametix.tagaccess.util.callback.StatusListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TagFindFragment extends ReaderActionFragment implements View.OnClickListener, StatusListener {

    // constant
    private final int stateIdle = 0;
    /**
     * States passed to setButtonState; stateStop has the same value as stateIdle, so it would
     * select the same branch.
     */
    private final int stateStop = 0;
    private final int stateRun = 1;
    private final int stateError = 2;

    /**
     * Icon codes sent as the bundle number: onReaderCreate maps 1 to the enabled green play
     * button, 0 to the disabled gray one and 2 to the red stop button. setIcon also passes modeOn
     * as the bundle id, and onReaderCreate only handles icons with id 1.
     */
    private final int modeOff = 0;
    private final int modeOn = 1;
    private final int modeAlt = 2;

    private final int modeNone = 0;
    private final int modeSingle = 1;

    /**
     * Number of histogram steps that onReaderValue spreads the window between rssiFar and rssiNear
     * over.
     */
    private final int rssiLevels = 12;
    /**
     * Signal bounds in dBm for the top and zero levels; updateRssiRange replaces them per module
     * type.
     */
    private int rssiNear = -30;
    private int rssiFar = -60;

    /**
     * One histogram reused for every RSSI bundle; onReaderCreate sets the level and label, then
     * hands it to the view again.
     */
    private final HistogramData rssiHistogram = new HistogramData(rssiLevels);

    // binding
    private TagFindBinding binding;
    private MainActivity mainActivity;

    private SettingsDialogs profileManager;

    /**
     * Whether the run button is toggled on. It is flipped by onClick and cleared by the action
     * thread on a stop or an empty EPC, and by icon codes 0 and 1. The delay loops act only when
     * it matches their pending flag.
     */
    private volatile boolean inventoryActive = false;

    /**
     * Two threads, because each delay loop runs until stopped is set and would otherwise hold back
     * the other.
     */
    private ExecutorService keyExecutor;

    /**
     * Set by onClick to ask a delay loop for a start or a stop. delayCounter counts that loop's
     * polls since the click and is shared by both loops, which never count at the same time
     * because they need opposite values of inventoryActive.
     */
    private volatile boolean keyDownPending = false;
    private volatile boolean keyUpPending = false;
    private volatile int delayCounter = 0;

    /**
     * Boxed run request read by DoActionThread; all reads and writes go through runLock.
     */
    Boolean runRequested;
    private final Object runLock = new Object();
    /**
     * Future of the current DoActionThread; startAction submits a new one only when this is null
     * or done.
     */
    Future<?> actionFuture = null;
    ExecutorService actionExecutor;
    /**
     * Ends the delay loops and DoActionThread at their next check; set by stopReader and icon code
     * 0, cleared by onResume and icon code 1.
     */
    volatile boolean stopped = false;

    /**
     * Turns a click-on into startAction(true) once it has stood for about 200 polls. A second
     * click before then clears keyDownPending and inventoryActive, so the start is dropped and the
     * stop loop takes over.
     */
    class StartDelayThread implements Runnable {
        @Override
        public void run() {
            while (!isStopped()) {
                // start when keydown
                if (keyDownPending && inventoryActive) {
                    // Post-increment compares the old value, so the start fires on the 202nd poll
                    // after a click.
                    if (delayCounter++ > 200) {
                        startAction(true);
                        // Counter and flag are cleared after the call so one click cannot start
                        // twice.
                        delayCounter = 0;
                        keyDownPending = false;
                    }
                }
                ThreadUtil.pause(1);
            }
        }
    }

    /**
     * Mirror of StartDelayThread for a click-off: after about 300 polls with keyUpPending set and
     * inventoryActive cleared it calls startAction(false).
     */
    class StopDelayThread implements Runnable {
        @Override
        public void run() {
            while (!isStopped()) {
                // stop when keyup
                if (keyUpPending && !inventoryActive) {
                    if (delayCounter++ > 300) {
                        startAction(false);
                        delayCounter = 0;
                        keyUpPending = false;
                    }
                }
                ThreadUtil.pause(1);
            }
        }
    }

    /**
     * Carries out the run request set by startAction. Each pass reads isRunRequested, starts a
     * masked inventory when a run is requested and the reader is stopped, or stops the reader when
     * the run is cleared and it is not stopped. It keeps looping while the reader already matches
     * the request, and ends on an unready reader, an empty EPC, more than three errors or stopped.
     */
    public class DoActionThread implements Runnable {
        TagFindFragment fragment;

        public DoActionThread(TagFindFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Set only by the readiness checks and logged once the loop ends.
            String error = "";
            boolean isRun;
            // Counts failed select, start or stop calls since the last successful start or stop.
            int errCnt = 0;

            while (true) {
                ThreadUtil.pause(10);

                isRun = fragment.isRunRequested();

                // Checked on every pass, so losing the reader or its config ends the thread with a
                // logged error; the next startAction submits a fresh one.
                if (MainService.reader == null || MainService.reader.getReader() == null) { // wait and check service null
                    error = "Reader is not ready";
                    break;
                }

                if (MainService.reader.getReader().getConfig() == null) {
                    error = "UHF is not ready";
                    break;
                }

                if (isRun) {
                    // Acts only from Stop, so passes made while inventory is already running do
                    // nothing.
                    if (MainService.reader.getReader().getState() == TagOperation.Stop) {
                        // An empty EPC ends the thread without inventory and turns the press
                        // off, so the next press starts a fresh one (this future is then done).
                        if (NumericStrings.isNullOrEmpty(TagUtils.getDisplayText(binding.tagEpcF, ""))) {
                            MainActivity.showToast(getString(R.string.epc_empty), Toast.LENGTH_LONG);
                            inventoryActive = false;
                            break;
                        }
                        // Restricts inventory to the EPC in the field. A failure counts as an
                        // error and skips the start for this pass, so the next pass tries again.
                        if (!ReaderSettings.setSelectMask(TagUtils.getDisplayText(binding.tagEpcF, ""))) {
                            org.tinylog.Logger.error("Select tag error");
                            MainActivity.showToast(getString(R.string.select_tag_error), Toast.LENGTH_LONG);
                            errCnt++;
                        } else {
                            ResultCode result = MainService.reader.getReader().getConfig().startInventory();
                            org.tinylog.Logger.info("DoActionThread inventory: " + result.toString());
                            if (result != ResultCode.NoError) {
                                errCnt++;
                            } else {
                                errCnt = 0;
                            }
                        }

                        ThreadUtil.pause(100);
                    }
                } else {
                    // Stop is sent only from a non-Stop state, and a failed stop also counts
                    // toward errCnt.
                    if (MainService.reader.getReader().getState() != TagOperation.Stop) {
                        ResultCode result = MainService.reader.getReader().getConfig().stop();
                        org.tinylog.Logger.info("DoActionThread stop: " + result.toString());
                        if (result != ResultCode.NoError) {
                            errCnt++;
                        } else {
                            errCnt = 0;
                        }

                        ThreadUtil.pause(100);

                        // After a stop the toggle and delay state are cleared, so the next click
                        // starts from off.
                        inventoryActive = false;
                        keyDownPending = false;
                        keyUpPending = false;
                        delayCounter = 0;
                    }
                }

                // More than three means four failures with no successful start or stop between
                // them; the reader is then disconnected and the thread ends, leaving the run
                // request as it was.
                if (errCnt > 3) {
                    org.tinylog.Logger.error("Reader abnormal, disconnect and try to reconnect...");
                    MainActivity.showToast(getString(R.string.device_abnormal), Toast.LENGTH_LONG);
                    MainService.reader.getReader().disconnect();
                    break;
                }

                // Checked after the pass, so a stop issued in this pass still goes out before the
                // thread ends.
                if (fragment.isStopped()) {
                    break;
                }
            }

            if (error.length() > 0) {
                org.tinylog.Logger.error(error);
            }

            org.tinylog.Logger.info("DoActionThread finished");
        }
    }

    private Future<?> keyDownFuture = null;
    private Future<?> keyUpFuture = null;

    private Thread keyDownThread = null;
    private Thread keyUpThread = null;

    /**
     * Records the request under runLock and makes sure a DoActionThread is alive to act on it.
     * actionExecutor has one thread, so at most one such thread runs, and a running one picks up
     * the new value on its next pass.
     */
    private void startAction(boolean isRun) {

        synchronized (runLock) {
            runRequested = isRun;
        }

        if (actionFuture == null || actionFuture.isDone()) {
            Runnable devSetupThread = new DoActionThread(this);
            actionFuture = actionExecutor.submit(devSetupThread);
        }
    }

    /**
     * Sends an Enable bundle; onReaderCreate treats index 0 as the EPC field.
     */
    private void setFindState(int idx, boolean isEnabled) {
        TagUtils.sendEnable(ScanMode.Find, idx, isEnabled);
    }

    /**
     * Picks the RSSI window for the connected module: the two listed types use -45 to -75 dBm, all
     * others -30 to -60. With no reader the previous window stays.
     */
    private void updateRssiRange() {
        if (MainService.reader != null && MainService.reader.getReader() != null) {
            switch (MainService.reader.getReader().getModuleType()) {
                case HT730:
                case RG768:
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

    private void setIcon(int icon) {
        TagUtils.sendMessage(ScanMode.Find, modeOn, BundleEventType.Icon, icon);
    }

    /**
     * stateIdle follows a successful profile setup or a Stop command, stateRun a reset, disconnect
     * or setup failure, and stateError a successful inventory start, which also disables the EPC
     * field.
     */
    private void setButtonState(int state) {
        switch (state) {
            case stateIdle:
                // icon green play
                setFindState(0, true);
                setIcon(modeOn);
                break;
            case stateRun:
                // icon gray play
                setFindState(0, true);
                setIcon(modeOff);
                break;
            case stateError:
                // icon red stop
                setFindState(0, false);
                setIcon(modeAlt);
                break;
        }
    }

    /**
     * Polled by the delay loops and DoActionThread to know when to end.
     */
    public boolean isStopped() {
        return stopped;
    }

    /**
     * Restores the EPC from a tagEpc argument or else from ScanState, and creates fresh executors,
     * shutting down any from an earlier view so they take no new tasks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = TagFindBinding.inflate(inflater, container, false);

        mainActivity = (MainActivity) requireActivity();
        profileManager = new SettingsDialogs(mainActivity);

        binding.tagEpcF.setOnClickListener(this);
        binding.actionRun.setOnClickListener(this);

        // ScanState is scoped to the activity, so the last EPC outlives this fragment;
        // releaseReader writes it back.
        controller = new ViewModelProvider(requireActivity()).get(ScanState.class);

        if (getArguments() != null) {
            String tagEpc = getArguments().getString("tagEpc");
            if (tagEpc != null) {
                controller.setLastScan(tagEpc);
            }
        }

        TagUtils.setDisplayText(binding.tagEpcF, controller.getLastScan());

        if (actionExecutor != null) {
            actionExecutor.shutdown();
        }
        if (keyExecutor != null) {
            keyExecutor.shutdown();
        }
        actionExecutor = Executors.newSingleThreadExecutor();
        keyExecutor = Executors.newFixedThreadPool(2);

        return binding.getRoot();
    }

    /**
     * shutdown lets running tasks finish, and the loops themselves end through stopped. The first
     * DisplayTags value, set Off in onResume, is put back from the READ_ONCE setting.
     */
    @Override
    public void onDestroy() {
        actionExecutor.shutdown();
        keyExecutor.shutdown();

        if (MainService.reader != null && MainService.reader.getReader() != null) {

            Toggle robd = profileManager.getBoolean(SettingKey.READ_ONCE) ? Toggle.On : Toggle.Off;
            final DisplayTags display = new DisplayTags(robd, OnOff.On);

            MainService.reader.getReader().setDisplayTags(display);
        }

        super.onDestroy();
    }

    /**
     * Resets the screen to a disabled button, clears run, stop and click state, then schedules the
     * profile setup task; a successful result in onReaderResult enables the button.
     */
    @Override
    public void onResume() {
        super.onResume();

        setButtonState(stateRun);

        MainActivity.currentFragment = this;

        // runRequested is read and written in startAction and isRunRequested. It must be set before
        // either runs, because unboxing null throws NullPointerException.
        runRequested = new Boolean(false);

        TagUtils.sendExpandDeviceInfo(mainActivity, false);

        // Cleared before any loop starts, since the delay loops exit at once while it is true.
        stopped = false;

        // Dropped so startAction submits a new action thread instead of testing a future from
        // before the pause.
        actionFuture = null;

        updateRssiRange();

        keyDownFuture = null;
        keyUpFuture = null;

        keyDownPending = false;
        keyUpPending = false;
        delayCounter = 0;

        if (MainService.reader != null) {
            MainService.reader.scheduleRfidTask(actionRunnable, ScanMode.Find);

            if (MainService.reader.getReader() != null) {
                final DisplayTags display = new DisplayTags(Toggle.Off, OnOff.On);
                MainService.reader.getReader().setDisplayTags(display);
            }
        }
    }

    @Override
    public void onStatusChanged(int status) {

    }

    /**
     * If inventory is running, requests a stop and blocks, polling until the reader reports Stop
     * or is no longer connected, so a dropped link cannot hang the wait. Only then is the fragment
     * marked stopped and any worker still running cancelled with interrupt.
     */
    @Override
    protected void stopReader() {
        if (MainService.reader != null && MainService.reader.getReader() != null &&
                MainService.reader.getReader().getState() != TagOperation.Stop && MainService.reader.getReader().getConfig() != null) {

            startAction(false);

            inventoryActive = false;
            keyDownPending = false;
            keyUpPending = false;
            delayCounter = 0;

            while (MainService.reader.getReader().getState() != TagOperation.Stop &&
                    MainService.reader.getReader().getConnectionState() == ConnectionState.Connected) {
                ThreadUtil.pause(50);
            }
        }

        // Set only after the wait, so the action thread keeps looping while the stop is in
        // progress.
        stopped = true;

        if (actionFuture != null && !actionFuture.isDone()) {
            actionFuture.cancel(true);
            org.tinylog.Logger.info("Cancel DoAction thread terminate");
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

    /**
     * On code 0 returns the button to its disabled state and, if the previous setup task has
     * finished, schedules it again; other codes are ignored.
     */
    @Override
    public void onError(int error) {
        if (error == 0) {
            setButtonState(stateRun);
            if (isActionDone() && MainService.reader != null) {
                MainService.reader.scheduleRfidTask(actionRunnable, ScanMode.Find);
            }
        }
    }

    /**
     * Result of the profile setup: success enables the run button; failure keeps it disabled and
     * asks for dialog 0, the id onReaderCreate shows as a retry or cancel prompt.
     */
    @Override
    protected void onReaderResult(boolean isSuccess) {
        if (isSuccess) {
            setButtonState(stateIdle);
        } else {
            setButtonState(stateRun);

            TagUtils.showDialog(ScanMode.Find, 0);
        }
    }

    @Override
    public void onReaderData(ResultCode result, TagOperation operation, String epc, String value, Object object) {
    }

    /**
     * Inventory6c with NoError switches to the red stop button and locks the EPC field; an error
     * code is only shown and logged, leaving the button as it was. A Stop command brings back the
     * green play button.
     */
    @Override
    public void onReaderCommand(ResultCode ret, TagOperation state, Object object) {
        org.tinylog.Logger.debug("onReaderActionChanged: " + ret.toString() + ", " + state.toString());

        if (state == TagOperation.Inventory6c) {
            if (ret.equals(ResultCode.NoError)) {
                setButtonState(stateError);
            } else {
                MainActivity.showToast(ret.toString(), Toast.LENGTH_LONG);
                org.tinylog.Logger.error("onReaderActionChanged Inventory6c error: " + ret.toString());
            }
        } else if (state == TagOperation.Stop) {
            setButtonState(stateIdle);
        }
    }

    /**
     * Ignored until the setup task is done and while stopped. With the module running the trigger
     * works as press-and-hold: key down requests a run, key up a stop, straight through
     * startAction without the delay loops or inventoryActive.
     */
    @Override
    public void onReaderEvent(KeyType key, KeyState keyState, Object object) {
        org.tinylog.Logger.debug("onReaderKeyChanged: " + key + ", " + keyState);

        if (!isActionDone()) {
            org.tinylog.Logger.info("Wait setup RFID module finished");
            return;
        }

        if (!isStopped()) {
            if (isRunning()) {
                if (key.equals(KeyType.Trigger)) {
                    startAction(keyState.equals(KeyState.KeyDown));
                }
            } else {
                // trigger down sets up the RFID module
                if (key.equals(KeyType.Trigger) && keyState.equals(KeyState.KeyDown)) {
                    org.tinylog.Logger.info("RFID module does not ready for profile setting, going to setup!");

                    if (MainService.reader != null) {
                        MainService.reader.scheduleRfidTask(actionRunnable, ScanMode.Find);
                    }
                }
            }
        }
    }

    /**
     * Each tag reading becomes an RSSI bundle for the histogram and a beep; calls without a
     * reading object are skipped.
     */
    @Override
    public void onReaderValue(String value, Object object) {
        if (object == null) {
            return;
        }
        TagReading tagReading = (TagReading) object;
        float rssi = tagReading.getRssi();
        int cnt = -1;

        // map rssi onto the histogram levels
        cnt = (int) ((rssi - rssiFar) / (rssiNear - rssiFar) * rssiLevels);
        // Only the top is clamped. With the window -30 to -60 dBm, -45 dBm gives (15 / 30) * 12 =
        // 6, -20 dBm gives 16 and is cut to 12, and -70 dBm gives -4, which is passed on
        // unchanged.
        cnt = Math.min(cnt, rssiLevels);

        Bundle bundle = new Bundle();
        bundle.putInt("type", BundleEventType.RSSI.getValue());
        bundle.putInt("number", cnt);
        bundle.putString("text", rssi + "dBm");

        MainActivity.sendMessage(ScanMode.Find, bundle);
        // The tone rises by one for each threshold passed: levels up to 2 give 1, 3 to 5 give 2, 6
        // to 8 give 3, 9 to 10 give 4, and 11 or 12 give 5, so level 6 gives tone 3.
        int toneIndex = 1;

        if (cnt > rssiLevels - 10) {
            toneIndex += 1;
        }

        if (cnt > rssiLevels - 7) {
            toneIndex += 1;
        }

        if (cnt > rssiLevels - 4) {
            toneIndex += 1;
        }

        if (cnt > rssiLevels - 2) {
            toneIndex += 1;
        }

        mainActivity.beep(toneIndex);
    }

    /**
     * On connect the RSSI window is refreshed for the new module and setup is scheduled again, as
     * in onResume; on disconnect readerRunning is cleared and the button is disabled.
     */
    @Override
    public void onReaderResponse(AbstractReader module, ConnectionState state, Object object) {
        org.tinylog.Logger.debug("onReaderStateChanged: " + state);

        switch (state) {
            case Connected:
                updateRssiRange();

                if (MainService.reader != null) {
                    MainService.reader.scheduleRfidTask(actionRunnable, ScanMode.Find);

                    if (MainService.reader.getReader() != null) {
                        final DisplayTags display = new DisplayTags(Toggle.Off, OnOff.On);
                        MainService.reader.getReader().setDisplayTags(display);
                    }
                }
                break;

            case Disconnected:
                readerRunning = false;
                setButtonState(stateRun);
                break;
        }
    }

    /**
     * Applies UI bundles to the views: Icon with id 1 sets the run button and, for code 1, starts
     * the delay loops; Enable with id 0 toggles the EPC field; RSSI feeds the histogram; Dialog
     * with id 0 offers a retry after a failed profile.
     */
    @Override
    public void onReaderCreate(Bundle bundle) {
        int type = bundle.getInt("type");
        BundleEventType eventType = BundleEventType.fromValue(type);

        switch (eventType) {
            case Icon:
                int id = bundle.getInt("id");
                if (id == 1) {
                    int icon = bundle.getInt("number");
                    switch (icon) {
                        // Clears stopped first, because the delay loops exit at once while it is
                        // set, then resets the toggle and starts each loop unless its earlier
                        // future is still running.
                        case 1:
                            stopped = false;
                            binding.actionRun.setEnabled(true);
                            binding.actionRun.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_round_btn_green));
                            binding.actionRun.setImageResource(R.drawable.ic_play);
                            inventoryActive = false;
                            keyDownPending = false;
                            keyUpPending = false;
                            delayCounter = 0;

                            if (keyDownFuture == null || keyDownFuture.isDone()) {
                                Runnable startDelayThread = new StartDelayThread();
                                keyDownFuture = keyExecutor.submit(startDelayThread);
                            }

                            if (keyUpFuture == null || keyUpFuture.isDone()) {
                                Runnable stopDelayThread = new StopDelayThread();
                                keyUpFuture = keyExecutor.submit(stopDelayThread);
                            }
                            break;

                        // stopped ends the delay loops, so code 1 has to start them again.
                        case 0:
                            stopped = true;
                            binding.actionRun.setEnabled(false);
                            binding.actionRun.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_round_btn_gray));
                            binding.actionRun.setImageResource(R.drawable.ic_play);
                            inventoryActive = false;
                            keyDownPending = false;
                            keyUpPending = false;
                            delayCounter = 0;
                            break;

                        // Only the look changes; the toggle and flags are kept so a click can
                        // still stop the inventory.
                        case 2:
                            binding.actionRun.setEnabled(true);
                            binding.actionRun.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_round_btn_red));
                            binding.actionRun.setImageResource(R.drawable.ic_stop);
                            break;
                    }
                }
                break;

            case Enable:
                boolean enable = bundle.getBoolean("enable");
                id = bundle.getInt("id");
                if (id == 0) {
                    binding.tagEpcF.setEnabled(enable);
                }
                break;

            case RSSI:
                // number is the level from onReaderValue and text its dBm label.
                int cnt = bundle.getInt("number");
                String text = bundle.getString("text");

                rssiHistogram.setValue(cnt, text);
                binding.histogramView.setData(rssiHistogram);
                break;

            case Dialog:
                int dlgType = bundle.getInt("id");
                if (dlgType == 0) {
                    String modelName = profileManager.getString(SettingKey.MODULE);
                    ReaderModel readerModel = ReaderModel.fromLabel(modelName);

                    final String title = mainActivity.getString(R.string.text_dlg_profile_fail);
                    // Names, in the failure message, the TagFinder profile for the module stored
                    // under MODULE.
                    String setting = TagUtils.getProfileName(profileManager, readerModel, ProfileType.TagFinder);
                    final String msg = mainActivity.getString(R.string.text_set_profile_fail) + setting;
                    final String retry = mainActivity.getString(R.string.dialog_retry);
                    final String cancel = mainActivity.getString(R.string.dialog_cancel);

                    DialogHelper.showConfirmDialog(mainActivity, title, msg,
                            retry, cancel, 0,
                            this);
                }
                break;
        }
    }

    /**
     * Saves the current EPC text into ScanState so onCreateView can show it again.
     */
    @Override
    protected void releaseReader() {
        controller.setLastScan(TagUtils.getDisplayText(binding.tagEpcF, ""));
    }

    /**
     * Applies the TagFinder profile to the RFID module; false when there is no reader service.
     */
    @Override
    protected boolean tryStartAction() {
        ReaderProfile rp = TagUtils.getProfile(profileManager, ProfileType.TagFinder);
        return MainService.reader != null ? MainService.reader.setRfidModule(rp, true) : false;
    }

    /**
     * The run button only toggles inventoryActive and sets one pending flag, and only while a
     * reader exists and the module is running; the matching delay loop issues the start or stop
     * later. Tapping the EPC field opens the EPC dialog on it.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.action_run == id) {
            if (MainService.reader != null && MainService.reader.getReader() != null && isRunning()) {
                inventoryActive = !inventoryActive;

                if (inventoryActive) {
                    keyUpPending = false;
                    keyDownPending = true;
                } else {
                    keyDownPending = false;
                    keyUpPending = true;
                }

                // Resetting here restarts the wait, so each click counts from zero.
                delayCounter = 0;
            }
        } else if (R.id.tag_epc_f == id) {
            DialogHelper.showEpcDialog(mainActivity, binding.tagEpcF);
        }
    }

    public boolean isRunRequested() {
        synchronized (runLock) {
            return runRequested;
        }
    }
}
