/*
 * Lets the user pick a tag by EPC, give an access password and set five spinners (EPC, TID, User,
 * access password, kill password), then runs the choices against the shared reader in MainService.
 * Execute checks the reader and EPC and sets a select mask on the EPC. It then sends one lock
 * command for the unlock and lock choices and a separate permaLock command for the permanent ones,
 * waiting for the reader to reach Stop after each. Controls are switched through setStatus, which
 * sends per-item enable events instead of touching views. The EPC and password are kept in an
 * activity-scoped ScanState between visits.
 */
package com.drametix.tagaccess.ui.function.tag;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import app.reader.base.AbstractReader;
import app.reader.types.KeyState;
import app.reader.types.KeyType;
import app.bluetooth.state.ConnectionState;
import app.reader.error.ReaderException;
import rfid.reader.config.LockAction;
import app.reader.model2.LockConfig;
import app.reader.model2.LockConfigCopy;
import app.reader.setting.ResultCode;
import app.reader.setting.TagOperation;
import rfid.reader.service.ThreadUtil;
import app.bluetooth.support.NumericStrings;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.ScanState;
import com.drametix.tagaccess.binding.FragmentTagLockBinding;
import com.drametix.tagaccess.config2.BundleEventType;
import com.drametix.tagaccess.config2.ReaderModel;
import com.drametix.tagaccess.config2.ScanMode;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.device.ReaderSettings;
import com.drametix.tagaccess.service.MainService;
import com.drametix.tagaccess.ui.setting.profile.ProfileType;
import com.drametix.tagaccess.util.DialogHelper;
import com.drametix.tagaccess.util.ReaderActionFragment;
import com.drametix.tagaccess.util.ReaderProfile;
import com.drametix.tagaccess.util.SettingsDialogs;
import com.drametix.tagaccess.util.TagUtils;
import com.drametix.tagaccess.util.callback.StatusListener;

import java.util.Locale;

import org.tinylog.Logger;

/**
 * Serves as click handler for the EPC label, password label and execute button, and as the
 * StatusListener passed to the profile failure dialog.
 */
public class TagLockFragment extends ReaderActionFragment implements
        View.OnClickListener,
        StatusListener {
    /**
     * These ids are constant variables because they are final with constant initializers, which
     * lets onReaderCreate and setStatus use them as switch case labels. Dropping final would stop
     * those switches from compiling.
     */
    private final int profileDialogId = 0;
    /**
     * Status values for setStatus. connectedState shares the value 0 with profileDialogId and
     * epcItemId; each is only compared within its own switch.
     */
    private final int connectedState = 0;
    private final int disconnectedState = 1;
    private final int workState = 2;
    /**
     * Applies separately to the lock step and the permaLock step, so a run that does both can wait
     * up to about four seconds in total.
     */
    private final int lockTimeoutMs = 2000;
    /**
     * Item ids 0 to 7 are the values passed to setItemEnabled and matched in the Enable branch of
     * onReaderCreate. A new item needs the same id in both places, or its enable change is silently
     * dropped.
     */
    private final int epcItemId = 0;
    private final int passwordItemId = 1;
    private final int epcPrivilegeItemId = 2;
    private final int tidPrivilegeItemId = 3;
    private final int userPrivilegeItemId = 4;
    private final int accessPwdPrivilegeItemId = 5;
    private final int killPwdPrivilegeItemId = 6;
    private final int executeItemId = 7;

    /**
     * Set in onCreateView. Every view access below goes through it, so the methods that use it
     * assume the view has been created.
     */
    private FragmentTagLockBinding binding;
    /**
     * Cast from the host in onCreateView and used as the Context for adapters, dialogs and
     * strings.
     */
    private MainActivity activity;
    /**
     * Source of settings and profile lookups for tryStartAction and the profile failure dialog;
     * rebuilt each time the view is created.
     */
    private SettingsDialogs profileHelper;

    public TagLockFragment() {
    }

    // Polls the reader until it returns to Stop, failing once the timeout has elapsed.
    private void waitForStop(int timeout) throws ReaderException {
        long start = System.currentTimeMillis();
        // A missing reader is reported as Timeout at once, so callers handle it exactly like a
        // reader that never stops.
        if (MainService.reader == null || MainService.reader.getReader() == null) {
            throw new ReaderException(ResultCode.Timeout);
        } else {
            // Polls every 10 ms and checks the clock only after each pause. A reader already at
            // Stop returns without pausing; with 2000 ms this is roughly 200 polls before giving
            // up.
            while (MainService.reader.getReader().getState() != TagOperation.Stop) {
                ThreadUtil.pause(10);
                if (System.currentTimeMillis() - start >= timeout) {
                    throw new ReaderException(ResultCode.Timeout);
                }
            }
        }
    }

    // Spinner positions: 1 = unlock, 2 = lock, 3 = permanent lock.
    private boolean isLockAction(Spinner spinner) {
        // Position 0 matches neither this nor isPermaLockAction, so a spinner left there adds
        // nothing to either command.
        if (spinner.getSelectedItemPosition() == 1 || spinner.getSelectedItemPosition() == 2) {
            return true;
        }
        return false;
    }

    private boolean isPermaLockAction(Spinner spinner) {
        if (spinner.getSelectedItemPosition() == 3) {
            return true;
        }
        return false;
    }

    private void executeLockUnlock() {
        // Each guard shows a toast and leaves before setStatus(workState), so the controls keep
        // their current state.
        if (MainService.reader == null) {
            MainActivity.showToast(getString(R.string.reader_uhf_not_ready), Toast.LENGTH_LONG);
        } else if (!MainService.reader.isReaderReady()) {
            MainActivity.showToast(getString(R.string.reader_uhf_not_ready), Toast.LENGTH_LONG);
        } else if (NumericStrings.isNullOrEmpty(TagUtils.getDisplayText(binding.tagEpcLabel, ""))) {
            MainActivity.showToast(getString(R.string.epc_empty), Toast.LENGTH_LONG);
        } else {
            Logger.info("Tag lock/unlock start");
            // Read once and reused for both the lock and the permaLock call; the fallback is used
            // when the label is empty.
            String password = TagUtils.getDisplayText(binding.accessPasswordLabel, "00000000");
            // Controls are disabled before any reader call. Every exit after this point, including
            // a select failure, ends in setStatus(connectedState).
            setStatus(workState);
            // The select mask aims the commands at the tag with this EPC. If it cannot be set,
            // neither command is sent and control falls through to the final setStatus.
            if (!ReaderSettings.setSelectMask(TagUtils.getDisplayText(binding.tagEpcLabel, ""))) {
                Logger.error("Select tag error");
                MainActivity.showToast(getString(R.string.select_tag_error), Toast.LENGTH_LONG);
            } else {
                ResultCode result;

                // Positions 1 and 2 from all five spinners go into one LockConfig and one lock
                // call, so mixed unlock and lock choices are applied together.
                if (isLockAction(binding.lockStateEpc) || isLockAction(binding.lockStateTid) || isLockAction(binding.lockStateUser) || isLockAction(binding.lockStateAccessPassword) || isLockAction(binding.lockStateKillPassword)) {
                    // Area to slot mapping: EPC to slot2, TID to slot3, User to slot4, access
                    // password to slot1, kill password to slot0. The permaLock block repeats the
                    // same mapping; keep both in step when changing it.
                    LockConfig config = new LockConfig();
                    if (binding.lockStateEpc.getSelectedItemPosition() == 1) {
                        config.setSlot2(LockAction.Unlock);
                    } else if (binding.lockStateEpc.getSelectedItemPosition() == 2) {
                        config.setSlot2(LockAction.Lock);
                    }

                    if (binding.lockStateTid.getSelectedItemPosition() == 1) {
                        config.setSlot3(LockAction.Unlock);
                    } else if (binding.lockStateTid.getSelectedItemPosition() == 2) {
                        config.setSlot3(LockAction.Lock);
                    }

                    if (binding.lockStateUser.getSelectedItemPosition() == 1) {
                        config.setSlot4(LockAction.Unlock);
                    } else if (binding.lockStateUser.getSelectedItemPosition() == 2) {
                        config.setSlot4(LockAction.Lock);
                    }

                    if (binding.lockStateAccessPassword.getSelectedItemPosition() == 1) {
                        config.setSlot1(LockAction.Unlock);
                    } else if (binding.lockStateAccessPassword.getSelectedItemPosition() == 2) {
                        config.setSlot1(LockAction.Lock);
                    }

                    if (binding.lockStateKillPassword.getSelectedItemPosition() == 1) {
                        config.setSlot0(LockAction.Unlock);
                    } else if (binding.lockStateKillPassword.getSelectedItemPosition() == 2) {
                        config.setSlot0(LockAction.Lock);
                    }
                    // A result other than NoError re-enables the controls and returns with no
                    // toast, and any permanent choices are then not attempted.
                    result = MainService.reader.getReader().getConfig().lock(config, password);
                    if (result != ResultCode.NoError) {
                        setStatus(connectedState);
                        return;
                    }
                    try {
                        // Waiting for Stop before going on keeps the permaLock call from being
                        // sent while the reader is still busy with this lock.
                        waitForStop(lockTimeoutMs);
                    } catch (ReaderException ex) {
                        Logger.error("Do lock/unlock timeout");
                        MainActivity.showToast(getString(R.string.lock_unlock_timeout), Toast.LENGTH_LONG);
                        setStatus(connectedState);
                        return;
                    }
                }

                // Runs after the lock step, so a form with one spinner at 2 and another at 3 sends
                // lock first and permaLock second. Only position 3 is mapped here, and each mapped
                // slot gets LockAction.Lock.
                if (isPermaLockAction(binding.lockStateEpc) || isPermaLockAction(binding.lockStateTid) || isPermaLockAction(binding.lockStateUser) || isPermaLockAction(binding.lockStateAccessPassword) || isPermaLockAction(binding.lockStateKillPassword)) {
                    LockConfigCopy config = new LockConfigCopy();
                    if (binding.lockStateEpc.getSelectedItemPosition() == 3) {
                        config.setSlot2(LockAction.Lock);
                    }

                    if (binding.lockStateTid.getSelectedItemPosition() == 3) {
                        config.setSlot3(LockAction.Lock);
                    }

                    if (binding.lockStateUser.getSelectedItemPosition() == 3) {
                        config.setSlot4(LockAction.Lock);
                    }

                    if (binding.lockStateAccessPassword.getSelectedItemPosition() == 3) {
                        config.setSlot1(LockAction.Lock);
                    }

                    if (binding.lockStateKillPassword.getSelectedItemPosition() == 3) {
                        config.setSlot0(LockAction.Lock);
                    }
                    // Same handling as the lock step: a failed call or a timeout re-enables the
                    // controls and returns.
                    result = MainService.reader.getReader().getConfig().permaLock(config, password);
                    if (result != ResultCode.NoError) {
                        setStatus(connectedState);
                        return;
                    }
                    try {
                        waitForStop(lockTimeoutMs);
                    } catch (ReaderException ex) {
                        Logger.error("Do perma lock/unlock timeout");
                        MainActivity.showToast(getString(R.string.perma_lock_unlock_timeout), Toast.LENGTH_LONG);
                        setStatus(connectedState);
                        return;
                    }
                }
            }
            // Reached after a select failure or after every requested command has finished.
            setStatus(connectedState);
        }
    }

    private void setupSpinnerAdapters() {
        // One adapter is shared by all five spinners, so a position means the same choice in each,
        // which the position checks in executeLockUnlock rely on.
        String[] strLockPrivileges = getResources().getStringArray(R.array.spinner_privilege);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_expandable_list_item_1, strLockPrivileges);
        binding.lockStateEpc.setAdapter(adapter);
        binding.lockStateTid.setAdapter(adapter);
        binding.lockStateUser.setAdapter(adapter);
        binding.lockStateAccessPassword.setAdapter(adapter);
        binding.lockStateKillPassword.setAdapter(adapter);
    }

    private void setItemEnabled(int itemId, boolean enable) {
        // No view is changed here; the change goes out as an event tagged with ScanMode.Lock and
        // the item id.
        TagUtils.sendEnable(ScanMode.Lock, itemId, enable);
    }

    /**
     * Connected enables everything. Disconnected enables the inputs and spinners but keeps execute
     * off. Work disables everything while a command runs. Any other value does nothing.
     */
    private void setStatus(final int state) {
        final boolean enable;
        switch (state) {
            case connectedState:
                Logger.debug("Change status to connected");
                enable = true;
                setItemEnabled(epcItemId, enable);
                setItemEnabled(passwordItemId, enable);
                setItemEnabled(epcPrivilegeItemId, enable);
                setItemEnabled(tidPrivilegeItemId, enable);
                setItemEnabled(userPrivilegeItemId, enable);
                setItemEnabled(accessPwdPrivilegeItemId, enable);
                setItemEnabled(killPwdPrivilegeItemId, enable);

                setItemEnabled(executeItemId, enable);
                break;

            case disconnectedState:
                Logger.debug("Change status to disconnected");
                enable = true;
                setItemEnabled(epcItemId, enable);
                setItemEnabled(passwordItemId, enable);
                setItemEnabled(epcPrivilegeItemId, enable);
                setItemEnabled(tidPrivilegeItemId, enable);
                setItemEnabled(userPrivilegeItemId, enable);
                setItemEnabled(accessPwdPrivilegeItemId, enable);
                setItemEnabled(killPwdPrivilegeItemId, enable);

                setItemEnabled(executeItemId, false);
                break;

            case workState:
                Logger.debug("Change status to work");
                enable = false;
                setItemEnabled(epcItemId, enable);
                setItemEnabled(passwordItemId, enable);
                setItemEnabled(epcPrivilegeItemId, enable);
                setItemEnabled(tidPrivilegeItemId, enable);
                setItemEnabled(userPrivilegeItemId, enable);
                setItemEnabled(accessPwdPrivilegeItemId, enable);
                setItemEnabled(killPwdPrivilegeItemId, enable);

                setItemEnabled(executeItemId, enable);
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentTagLockBinding.inflate(inflater, container, false);
        // requireActivity throws if the fragment is not attached, and the cast assumes the host is
        // MainActivity.
        activity = (MainActivity) requireActivity();
        profileHelper = new SettingsDialogs(activity);
        binding.tagEpcLabel.setOnClickListener(this);
        binding.accessPasswordLabel.setOnClickListener(this);
        binding.executeButton.setOnClickListener(this);

        setupSpinnerAdapters();
        // ScanState is scoped to the activity, so the last EPC and password outlive this
        // fragment's view and are there when the screen is entered again.
        controller = new ViewModelProvider(requireActivity()).get(ScanState.class);
        // A non-null tagEpc argument overwrites the stored EPC before the label is filled, so a
        // caller can open this screen for a given tag.
        if (getArguments() != null) {
            String str = getArguments().getString("tagEpc");
            if (str != null) {
                controller.setLastScan(str);
            }
        }
        TagUtils.setDisplayText(binding.tagEpcLabel, controller.getLastScan());
        // The password label is filled from getMask, which releaseReader writes back from the same
        // label.
        TagUtils.setDisplayText(binding.accessPasswordLabel, controller.getMask());
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.currentFragment = this;
        TagUtils.sendExpandDeviceInfo(activity, false);

        // Execute stays disabled until onReaderResult reports a successful profile.
        setStatus(disconnectedState);
        // With no reader nothing is scheduled and execute stays off until onReaderResponse sees
        // Connected.
        if (MainService.reader != null) {
            MainService.reader.scheduleRfidTask(actionRunnable, ScanMode.Lock);
        }
    }

    @Override
    public void onError(int configId) {
        Logger.debug("TagLock confirm: " + configId);
        // Only the profile dialog id is handled, and the action is scheduled again only when
        // isActionDone is true.
        if (configId == profileDialogId) {
            setStatus(disconnectedState);
            if (isActionDone()) {
                if (MainService.reader != null) {
                    MainService.reader.scheduleRfidTask(actionRunnable, ScanMode.Lock);
                }
            }
        }
    }

    @Override
    public void onStatusChanged(int configId) {
    }

    @Override
    protected void releaseReader() {
        // Stores the label texts so onCreateView can restore them. An empty EPC is stored as an
        // empty string, and the password uses the same fallback as executeLockUnlock.
        controller.setLastScan(TagUtils.getDisplayText(binding.tagEpcLabel, ""));
        controller.setMask(TagUtils.getDisplayText(binding.accessPasswordLabel, "00000000"));
    }

    @Override
    protected boolean tryStartAction() {
        boolean result = false;
        // The profile for ProfileType.TagOperation is looked up on every attempt, so profile
        // setting changes apply on the next try.
        ReaderProfile profile = TagUtils.getProfile(profileHelper, ProfileType.TagOperation);
        // With no reader this returns false, and onReaderResult then shows the profile failure
        // dialog.
        if (MainService.reader != null) {
            result = MainService.reader.setRfidModule(profile, false);
        }
        return result;
    }

    @Override
    protected void onReaderResult(boolean defaultResult) {
        // On failure execute stays off and the profile dialog event is raised; onReaderCreate's
        // Dialog branch turns it into a retry/cancel dialog.
        if (defaultResult) {
            setStatus(connectedState);
        } else {
            setStatus(disconnectedState);
            TagUtils.showDialog(ScanMode.Lock, profileDialogId);
        }
    }

    @Override
    protected void stopReader() {
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {

        // Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.btn_execute:
                executeLockUnlock();
                break;
            case R.id.tag_epc_l:
                DialogHelper.showEpcDialog(activity, binding.tagEpcLabel);
                break;
            case R.id.access_pwd_l:
                DialogHelper.showPasswordDialog(activity, getString(R.string.text_dlg_access_password), binding.accessPasswordLabel);
                break;
        }
    }

    @Override
    public void onReaderData(ResultCode resultCode, TagOperation operation, String tagEpc,
                   String result, Object extraData) {
        Logger.info(String.format(Locale.US, "onReaderAccessResult: %s\n%s ,[%s], %s", resultCode, operation, tagEpc, result));
        // Controls are re-enabled for every result, including operations this screen does not
        // report on.
        setStatus(connectedState);
        String temp;
        // Only Lock and PermaLock produce a toast; other operations return after re-enabling. A
        // failure message is the fail string followed by the result code's text, for example the
        // lock fail string then Timeout.
        if (resultCode == ResultCode.NoError) {
            if (operation == TagOperation.Lock) {
                temp = getString(R.string.lock_unlock_success);
            } else if (operation == TagOperation.PermaLock) {
                temp = getString(R.string.perma_lock_unlock_success);
            } else {
                return;
            }
        } else {
            if (operation == TagOperation.Lock) {
                temp = getString(R.string.lock_unlock_fail) + resultCode;
            } else if (operation == TagOperation.PermaLock) {
                temp = getString(R.string.perma_lock_unlock_fail) + resultCode;
            } else {
                return;
            }
        }
        MainActivity.showToast(temp, Toast.LENGTH_LONG);
    }

    @Override
    public void onReaderCommand(ResultCode resultCode, TagOperation operation, Object extraData) {
        Logger.info("onReaderActionChanged: " + resultCode.toString() + ", " + operation.toString());

        // An error, or a Stop with no error, re-enables the controls. Other successful operations
        // leave them alone, so the work state holds while a command runs.
        if (resultCode != ResultCode.NoError) {
            setStatus(connectedState);
            return;
        }

        if (operation == TagOperation.Stop) {
            setStatus(connectedState);
        }
    }

    @Override
    public void onReaderEvent(KeyType key, KeyState state, Object extraData) {
    }

    @Override
    public void onReaderValue(String value, Object extraData) {
    }

    @Override
    public void onReaderResponse(AbstractReader reader, ConnectionState state, Object extraData) {
        Logger.info("onReaderStateChanged: " + state);
        // Connected schedules the action again; Disconnected keeps inputs on but turns execute
        // off. Other states are ignored.
        switch (state) {
            case Connected:
                if (MainService.reader != null) {
                    MainService.reader.scheduleRfidTask(actionRunnable, ScanMode.Lock);
                }
                break;
            case Disconnected:
                setStatus(disconnectedState);
                break;
        }
    }

    @Override
    public void onReaderCreate(Bundle bundle) {
        // The bundle carries a type, an id and, for Enable events, an enable flag; the type is
        // mapped through BundleEventType.fromValue.
        BundleEventType type = BundleEventType.fromValue(bundle.getInt("type"));
        switch (type) {
            case Enable:
                boolean enable = bundle.getBoolean("enable");
                // An id with no matching case is dropped without any change.
                switch (bundle.getInt("id")) {
                    case epcItemId:
                        binding.tagEpcLabel.setEnabled(enable);
                        break;
                    case passwordItemId:
                        binding.accessPasswordLabel.setEnabled(enable);
                        break;
                    case epcPrivilegeItemId:
                        binding.lockStateEpc.setEnabled(enable);
                        break;
                    case tidPrivilegeItemId:
                        binding.lockStateTid.setEnabled(enable);
                        break;
                    case userPrivilegeItemId:
                        binding.lockStateUser.setEnabled(enable);
                        break;
                    case accessPwdPrivilegeItemId:
                        binding.lockStateAccessPassword.setEnabled(enable);
                        break;
                    case killPwdPrivilegeItemId:
                        binding.lockStateKillPassword.setEnabled(enable);
                        break;
                    case executeItemId:
                        binding.executeButton.setEnabled(enable);
                        break;
                }
                break;

            case Dialog:
                switch (bundle.getInt("id")) {
                    case profileDialogId:
                        // Module and profile name are read when the dialog is built, so the
                        // message names the profile for the module configured at that moment.
                        ReaderModel module = ReaderModel.fromLabel(profileHelper.getString(SettingKey.MODULE));
                        String profileFail = activity.getString(R.string.text_dlg_profile_fail);
                        String profileName = TagUtils.getProfileName(profileHelper, module, ProfileType.TagOperation);
                        String reProfile = activity.getString(R.string.text_set_profile_fail) + profileName;
                        String retry = activity.getString(R.string.dialog_retry);
                        String cancel = activity.getString(R.string.dialog_cancel);
                        // The dialog gets profileDialogId and this fragment as its listener, and
                        // onError acts only on that id.
                        DialogHelper.showConfirmDialog(activity, profileFail, reProfile, retry, cancel, profileDialogId, this);
                        break;
                }
                break;
            default:
                break;
        }
    }
}
