/*
 * Drives an RFID reader's inventory from a trigger key or scan button and keeps an on-screen log
 * of read tags. Key and button events write a requested scanning flag under a lock, and a single
 * background DoActionThread polls that flag, starting or stopping the reader's UHF inventory and
 * reconnecting after repeated errors. Tag ids from onTagRead are forwarded through
 * ServiceHelper.sendInput, while onUiUpdate logs text updates, recolours the scan button and shows
 * the profile-failure dialog. Hardware setup starts in X0 and restarts on connection, on a
 * cancelled failure dialog, or on a trigger press before the module is ready.
 */
package com.drametix.tagaccess.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import b.d.d.f.f.c;
import b.d.d.i.a_2;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.s.DataFormatter;
import com.drametix.tagaccess.t.DataWedgeBinding;
import com.drametix.tagaccess.ui.editing.IConfirmDialogCallback;
import com.drametix.tagaccess.ui.setting.profile.ProfileType;
import com.drametix.tagaccess.v.ModuleType;
import com.drametix.tagaccess.v.ScreenType;
import com.drametix.tagaccess.v.SettingKey;
import com.drametix.tagaccess.v.UiUpdateType;
import com.drametix.tagaccess.w.AppSettings;
import com.drametix.tagaccess.w.BaseTagFragment;
import com.drametix.tagaccess.w.ConfirmDialogs;
import com.drametix.tagaccess.w.InventoryProfile;
import com.drametix.tagaccess.w.ServiceHelper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.tinylog.Logger;

public class DataWedgeFragment extends BaseTagFragment
        implements View.OnClickListener, b.c.a.a.y.e.d, IConfirmDialogCallback{
    private DataWedgeBinding binding;
    private MainActivity mainActivity;
    private AppSettings profileSettings;
    private boolean readOnceDone;
    /**
     * stateDisabled, stateIdle and stateNone all hold 0, and stateGreen and stateStart both hold
     * 1, so each group reaches the same branch of onUiUpdate's Icon switch (0 gray disabled, 1
     * green play, 2 red stop).
     */
    private final int stateDisabled = 0;
    private final int stateGreen = 1;
    private final int stateIdle = 0;
    private final int stateNone = 0;
    private final int stateStart = 1;
    private final int stateStop = 2;
    private ExecutorService executor;
    private final int maxLogEntries = 100;
    /**
     * Written only under scanningLock by setScanning and read under it through isScanning, which
     * DoActionThread calls on every pass.
     */
    Boolean scanning;
    private final Object scanningLock = new Object();
    /**
     * Tracks the single worker; setScanning submits a new one only when this is null or done, and
     * stopReading cancels it.
     */
    Future<?> doActionFuture = null;
    /**
     * DoActionThread checks this after each pass; stopReading and the disabled icon update set it,
     * while X0 and the green icon update clear it.
     */
    boolean stopRequested = false;
    /**
     * Time in milliseconds each text was last logged by onUiUpdate, used to drop repeats within
     * 100 ms and emptied when the reader reports Stop.
     */
    private ConcurrentHashMap<String, Long> lastReadTimes = new ConcurrentHashMap<>();

    public DataWedgeFragment() {}

    /**
     * Builds one entry (number, timestamp, formatted data, then type, length and byte-array lines
     * as the settings choose) and inserts it as a TextView at index 0 of binding.d. The number is
     * the child count plus one: with 100 entries shown it would be 101, which exceeds
     * maxLogEntries, so the log is cleared and the entry becomes #1.
     */
    private void appendData(String data) {
        int count = binding.d.getChildCount() + 1;
        if(count > maxLogEntries) {
            // if records are more than max, clear data and start from first row.
            Logger.info("DataWedge data is more than " + maxLogEntries + ", do clear");
            clearData();
            count = 1;
        }

        String time = "#" +  count + ": ";
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time += formatter.format(date) + "\n";

        String tag = "";
        String content = time;
        DataFormatter dataFormatter = new DataFormatter(mainActivity);
        // If encoding or formatting throws, the error is logged and the Data line is left out,
        // with tag still empty, so Length reads 0 and Byte Array reads [].
        try {
            if(profileSettings.getBoolean(SettingKey.OUTPUT_ENCODING))
                data = ServiceHelper.encodeOutput(data);

            tag = dataFormatter.format(data, 256);

            content += String.format(Locale.getDefault(), "Data: %s\n\n", tag);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

        if(profileSettings.getBoolean(SettingKey.ENABLE_INTENT_TYPE))
            content += "Type: EPC\n";

        if(profileSettings.getBoolean(SettingKey.ENABLE_INTENT_LENGTH))
            content += String.format(Locale.getDefault(), "Length: %d\n", tag.length());

        // The bytes come from the formatted tag text in the platform default charset, not from the
        // raw input.
        if(profileSettings.getBoolean(SettingKey.ENABLE_INTENT_BYTE_ARRAY))
            content += String.format(Locale.getDefault(), "Byte Array: %s\n", Arrays.toString(tag.getBytes()));

        content += "========================\n";

        TextView textView = new TextView(MainActivity.getInstance(), null);

        textView.setTextColor(MainActivity.getInstance().getColor(R.color.black));
        textView.setTextSize(16);
        textView.setText(content);
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.requestFocus();

        // Newest entry is added on top
        binding.d.addView(textView, 0);
    }

    private void clearData() {
        binding.d.removeAllViews();
    }

    /**
     * Only records the requested state; the reader is actually started or stopped later by
     * DoActionThread, which compares this flag with the reader's current action.
     */
    private void setScanning(boolean enable) {
        // scanning is null until X0 sets it, so X0 must run before isScanning.
        synchronized (scanningLock) {
            scanning = enable;
        }

        if(doActionFuture == null || doActionFuture.isDone()) {
            // start a worker thread only if none is running.
            DoActionThread thread = new DoActionThread(this);
            doActionFuture = executor.submit(thread);
        }
    }

    private void sendDataWedge(int type, String content) {
        ServiceHelper.sendInput(ScreenType.DataWedge, type, content);
    }

    /**
     * Requests a scan-button state change through ServiceHelper.sendUiUpdate instead of changing
     * the button directly; the value is one of the state constants.
     */
    private void setIcon(int id) {
        ServiceHelper.sendUiUpdate(ScreenType.DataWedge, 0,
                UiUpdateType.Icon, id);
    }

    /**
     * Casts B1() to MainActivity, creates the settings, resets readOnceDone, registers the
     * listeners, and creates the single-thread executor, so at most one DoActionThread runs at a
     * time.
     */
    @Override
    public View G0(LayoutInflater inflater, ViewGroup parent, Bundle extras) {
        binding = DataWedgeBinding.inflate(inflater, parent, false);

        mainActivity = (MainActivity)B1();
        profileSettings = new AppSettings(mainActivity);
        readOnceDone = false;
        // initial buttons
        binding.c.setOnClickListener(this);
        // initial menu
        binding.b.setOnItemSelectedListener(this);
        // initial executor task
        executor = Executors.newSingleThreadExecutor();
        return binding.getRoot();
    }

    @Override
    public void H0() {
        // After shutdown the executor rejects new submissions, so a later setScanning call cannot
        // start a worker, while one already running may finish.
        executor.shutdown();
        super.H0();
    }

    /**
     * Acts only when a reader with UHF exists and is not already stopped: it requests a stop
     * through the flag, then blocks, passing 50 to b.d.d.k.d.a between polls, until the action is
     * Stop or the connection is lost. It then sets stopRequested so the worker leaves its loop,
     * and interrupts the worker if it is still running.
     */
    @Override
    protected void stopReading() {
        if(MainActivity.readerManager.getReader() != null) {
            if (MainActivity.readerManager.getReader().getAction() != a_2.Stop &&
                    (MainActivity.readerManager.getReader().getUhf() != null)) {
                setScanning(false);
                while (MainActivity.readerManager.getReader().getAction() != a_2.Stop &&
                        MainActivity.readerManager.getReader().getConnectionState() == b.d.d.h.e.a_2.Connected) {
                    // wait for stop
                    b.d.d.k.d.a(50);
                }
            }
        }

        stopRequested = true;
        if(doActionFuture != null && !doActionFuture.isDone()) {
            doActionFuture.cancel(true);
            Logger.debug("Cancel DoAction thread terminate");
        }
    }

    /**
     * Resets per-visit state so an earlier stop request or finished future cannot block a new
     * worker, marks this fragment as the active one, and starts hardware setup with the inherited
     * inventoryProfile.
     */
    @Override
    public void X0() {
        super.X0();
        setIcon(stateNone);
        MainActivity.activeFragment = this;
        // initial variables
        scanning = false;
        stopRequested = false;
        doActionFuture = null;

        ServiceHelper.setActivityMode(mainActivity, false);

        // start setup hardware module
        MainActivity.readerManager.startSetup(inventoryProfile, ScreenType.DataWedge);
    }

    /**
     * When reading becomes unavailable the icon goes to idle, the same value 0 as disabled, and
     * the DataWedge screen is stopped through ServiceHelper.
     */
    @Override
    protected void onTagReadingChanged(boolean ready) {
        if(ready)
            setIcon(stateGreen);
        else {
            setIcon(stateIdle);

            ServiceHelper.stopScreen(ScreenType.DataWedge, 0);
        }
    }

    /**
     * Request code 0 is the one used by the profile-failure dialog in onUiUpdate; cancelling it
     * disables the button and, if setup had finished, starts setup again.
     */
    @Override
    public void onCancel(int requestCode) {
        // fail to set profile
        if(requestCode == 0) {
            setIcon(stateDisabled);
            if(isSetupFinished())
                MainActivity.readerManager.startSetup(inventoryProfile, ScreenType.DataWedge);
        }
    }

    @Override
    public void onConfirm(int requestCode) {
    }

    @Override
    public void onReaderCommandResult(b.d.d.i.h result, a_2 act, String idReader, String command, Object extra) {}

    /**
     * Inventory6c with NoError shows the stop button and disables the whole menu group, and any
     * other result is shown and logged. Stop restores the start icon and the menu, and clearing
     * lastReadTimes lets the first read of the next scan through whatever its timing.
     */
    @Override
    public void onReaderActionChanged(b.d.d.i.h result, a_2 curAction, Object extra) {
        Logger.info("onReaderActionChanged: " + result.toString() + ", " + curAction.toString());
        if(curAction == a_2.Inventory6c) {
            if(result.equals(b.d.d.i.h.NoError)) {
                setIcon(stateStop);

                binding.b.getMenu().setGroupEnabled(Menu.NONE, false);
            } else {
                MainActivity.showMessage(result.toString(), Toast.LENGTH_LONG);
                Logger.error("onReaderActionChanged Inventory6c error: " + result.toString());
            }
        } else if(curAction == a_2.Stop) {
            setIcon(stateStart);

            // enable menu
            binding.b.getMenu().setGroupEnabled(Menu.NONE, true);
            // disable the second menu item
            binding.b.getMenu().getItem(1).setEnabled(false);
            // clear up the long read avoid timer
            lastReadTimes.clear();
        }
    }

    /**
     * Ignored until setup finishes. With the module ready, a Trigger KeyDown requests scanning and
     * any other Trigger action requests a stop. A Trigger KeyDown while the module is not ready
     * restarts setup instead.
     */
    @Override
    public void onReaderKeyChanged(c reader, b.d.d.f.f.b_2 action, Object extra) {
        Logger.info("onReaderKeyChanged: " + reader + ", " + action);
        // wait for setup finished
        if(!isSetupFinished()) {
            Logger.debug("Wait setup RFID module finished");
            return;
        }

        if(isModuleReady()) {
            // check if keys valid.
            if(reader.equals(c.Trigger)) {
                setScanning(action.equals(b.d.d.f.f.b_2.KeyDown));
            }
        } else {
            // not ready, re-setup module!
            if(reader.equals(c.Trigger) && action.equals(b.d.d.f.f.b_2.KeyDown)) {
                Logger.debug("RFID module does not ready for profile setting, going to setup!");
                MainActivity.readerManager.startSetup(inventoryProfile, ScreenType.DataWedge);
            }
        }
    }

    /**
     * Forwards each tag id as type 1 through sendInput unless readOnceDone is set. With READ_ONCE
     * enabled, the first tag sets readOnceDone and requests a stop if inventory is running, yet
     * that tag is still sent; later tags are dropped until DoActionThread clears readOnceDone at
     * the next inventory start.
     */
    @Override
    public void onTagRead(String tagid, Object extra) {
        if (b.d.d.k.f.d.a(tagid)) return;
        // if read only once, stop immediate after a tag is read.
        if(!readOnceDone) {
            if(profileSettings.getBoolean(SettingKey.READ_ONCE)) {
                readOnceDone = true;
                if (MainActivity.readerManager.getReader().getAction().equals(a_2.Inventory6c)) {
                    setScanning(false);
                }
            }

            sendDataWedge(1, tagid);
        }
    }

    /**
     * Connected restarts setup; Disconnected clears the inherited readerConnected flag and shows
     * the disabled icon; other states are only logged.
     */
    @Override
    public void onReaderStateChanged(b.d.d.f.a_2 reader, b.d.d.h.e.a_2 state, Object extra) {
        Logger.info("onReaderStateChanged: " + state);
        switch (state) {
            case Connected:
                // start setup module when module is connected.
                MainActivity.readerManager.startSetup(inventoryProfile, ScreenType.DataWedge);
                break;
            case Disconnected:
                readerConnected = false;
                setIcon(stateDisabled);
                break;
            default:break;
        }
    }

    @Override
    public void onUiUpdate(Bundle b) {
        UiUpdateType type = UiUpdateType.fromValue(b.getInt("type"));
        switch (type) {
            case Text: {
                String txt = b.getString("text");
                int id = b.getInt("id");

                // Only text with id 1 is logged. Repeats of the same text within 100 ms are
                // dropped without updating their stored time: reads at 1000, 1050 and 1120 ms log
                // the first, skip the second (50 ms later), and log the third (120 ms after 1000).
                if(id == 1) {
                    // long read avoid
                    long curTime = System.currentTimeMillis();
                    if(lastReadTimes.containsKey(txt)) {
                        if(curTime - lastReadTimes.get(txt).longValue() < 100)
                            return;
                    }
                    // start reading
                    lastReadTimes.put(txt, curTime);
                    appendData(txt);

                    if(profileSettings.getBoolean(SettingKey.BEEP_ON_READ))
                        mainActivity.beep(0);

                    if(profileSettings.getBoolean(SettingKey.VIBRATE_ON_READ))
                        mainActivity.vibrate();
                }
            }
            break;
            case Icon: {
                int id = b.getInt("id");
                if(id == 0) {
                    int iconId = R.drawable.ic_play;
                    // The number sets the button state: 0 disables it in gray and sets
                    // stopRequested so the worker exits; 1 enables it in green and clears
                    // stopRequested; 2 shows the red stop button and leaves stopRequested
                    // unchanged. Any other value changes nothing.
                    int action = b.getInt("number");
                    switch (action) {
                        case 0: // disabled
                            stopRequested = true;
                            binding.c.setEnabled(false);
                            binding.c.setBackground(ContextCompat.getDrawable(C(), R.drawable.bg_round_btn_gray));
                            binding.c.setImageResource(iconId);
                            break;
                        case 1: // green
                            stopRequested = false;
                            binding.c.setEnabled(true);
                            binding.c.setBackground(ContextCompat.getDrawable(C(), R.drawable.bg_round_btn_green));
                            binding.c.setImageResource(iconId);
                            break;
                        case 2:
                            iconId = R.drawable.ic_stop;
                            binding.c.setEnabled(true);
                            binding.c.setBackground(ContextCompat.getDrawable(C(), R.drawable.bg_round_btn_red));
                            binding.c.setImageResource(iconId);
                            break;
                    }
                }
            }
            break;
            case Dialog: {
                int id = b.getInt("id");
                // The message adds the configured module type's profile error info, and the dialog
                // is shown with request code 0, the code onCancel acts on.
                if(id == 0) {
                    ModuleType moduleType = ModuleType.fromValue(profileSettings.getString(SettingKey.MODULE));
                    String title = mainActivity.getString(R.string.text_dlg_profile_fail);
                    String errText = ServiceHelper.getProfileErrorInfo(profileSettings,
                            moduleType, ProfileType.DataWedge);
                    String content = mainActivity.getString(R.string.text_set_profile_fail) + errText;
                    String confirm = mainActivity.getString(R.string.dialog_retry);
                    String cancel = mainActivity.getString(R.string.dialog_cancel);
                    ConfirmDialogs.show(mainActivity, title, content, confirm, cancel, 0, this);
                }
            }
            break;
            default:break;
        }
    }

    @Override
    public boolean i(MenuItem _menu) {
        int id = _menu.getItemId();
        if(id == R.id.item_clear) {
            // clear data
            clearData();
        } else if(id == R.id.item_save) {
            String s = "";
            for(int i=0; i<binding.d.getChildCount(); i++) {
                TextView textView = (TextView) binding.d.getChildAt(i);
                s += textView.getText().toString();
            }

            if(s.equals(""))
                return false;

            Date date = Calendar.getInstance().getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            String dateTime = formatter.format(date);
            profileSettings.putString("saveData", s);
            ServiceHelper.saveFile(mainActivity, "TagAccess" + dateTime + ".txt");
        }

        return false;
    }

    @Override
    protected void onReset() {}

    /**
     * Builds the DataWedge-type profile from the current settings and returns the reader manager's
     * result of applying it with true.
     */
    @Override
    protected boolean applyProfile() {
        InventoryProfile profile = ServiceHelper.buildProfile(profileSettings,
                ProfileType.DataWedge);
        return MainActivity.readerManager.applyProfile(profile, true);
    }

    /**
     * Uses the same lock setScanning writes under, so the worker sees the latest request.
     */
    public boolean isScanning() {
        synchronized (scanningLock) {
            return scanning;
        }
    }

    /**
     * Toggles scanning: when the reader's action is Stop, scanning is requested, otherwise a stop
     * is. Does nothing with no reader or a module that is not ready.
     */
    @Override
    public void onClick(View _view) {
        if (_view.getId() == R.id.btn_scan) {
            if(MainActivity.readerManager.getReader() == null || !isModuleReady())
                return;
            boolean scanning = MainActivity.readerManager.getReader().getAction()
                    == a_2.Stop;
            setScanning(scanning);
        }
    }

    public boolean isStopRequested() {
        return stopRequested;
    }

    /**
     * Polls the requested state and sends at most one inventory or stop command per pass to bring
     * the UHF action in line with it. It ends when the reader or UHF is missing, when errors pass
     * the limit, or when stopRequested is set.
     */
    public class DoActionThread implements Runnable {
        DataWedgeFragment fragment;

        public DoActionThread(DataWedgeFragment f) {
            fragment = f;
        }

        @Override
        public void run() {
            // An inventory failure adds 1, a stop failure adds 4, and any success resets the count
            // to 0, so four inventory failures with no success between them, or a single failed
            // stop, exceed 3.
            int errorCount = 0;
            while (true) {
                // sleep 10 ms
                b.d.d.k.d.a(10);

                boolean needScan = fragment.isScanning();

                String errorInfo = "";
                if (MainActivity.readerManager.getReader() == null) {
                    errorInfo = "Reader is not ready";
                } else if (MainActivity.readerManager.getReader().getUhf() == null) {
                    errorInfo = "UHF is not ready";
                } else {
                    if (needScan) {
                        // should start reading
                        if (MainActivity.readerManager.getReader().getAction() == a_2.Stop) {
                            // restart read once
                            readOnceDone = false;
                            b.d.d.i.h result = MainActivity.readerManager.getReader().getUhf().inventory();
                            Logger.debug("DoActionThread inventory: " + result.toString());
                            if (result != b.d.d.i.h.NoError)
                                errorCount++;
                            else
                                errorCount = 0;

                            b.d.d.k.d.a(100);
                        }
                    } else {
                        // should stop reading.
                        if (MainActivity.readerManager.getReader().getAction() != a_2.Stop) {
                            b.d.d.i.h result = MainActivity.readerManager.getReader().getUhf().stop();
                            Logger.debug("DoActionThread stop: " + result.toString());
                            if (result != b.d.d.i.h.NoError)
                                errorCount += 4;
                            else
                                errorCount = 0;

                            b.d.d.k.d.a(100);
                        }
                    }

                    // Asks for a reconnect and ends the worker; a new one starts only on the next
                    // setScanning call.
                    if (errorCount > 3) {
                        Logger.error("Reader abnormal, disconnect and try to reconnect...");
                        MainActivity.showMessage(mainActivity
                                .getString(R.string.device_abnormal), Toast.LENGTH_LONG);
                        MainActivity.readerManager.getReader().reconnect();
                        break;
                    }

                    // check if stop requested
                    if (fragment.isStopRequested())
                        break;
                    else
                        continue;
                }

                // Reached only from the missing reader or UHF branches, since the ready branch
                // always breaks or continues.
                Logger.error(errorInfo);
                break;
            }

            Logger.debug("DoActionThread finished");
        }
    }
}
