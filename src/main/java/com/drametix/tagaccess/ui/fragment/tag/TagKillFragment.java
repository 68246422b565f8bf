/*
 * Provides a tag-kill screen: the user enters a target EPC and a kill password, arms the kill
 * button with one tap, then confirms with a second tap and a yes/no dialog. The kill runs from the
 * dialog's positive-button handler. It selects the tag, sends the kill command, and polls the
 * reader for up to 2000 ms until it reports Stop. setKillStatus drives the enabled state of the
 * EPC field, password field and kill button through Enable updates with ids 0, 1 and 2, which
 * onUiUpdate applies. Profile setup and its failure dialog follow the same pattern as the find
 * screen, but use the TagOperation profile.
 */
package com.drametix.tagaccess.ui.fragment.tag;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import lib.rfid.reader.action.ActionState;
import lib.rfid.reader.action.ResultCode;
import lib.rfid.reader.connection.state.ConnectState;
import lib.rfid.reader.device.ReaderDevice;
import lib.rfid.reader.device.key.KeyCode;
import lib.rfid.reader.device.key.KeyState;
import lib.rfid.reader.exception.ReaderException;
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
import com.drametix.tagaccess.databinding.FragmentTagKillBinding;
import com.drametix.tagaccess.ui.editing.IConfirmDialogCallback;
import com.drametix.tagaccess.ui.setting.profile.ProfileType;

import java.util.Locale;

import org.tinylog.Logger;

public class TagKillFragment extends BaseTagFragment implements View.OnClickListener, IConfirmDialogCallback {
    private final int STATE_IDLE = 0;
    /**
     * Holds the same value as STATE_IDLE, so setKillStatus treats it exactly like idle.
     */
    private final int STATE_DISCONNECTED = 0;
    private final int STATE_READY = 1;
    private final int STATE_WORKING = 2;
    private final int ICON_NONE = 0;
    private final int ICON_READY = 1;
    private final int ICON_WORK = 2;
    /**
     * Values stored in the kill button's view tag to track its two-step arming: confirmTag is the
     * resting state and nowTag is the armed state.
     */
    private final String confirmTag = "confirm";
    private final String nowTag = "now";
    /**
     * Upper bound, in milliseconds, that waitForStop allows after the kill command.
     */
    private final int killTimeoutMs = 2000;
    private AppSettings profileHelper;
    private FragmentTagKillBinding binding;
    private MainActivity mainActivity;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.access_pwd_k) {
            ServiceHelper.editPassword(mainActivity, d0(R.string.text_dlg_kill_password), binding.accessPwdK);
        } else if (id == R.id.btn_kill) {
            // The first tap on the resting button arms it (red, "kill now" text, nowTag). Only a
            // tap while armed opens the confirmation dialog. Every path that changes the tag sets
            // one of the two strings, so getTag is non-null here.
            String tag = binding.btnKill.getTag().toString();
            if (tag.equals(confirmTag)) {
                binding.btnKill.setTag(nowTag);
                binding.btnKill.setBackgroundColor(Color.RED);
                binding.btnKill.setText(R.string.btn_kill_now);
            } else if (tag.equals(nowTag)) {
                Logger.error("kill now");
                showKillConfirmDialog();
            }
        } else if (id == R.id.tag_epc_k) {
            ServiceHelper.editEpc(mainActivity, binding.tagEpcK);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentTagKillBinding.inflate(inflater, container, false);
        mainActivity = (MainActivity) B1();
        profileHelper = new AppSettings(mainActivity);

        binding.tagEpcK.setOnClickListener(this);
        binding.accessPwdK.setOnClickListener(this);
        binding.btnKill.setOnClickListener(this);
        // Starts disarmed; the arming logic in onClick depends on this tag being set.
        binding.btnKill.setTag(confirmTag);

        tagViewModel = new ViewModelProvider(B1()).get(TagListViewModel.class);
        if (A() != null) {
            String tagEpc = A().getString("tagEpc");
            if (tagEpc != null) {
                tagViewModel.setEpc(tagEpc);
            }
        }

        ServiceHelper.setText(binding.tagEpcK, tagViewModel.getEpc());
        return binding.getRoot();
    }

    /**
     * The kill runs inside the dialog handler and no worker is kept, so there is nothing to stop.
     */
    @Override
    protected void stopAction() {}

    @Override
    public void X0() {
        super.X0();

        MainActivity.currentFragment = this;
        ServiceHelper.setActivityFlag(mainActivity, false);

        // The kill button starts disabled until onProfileResult reports success.
        setKillStatus(STATE_READY);

        MainActivity.readerManager.setupProfile(profile, ScreenType.Kill);
    }

    @Override
    public void onConfirm(int which) {

    }

    @Override
    protected void onProfileResult(boolean success) {
        // Success enables all three controls. Failure keeps the kill button disabled and posts
        // dialog id 0 for the Kill screen.
        if (success) {
            setKillStatus(STATE_IDLE);
        } else {
            setKillStatus(STATE_READY);
            ServiceHelper.sendDialog(ScreenType.Kill, 0);
        }
    }

    @Override
    public void onCancel(int which) {
        // Unlike the find screen, this calls applyProfile and requests profile setup only when it
        // returns true.
        if (which == 0) {   // retry setting
            setKillStatus(STATE_READY);
            if (applyProfile()) {
                MainActivity.readerManager.setupProfile(profile, ScreenType.Kill);
            }
        }
    }

    @Override
    public void onReaderAccessResult(ResultCode result, ActionState action, String epc, String data, Object triggerState) {
        Logger.info(String.format(Locale.US, "onReaderAccessResult: %s\n%s ,[%s], %s", result, action, epc, data));

        // Any access result ends the working state and re-enables all controls. The toast shows
        // the success text, or the fail text followed by the result code.
        setKillStatus(STATE_IDLE);

        MainActivity.showToast(result == ResultCode.NoError ? d0(R.string.kill_tag_success) : d0(R.string.kill_tag_fail) + result, Toast.LENGTH_LONG);
    }

    @Override
    public void onReaderActionChanged(ResultCode result, ActionState action, Object keyState) {
        Logger.info("onReaderActionChanged: " + result.toString() + ", " + action.toString());

        // An error result or a Stop action returns the controls to idle; a successful action other
        // than Stop leaves them as they are.
        if (result != ResultCode.NoError) {
            setKillStatus(STATE_IDLE);
        } else if (action == ActionState.Stop) {
            setKillStatus(STATE_IDLE);
        }
    }

    @Override
    public void onReaderKeyChanged(KeyCode key, KeyState action, Object obj) {}

    @Override
    public void onReaderDataReceived(String key, Object data) {}

    @Override
    public void onReaderStateChanged(ReaderDevice readerInfo, ConnectState state, Object obj) {
        Logger.info("onReaderStateChanged: " + state);

        switch (state) {
            case Disconnected:
                // A disconnect disables only the kill button; the EPC and password fields stay
                // editable.
                setKillStatus(STATE_READY);
                break;
            case Connected:
                MainActivity.readerManager.setupProfile(profile, ScreenType.Kill);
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
                // Ids match the setModuleStatus indexes: 0 is the EPC field, 1 the password field,
                // 2 the kill button. Other ids are ignored.
                switch (id) {
                    case 0:
                        binding.tagEpcK.setEnabled(enable);
                        break;
                    case 1:
                        binding.accessPwdK.setEnabled(enable);
                        break;
                    case 2:
                        binding.btnKill.setEnabled(enable);
                        break;
                }
                break;
            }
            case Dialog: {
                int id = bundle.getInt("id");
                // Same profile-failure prompt as the find screen, but naming the TagOperation
                // profile.
                if (id == 0) {
                    ModuleType source = ModuleType.fromValue(profileHelper.getValue(SettingKey.MODULE));
                    String title = mainActivity.getString(R.string.text_dlg_profile_fail);
                    String profileName = ServiceHelper.getProfileName(profileHelper, source, ProfileType.TagOperation);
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
        tagViewModel.setEpc(ServiceHelper.getText(binding.tagEpcK, ""));
    }

    @Override
    protected boolean applyProfile() {
        InventoryProfile source = ServiceHelper.loadProfile(profileHelper, ProfileType.TagOperation);
        return MainActivity.readerManager.setProfile(source, false);
    }

    /**
     * If the reader is not ready or the EPC is empty, a toast is shown and the method returns. The
     * button stays armed, so its next tap runs these checks again.
     */
    private void showKillConfirmDialog() {
        String errorMsg = "";
        if (!MainActivity.readerManager.isReady()) {
            errorMsg = "Reader or UHF is not ready";
            Logger.error(errorMsg);
            MainActivity.showToast(d0(R.string.reader_uhf_not_ready), Toast.LENGTH_LONG);
            return;
        }

        if (StringUtil.isNullOrEmpty(ServiceHelper.getText(binding.tagEpcK, ""))) {
            errorMsg = "EPC is empty";
            Logger.debug(errorMsg);
            MainActivity.showToast(d0(R.string.epc_empty), Toast.LENGTH_LONG);
            return;
        }

        Logger.info("Tag Kill pre-check");
        // The dialog message appends the EPC being targeted.
        String msg = d0(R.string.dialog_msg_kill_tag) + ServiceHelper.getText(binding.tagEpcK, "");

        // Both buttons reset the kill button to its disarmed look. Because the dialog is
        // cancelable, dismissing it with back or an outside touch calls neither handler, and the
        // button stays armed.
        new AlertDialog.Builder(mainActivity)
                .setTitle(d0(R.string.text_dlg_kill_tag))
                .setMessage(msg)
                .setCancelable(true)
                .setPositiveButton(d0(R.string.text_yes), this::onKillConfirmed)
                .setNegativeButton(d0(R.string.text_no), this::onKillCancelled)
                .show();
    }

    /**
     * Polls the reader's action every 10 ms and throws ReaderException with Timeout once timeoutMs
     * pass without Stop. If the action is already Stop, it returns at once without sleeping.
     */
    private void waitForStop(int timeoutMs) throws ReaderException {
        long start = System.currentTimeMillis();
        while (MainActivity.readerManager.getReader().getAction() != ActionState.Stop) {
            ThreadUtil.sleep(10);
            if (System.currentTimeMillis() - start >= timeoutMs) {
                throw new ReaderException(ResultCode.Timeout);
            }
        }
    }

    private void performKill() {
        // Passes "00000000" as getText's default; the result is used as the access password for
        // kill.
        String accessPassword = ServiceHelper.getText(binding.accessPwdK, "00000000");
        // Disables all controls before the reader is touched.
        setKillStatus(STATE_WORKING);

        // The tag must be selected first. A failed select shows a toast and restores idle without
        // sending kill.
        if (!MainActivity.readerManager.selectTag(ServiceHelper.getText(binding.tagEpcK, ""))) {
            Logger.error("Select tag error");
            MainActivity.showToast(d0(R.string.select_tag_error), Toast.LENGTH_LONG);
            setKillStatus(STATE_IDLE);
            return;
        } else {
            Logger.info("Tag kill start");
            ResultCode ret = MainActivity.readerManager.getReader().getUhf().kill(accessPassword);
            // A kill return other than NoError restores idle with no toast.
            if (ret != ResultCode.NoError) {
                setKillStatus(STATE_IDLE);
                return;
            }

            try {
                // Any exception from the wait is handled as a timeout: toast, idle, and return.
                waitForStop(killTimeoutMs);
            } catch (Exception e) {
                Logger.error("Kill tag timeout");
                MainActivity.showToast(d0(R.string.kill_tag_timeout), Toast.LENGTH_LONG);
                setKillStatus(STATE_IDLE);
                return;
            }
        }

        // After a successful kill command and Stop, the controls stay disabled until
        // onReaderAccessResult, or an error or Stop in onReaderActionChanged, sets idle.
        setKillStatus(STATE_WORKING);
    }

    /**
     * Runs the kill, then disarms the button whatever the outcome.
     */
    private void onKillConfirmed(DialogInterface dialog, int which) {
        performKill();
        binding.btnKill.setTag(confirmTag);
        binding.btnKill.setBackgroundColor(MainActivity.getAppContext().getColor(R.color.major));
        binding.btnKill.setText(R.string.btn_kill_confirm);
    }

    private void onKillCancelled(DialogInterface dialog, int which) {
        binding.btnKill.setTag(confirmTag);
        binding.btnKill.setBackgroundColor(MainActivity.getAppContext().getColor(R.color.major));
        binding.btnKill.setText(R.string.btn_kill_confirm);
    }

    private void setModuleStatus(int index, boolean enable) {
        ServiceHelper.setEnable(ScreenType.Kill, index, enable);
    }

    /**
     * Maps screen state to the three Enable indexes. Idle enables all three, ready enables the two
     * fields but not the kill button, and working disables all three. STATE_DISCONNECTED shares 0
     * with idle, and other values do nothing.
     */
    private void setKillStatus(int flag) {
        if (flag == STATE_IDLE) {
            Logger.debug("Change status to connected");

            setModuleStatus(0, true);
            setModuleStatus(1, true);
            setModuleStatus(2, true);

        } else if (flag == STATE_READY) {
            Logger.debug("Change status to disconnected");

            setModuleStatus(0, true);
            setModuleStatus(1, true);
            setModuleStatus(2, false);

        } else if (flag == STATE_WORKING) {
            Logger.debug("Change status to work");

            setModuleStatus(0, false);
            setModuleStatus(1, false);
            setModuleStatus(2, false);
        }
    }
}
