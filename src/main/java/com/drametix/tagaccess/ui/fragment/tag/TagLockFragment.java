/*
 * Drives a screen that sets lock, unlock or permanent lock states on the memory banks of one RFID
 * tag chosen by EPC. onClick starts the work: executeLockAction reads the EPC, access password and
 * five spinners, selects the tag, and sends a lock command and then a perma lock command,
 * depending on which spinner positions are set. setStatus turns a screen state into eight enable
 * commands whose ids match the Enable cases in onUiCommand. Reader callbacks and the connection
 * handler move the screen between idle, work and disconnected states and report results. The EPC
 * and password fields are kept in the shared TagListViewModel.
 */
package com.drametix.tagaccess.ui.fragment.tag;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.lifecycle.ViewModelProvider;

import rfid.reader.sdk.exception.ReaderException;
import rfid.reader.sdk.device.ReaderState;
import rfid.reader.sdk.device.event.ReaderEvent;
import rfid.reader.sdk.device.event.ReaderEventData;
import rfid.reader.sdk.connection.state.ConnectionState;
import rfid.reader.sdk.types.ReaderAction;
import rfid.reader.sdk.types.ReaderResult;
import rfid.reader.sdk.tag.command.LockCommand;
import rfid.reader.sdk.tag.command.PermaLockCommand;
import rfid.reader.sdk.tag.param.LockType;
import rfid.reader.sdk.util.ThreadUtils;
import rfid.reader.sdk.util.text.StringUtils;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.TagListViewModel;
import com.drametix.tagaccess.databinding.FragmentTagLockBinding;
import com.drametix.tagaccess.ui.editing.IConfirmDialogCallback;
import com.drametix.tagaccess.ui.setting.profile.ProfileType;
import com.drametix.tagaccess.type.ModuleType;
import com.drametix.tagaccess.type.ScreenType;
import com.drametix.tagaccess.type.SettingKey;
import com.drametix.tagaccess.type.UiUpdateType;
import com.drametix.tagaccess.common.AppSettings;
import com.drametix.tagaccess.common.BaseTagFragment;
import com.drametix.tagaccess.common.ConfirmDialogs;
import com.drametix.tagaccess.common.InventoryProfile;
import com.drametix.tagaccess.common.ServiceHelper;

import java.util.Locale;

import org.tinylog.Logger;

/**
 * Receives clicks from the EPC field, password field and execute button, and confirm or cancel
 * calls from the dialog it opens with command id 0.
 */
public class TagLockFragment extends BaseTagFragment implements View.OnClickListener, IConfirmDialogCallback {
    /**
     * STATE_IDLE equals STATE_CONNECTED (both 0), so setStatus handles them in one case and only
     * three states are distinct.
     */
    private final int STATE_CONNECTED = 0, STATE_IDLE = STATE_CONNECTED, STATE_DISCONNECTED = 1, STATE_WORK = 2;
    /**
     * Read when building the profile fail dialog and the TagOperation profile.
     */
    private AppSettings pHlpr;
    private FragmentTagLockBinding binding;
    private MainActivity activity;

    /**
     * Time limit handed to waitForStop after each lock or perma lock command is accepted.
     */
    private final int LOCK_TIMEOUT_MS = 2000;

    /**
     * Item ids 0 to 7 are shared by setStatus, which sends them, and by the Enable branch of
     * onUiCommand, which maps each one back to a widget, so both must change together.
     */
    private final int ITEM_TAG_EPC = 0;
    private final int ITEM_ACCESS_PWD = 1;
    private final int ITEM_SPINNER_1 = 2;
    private final int ITEM_SPINNER_2 = 3;
    private final int ITEM_SPINNER_3 = 4;
    private final int ITEM_SPINNER_4 = 5;
    private final int ITEM_SPINNER_5 = 6;
    private final int ITEM_EXECUTE_BUTTON = 7;

    /**
     * Polls the reader every 10 ms until its action reads Stop, so a 2000 ms limit allows about
     * 200 polls before the Timeout exception is thrown.
     */
    private void waitForStop(int timeoutInterval) throws ReaderException {
        long currentTime = System.currentTimeMillis();

        while (MainActivity.readerService.getReader().getAction() != ReaderAction.Stop) {
            ThreadUtils.sleep(10);

            if ((System.currentTimeMillis() - currentTime) >= timeoutInterval) {
                throw new ReaderException(ReaderResult.Timeout);
            }
        }
    }

    /**
     * Spinner positions 1 and 2 map to Unlock and Lock in a plain lock command, position 3 to
     * perma lock, and position 0 to no change for that bank.
     */
    private boolean isLockSelected(Spinner spinner) {
        return spinner.getSelectedItemPosition() == 1 || spinner.getSelectedItemPosition() == 2;
    }

    private boolean isPermaLockSelected(Spinner spinner) {
        return spinner.getSelectedItemPosition() == 3;
    }

    /**
     * Runs lock and perma lock in that order, so one press can do both. For example, EPC at 2 and
     * User at 3 first sends a lock command with only EPC set to Lock, waits for Stop, then sends a
     * perma lock command with only User set.
     */
    private void executeLockAction() {
        // Nothing is sent and the status is left as it is when the reader is not ready or the EPC
        // field is empty; only a message is shown.
        if (MainActivity.readerService.isReady()) {
            if (!StringUtils.isNullOrEmpty(ServiceHelper.getTextOrDefault(binding.tagEpcL, ""))) {
                Logger.info("Tag lock/unlock start");

                // The default "00000000" is passed when reading the password field, and the same
                // password goes to both the lock and the perma lock call.
                String lockPwd = ServiceHelper.getTextOrDefault(binding.accessPwdL, "00000000");

                String epc = ServiceHelper.getTextOrDefault(binding.tagEpcL, "");

                // Disables all inputs before selecting the tag; every later path that returns, and
                // the end of this block, sets the idle state again.
                setStatus(STATE_WORK);

                if (MainActivity.readerService.selectTag(epc)) {
                    boolean isLock = isLockSelected(binding.spinnerEpc) || isLockSelected(binding.spinnerTid) || isLockSelected(binding.spinnerUser) || isLockSelected(binding.spinnerAccessPwd) || isLockSelected(binding.spinnerKillPwd);
                    if (isLock) {
                        LockCommand lockCommand = new LockCommand();

                        // A bank whose spinner is at 0 or 3 gets no setter call here, so it is
                        // left out of the lock command.
                        switch(binding.spinnerEpc.getSelectedItemPosition()) {
                            case 1:
                                lockCommand.setEpc(LockType.Unlock);
                                break;
                            case 2:
                                lockCommand.setEpc(LockType.Lock);
                                break;
                        }

                        switch(binding.spinnerTid.getSelectedItemPosition()) {
                            case 1:
                                lockCommand.setTid(LockType.Unlock);
                                break;
                            case 2:
                                lockCommand.setTid(LockType.Lock);
                                break;
                        }

                        switch(binding.spinnerUser.getSelectedItemPosition()) {
                            case 1:
                                lockCommand.setUser(LockType.Unlock);
                                break;
                            case 2:
                                lockCommand.setUser(LockType.Lock);
                                break;
                        }

                        switch(binding.spinnerAccessPwd.getSelectedItemPosition()) {
                            case 1:
                                lockCommand.setAccessPwd(LockType.Unlock);
                                break;
                            case 2:
                                lockCommand.setAccessPwd(LockType.Lock);
                                break;
                        }

                        switch(binding.spinnerKillPwd.getSelectedItemPosition()) {
                            case 1:
                                lockCommand.setKillPwd(LockType.Unlock);
                                break;
                            case 2:
                                lockCommand.setKillPwd(LockType.Lock);
                                break;
                        }

                        // Only a NoError result leads on to waitForStop; any other result resets
                        // the status and returns, so the perma lock step is skipped.
                        ReaderResult result = MainActivity.readerService.getReader().getTagAccess().lock(lockCommand, lockPwd);

                        if (result == ReaderResult.NoError) {
                            try {
                                waitForStop(LOCK_TIMEOUT_MS);
                            } catch (ReaderException ex) {
                                Logger.error("Do lock/unlock timeout");
                                MainActivity.showMessage(getString(R.string.lock_unlock_timeout), 1);
                                setStatus(STATE_IDLE);
                                return;
                            }
                        } else {
                            setStatus(STATE_IDLE);
                            return;
                        }
                    }

                    // Runs only if the lock step, when there was one, finished with a Stop within
                    // the timeout.
                    boolean isPremaLock = isPermaLockSelected(binding.spinnerEpc) || isPermaLockSelected(binding.spinnerTid) || isPermaLockSelected(binding.spinnerUser) || isPermaLockSelected(binding.spinnerAccessPwd) || isPermaLockSelected(binding.spinnerKillPwd);
                    if (isPremaLock) {
                        PermaLockCommand permaLockCommand = new PermaLockCommand();

                        if (binding.spinnerEpc.getSelectedItemPosition() == 3) {
                            permaLockCommand.setEpc(LockType.Lock);
                        }

                        if (binding.spinnerTid.getSelectedItemPosition() == 3) {
                            permaLockCommand.setTid(LockType.Lock);
                        }

                        if (binding.spinnerUser.getSelectedItemPosition() == 3) {
                            permaLockCommand.setUser(LockType.Lock);
                        }

                        if (binding.spinnerAccessPwd.getSelectedItemPosition() == 3) {
                            permaLockCommand.setAccessPwd(LockType.Lock);
                        }

                        if (binding.spinnerKillPwd.getSelectedItemPosition() == 3) {
                            permaLockCommand.setKillPwd(LockType.Lock);
                        }

                        // Unlike the lock step, a non-NoError result here shows no message and
                        // falls through to the idle reset below.
                        ReaderResult result = MainActivity.readerService.getReader().getTagAccess().permaLock(permaLockCommand, lockPwd);

                        if (result == ReaderResult.NoError) {
                            try {
                                waitForStop(LOCK_TIMEOUT_MS);
                            } catch (ReaderException ex) {
                                Logger.error("Do perma lock/unlock timeout");
                                MainActivity.showMessage(getString(R.string.perma_lock_unlock_timeout), 1);
                                setStatus(STATE_IDLE);
                                return;
                            }
                        }
                    }
                } else {
                    Logger.error("Select tag error");
                    MainActivity.showMessage(getString(R.string.select_tag_error), 1);
                }

                // Reached after success, after a perma lock result other than NoError, and after a
                // failed tag select.
                setStatus(STATE_IDLE);
            } else {
                MainActivity.showMessage(getString(R.string.epc_empty), 1);
            }
        } else {
            MainActivity.showMessage(getString(R.string.reader_uhf_not_ready), 1);
        }
    }

    /**
     * One adapter built from the spinner_privilege array backs all five spinners, so every
     * spinner's positions mean the same thing to the lock code.
     */
    private void setupSpinnerAdapters () {
        String[] privileges = getResources().getStringArray(R.array.spinner_privilege);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                activity,
                android.R.layout.simple_expandable_list_item_1,
                privileges
        );

        binding.spinnerEpc.setAdapter(spinnerArrayAdapter);
        binding.spinnerTid.setAdapter(spinnerArrayAdapter);
        binding.spinnerUser.setAdapter(spinnerArrayAdapter);
        binding.spinnerAccessPwd.setAdapter(spinnerArrayAdapter);
        binding.spinnerKillPwd.setAdapter(spinnerArrayAdapter);
    }

    /**
     * Does not touch the widget; it sends an enable command for the Lock screen, and onUiCommand
     * applies it by item id.
     */
    private void setItemEnabled(int item, boolean enabled) {
        ServiceHelper.sendEnableCommand(ScreenType.Lock, item, enabled);
    }

    /**
     * A value other than 0, 1 or 2 matches no case and changes nothing.
     */
    private void setStatus(int state) {
        switch(state) {
            case STATE_CONNECTED:   // STATE_IDLE
                Logger.debug("Change status to connected");
                //             item:         epc    pwd    spin1 spin2 spin3 spin4 spin5  exec
                //                            0      1      2     3     4     5     6      7
                //                            E      E      E     E     E     E     E      E
                setItemEnabled(ITEM_TAG_EPC, true);
                setItemEnabled(ITEM_ACCESS_PWD, true);
                setItemEnabled(ITEM_SPINNER_1, true);
                setItemEnabled(ITEM_SPINNER_2, true);
                setItemEnabled(ITEM_SPINNER_3, true);
                setItemEnabled(ITEM_SPINNER_4, true);
                setItemEnabled(ITEM_SPINNER_5, true);
                setItemEnabled(ITEM_EXECUTE_BUTTON, true);
                break;

            // The inputs stay editable while disconnected, but execute is off until a connected
            // status is set.
            case STATE_DISCONNECTED:
                Logger.debug("Change status to disconnected");
                //             item:         epc    pwd    spin1 spin2 spin3 spin4 spin5  exec
                //                            0      1      2     3     4     5     6      7
                //                            E      E      E     E     E     E     E      D
                setItemEnabled(ITEM_TAG_EPC, true);
                setItemEnabled(ITEM_ACCESS_PWD, true);
                setItemEnabled(ITEM_SPINNER_1, true);
                setItemEnabled(ITEM_SPINNER_2, true);
                setItemEnabled(ITEM_SPINNER_3, true);
                setItemEnabled(ITEM_SPINNER_4, true);
                setItemEnabled(ITEM_SPINNER_5, true);
                setItemEnabled(ITEM_EXECUTE_BUTTON, false);
                break;

            case STATE_WORK:
                Logger.debug("Change status to work");
                //             item:         epc    pwd    spin1 spin2 spin3 spin4 spin5  exec
                //                            0      1      2     3     4     5     6      7
                //                            D      D      D     D     D     D     D      D
                setItemEnabled(ITEM_TAG_EPC, false);
                setItemEnabled(ITEM_ACCESS_PWD, false);
                setItemEnabled(ITEM_SPINNER_1, false);
                setItemEnabled(ITEM_SPINNER_2, false);
                setItemEnabled(ITEM_SPINNER_3, false);
                setItemEnabled(ITEM_SPINNER_4, false);
                setItemEnabled(ITEM_SPINNER_5, false);
                setItemEnabled(ITEM_EXECUTE_BUTTON, false);
                break;
        }
    }

    /**
     * Arguments with a non-null "tagEpc" replace the view model's EPC before the fields are
     * filled, so an EPC passed in wins over the stored one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentTagLockBinding.inflate(inflater, container, false);
        // The result is cast to MainActivity, so its type must be MainActivity.
        activity = (MainActivity)B1();
        pHlpr = new AppSettings(activity);

        binding.tagEpcL.setOnClickListener(this);
        binding.accessPwdL.setOnClickListener(this);
        binding.btnExecute.setOnClickListener(this);

        setupSpinnerAdapters();

        // The view model is taken from the provider keyed on B1(), not on this fragment, so its
        // EPC and password stay after the view is rebuilt.
        viewModel = new ViewModelProvider(B1()).get(TagListViewModel.class);
        if (A() != null) {
            String res = A().getString("tagEpc");
            if(res != null) {
                viewModel.setTagEpc(res);
            }
        }

        ServiceHelper.setText(binding.tagEpcL, viewModel.getTagEpc());
        ServiceHelper.setText(binding.accessPwdL, viewModel.getAccessPassword());

        return binding.getRoot();
    }

    /**
     * Marks this fragment as current in MainActivity, starts in the disconnected state so execute
     * stays disabled, and applies the Lock screen profile.
     */
    @Override
    public void X0() {
        super.X0();
        MainActivity.currentFragment = this;

        ServiceHelper.configureActivity(activity, false);
        setStatus(STATE_DISCONNECTED);

        MainActivity.readerService.applyScreenProfile(inventoryProfile, ScreenType.Lock);
    }

    @Override
    protected void onScreenPause() {}

    /**
     * Handles commands sent by setItemEnabled and sendDialogCommand; the bundle carries "type",
     * plus "id" and, for Enable, "enable".
     */
    @Override
    public void onUiCommand(Bundle data) {
        UiUpdateType type = UiUpdateType.fromValue(data.getInt("type"));

        switch (type) {
            case Enable:
                boolean enable = data.getBoolean("enable");
                int id = data.getInt("id");

                // An id outside 0 to 7 matches no case and is ignored.
                switch (id) {
                    case ITEM_TAG_EPC:
                        binding.tagEpcL.setEnabled(enable);
                        break;

                    case ITEM_ACCESS_PWD:
                        binding.accessPwdL.setEnabled(enable);
                        break;

                    case ITEM_SPINNER_1:
                        binding.spinnerEpc.setEnabled(enable);
                        break;

                    case ITEM_SPINNER_2:
                        binding.spinnerTid.setEnabled(enable);
                        break;

                    case ITEM_SPINNER_3:
                        binding.spinnerUser.setEnabled(enable);
                        break;

                    case ITEM_SPINNER_4:
                        binding.spinnerAccessPwd.setEnabled(enable);
                        break;

                    case ITEM_SPINNER_5:
                        binding.spinnerKillPwd.setEnabled(enable);
                        break;

                    case ITEM_EXECUTE_BUTTON:
                        binding.btnExecute.setEnabled(enable);
                        break;
                }
                break;

            case Dialog:
                id = data.getInt("id");

                // Dialog id 0 is the one sent by onConnectionChanged on disconnect; the message
                // adds the required TagOperation setting for the module stored in settings.
                if (id == 0) {  // Profile fail dialog
                    ModuleType module = ModuleType.fromValue(pHlpr.getValue(SettingKey.MODULE));
                    String reason = activity.getString(R.string.text_dlg_profile_fail);
                    String requiredSetting = ServiceHelper.getProfileRequirement(pHlpr, module, ProfileType.TagOperation);

                    String message = activity.getString(R.string.text_set_profile_fail) + requiredSetting;

                    // The dialog is given command id 0 and this fragment as callback, so its
                    // cancel button leads to onCancel with 0.
                    ConfirmDialogs.show(
                            activity,
                            reason,
                            message,
                            activity.getString(R.string.dialog_retry),
                            activity.getString(R.string.dialog_cancel),
                            0,
                            this
                    );
                }

                break;
        }
    }

    /**
     * On disconnect it both disables execute and asks for the profile fail dialog through a dialog
     * command.
     */
    @Override
    protected void onConnectionChanged(boolean connected) {
        if (connected) {
            setStatus(STATE_CONNECTED);
        } else {
            setStatus(STATE_DISCONNECTED);
            ServiceHelper.sendDialogCommand(ScreenType.Lock, 0);
        }
    }

    /**
     * Branches on previousState; Disconnected gives the disconnected UI, Connected re-applies the
     * Lock screen profile, and other values do nothing.
     */
    @Override
    public void onReaderStateChanged(ReaderState state, ConnectionState previousState, Object param) {
        Logger.info("onReaderStateChanged: " + previousState);

        switch (previousState) {
            case Disconnected:
                setStatus(STATE_DISCONNECTED);
                break;

            case Connected:
                MainActivity.readerService.applyScreenProfile(inventoryProfile, ScreenType.Lock);
                break;
        }
    }

    /**
     * Any error result resets to idle; with NoError only a Stop action does, so other actions keep
     * the work state.
     */
    @Override
    public void onReaderActionChanged(ReaderResult result, ReaderAction action, Object param) {
        Logger.info("onReaderActionChanged: " + result.toString() + ", " + action.toString());

        if (result == ReaderResult.NoError) {
            if (action == ReaderAction.Stop) {
                setStatus(STATE_IDLE);
            }
        } else {
            setStatus(STATE_IDLE);
        }
    }

    @Override
    public void onReaderEvent(ReaderEvent evt, ReaderEventData data, Object param) { }

    @Override
    public void onReaderMessage(String message, Object param) { }

    /**
     * Sets idle before showing the message; only Lock and PermaLock actions get a message, and a
     * failure message has the result appended.
     */
    @Override
    public void onReaderAccessResult(ReaderResult result, ReaderAction action, String epc, String tid, Object param) {
        Logger.info(String.format(Locale.US, "onReaderAccessResult: %s\n%s ,[%s], %s", result, action, epc, tid));

        setStatus(STATE_IDLE);

        if (result == ReaderResult.NoError) {
            if (action == ReaderAction.Lock) {
                MainActivity.showMessage(getString(R.string.lock_unlock_success), 1);
            } else if (action == ReaderAction.PermaLock) {
                MainActivity.showMessage(getString(R.string.perma_lock_unlock_success), 1);
            }
        } else {
            if (action == ReaderAction.Lock) {
                MainActivity.showMessage(getString(R.string.lock_unlock_fail) + result, 1);
            } else if (action == ReaderAction.PermaLock) {
                MainActivity.showMessage(getString(R.string.perma_lock_unlock_fail) + result, 1);
            }
        }
    }

    /**
     * Retry takes no action here; only cancel is handled.
     */
    @Override
    public void onConfirm(int cmdId) { }

    /**
     * For command 0 it returns to the disconnected state and re-applies the Lock screen profile
     * only while isInventoryActive is true.
     */
    @Override
    public void onCancel(int cmdId) {
        Logger.debug("TagLock confirm: " + cmdId);

        if (cmdId == 0) {
            setStatus(STATE_DISCONNECTED);

            if (isInventoryActive()){
                MainActivity.readerService.applyScreenProfile(inventoryProfile, ScreenType.Lock);
            }
        }
    }

    /**
     * Copies the current field text back to the view model, passing "" for the EPC and "00000000"
     * for the password as defaults.
     */
    @Override
    protected void saveProfileFields() {
        viewModel.setTagEpc(ServiceHelper.getTextOrDefault(binding.tagEpcL, ""));
        viewModel.setAccessPassword(ServiceHelper.getTextOrDefault(binding.accessPwdL, "00000000"));
    }

    /**
     * Builds the TagOperation profile from stored settings and returns whether the reader service
     * accepted it.
     */
    @Override
    protected boolean applyProfile() {
        InventoryProfile profile = ServiceHelper.getProfile(pHlpr, ProfileType.TagOperation);
        return MainActivity.readerService.applyProfile(profile, false);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Ids not listed fall to default and are ignored.
        switch (v.getId()) {
            case R.id.btn_execute:
                executeLockAction();
                break;

            case R.id.tag_epc_l:
                ServiceHelper.showEpcDialog(activity, binding.tagEpcL);
                break;

            case R.id.access_pwd_l:
                ServiceHelper.showPasswordDialog(activity, getString(R.string.text_dlg_access_password), binding.accessPwdL);
                break;

            default:
                break;
        }
    }
}
