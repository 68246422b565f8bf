/*
 * Runs the screen that kills one RFID tag, chosen by its EPC, with a kill password. Every change
 * to which controls are enabled goes out as a ScanMode.Kill event through TagUtils.sendEnable and
 * comes back in onReaderCreate, which then toggles the matching view. onResume and a Connected
 * response schedule actionRunnable on MainService.reader, and onReaderResult then either arms the
 * controls or raises the profile-failure dialog. The kill button takes two clicks to arm, then a
 * yes/no dialog, then killTag: it selects the tag, sends the kill command and polls the reader
 * until it stops. The last EPC is shared with other screens through an activity-scoped ScanState
 * view model.
 */
package com.drametix.tagaccess.ui.function.tag;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import app.reader.base.AbstractReader;
import app.reader.types.KeyState;
import app.reader.types.KeyType;
import app.bluetooth.state.ConnectionState;
import app.reader.error.ReaderException;
import app.reader.setting.ResultCode;
import app.reader.setting.TagOperation;
import rfid.reader.service.ThreadUtil;
import app.bluetooth.support.NumericStrings;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.ScanState;
import com.drametix.tagaccess.binding.TagKillBinding;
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
 * Callbacks from the reader arrive through StatusListener, and view clicks arrive through
 * OnClickListener.
 */
public class TagKillFragment extends ReaderActionFragment implements View.OnClickListener, StatusListener
{
    private TagKillBinding binding;
    private SettingsDialogs profileDialogHelper;

    private MainActivity mainActivity;

    /**
     * Connected and idle share the value 0, so either one selects the same case in applyStatus.
     * Because these are constant ints, they can serve as case labels.
     */
    private final int connectedState = 0,
            idleState = 0,
            disconnectedState = 1,
            workState = 2;

    /**
     * These ids go out through sendEnable and are matched again in the Enable branch of
     * onReaderCreate. They must stay distinct, or one event would toggle the wrong view.
     */
    private final int epcViewId = 0;
    private final int passwordViewId = 1;
    private final int killButtonId = 2;

    /**
     * The kill button's view tag holds one of these two values, marking whether it is unarmed or
     * armed.
     */
    private final String confirmTag = "confirm";
    private final String nowTag = "now";

    /**
     * This is the upper bound handed to waitForReaderStop after the kill command has been
     * accepted.
     */
    private final int killTimeoutMs = 2000;

    /**
     * Connected enables all three controls. Disconnected keeps the EPC and password fields
     * editable but disables kill. Work disables everything while a command runs. Any other value
     * changes nothing.
     */
    private void applyStatus(int state)
    {
        switch (state)
        {
            case connectedState:
                Logger.debug("Change status to connected");
                setReaderStatus(epcViewId, true);
                setReaderStatus(passwordViewId, true);
                setReaderStatus(killButtonId, true);
                break;

            case disconnectedState:
                Logger.debug("Change status to disconnected");
                setReaderStatus(epcViewId, true);
                setReaderStatus(passwordViewId, true);
                setReaderStatus(killButtonId, false);
                break;

            case workState:
                Logger.debug("Change status to work");
                setReaderStatus(epcViewId, false);
                setReaderStatus(passwordViewId, false);
                setReaderStatus(killButtonId, false);
                break;
        }
    }

    private void setReaderStatus(int type, boolean enable)
    {
        // The views are not touched here. They change only when the matching Enable event is
        // handled in onReaderCreate.
        TagUtils.sendEnable(ScanMode.Kill, type, enable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        binding = TagKillBinding.inflate(inflater, container ,false);

        // The hosting activity must be a MainActivity, or this cast throws.
        mainActivity = (MainActivity) requireActivity();
        profileDialogHelper = new SettingsDialogs(mainActivity);
        binding.tagEpcK.setOnClickListener(this);
        binding.accessPwdK.setOnClickListener(this);
        binding.btnKill.setOnClickListener(this);
        // The button starts unarmed, so the first click only arms it.
        binding.btnKill.setTag(confirmTag);

        // Scoping the view model to the activity lets the last scanned EPC outlive this fragment.
        controller = new ViewModelProvider(requireActivity()).get(ScanState.class);

        // A non-null "tagEpc" argument replaces the stored last scan. Without it, the previous
        // value is shown.
        if (getArguments() != null)
        {
            final String epc = getArguments().getString("tagEpc");
            if (null != epc)
            {
                controller.setLastScan(epc);
            }
        }

        TagUtils.setDisplayText(binding.tagEpcK, controller.getLastScan());

        return binding.getRoot();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MainActivity.currentFragment = this;

        TagUtils.sendExpandDeviceInfo(mainActivity, false);

        // Set default state
        applyStatus(disconnectedState);

        // With no reader, the controls stay in the disconnected state until a Connected response
        // schedules the task.
        if (null != MainService.reader)
        {
            MainService.reader.scheduleRfidTask(actionRunnable, ScanMode.Kill);
        }
    }

    @Override
    protected void stopReader()
    {
    }

    @Override
    protected void releaseReader()
    {
        // The EPC field's text is saved back so that the next onCreateView shows it again.
        controller.setLastScan(TagUtils.getDisplayText(binding.tagEpcK, ""));
    }

    @Override
    protected boolean tryStartAction()
    {
        ReaderProfile profile = TagUtils.getProfile(profileDialogHelper, ProfileType.TagOperation);
        // This returns false when there is no reader or when applying the tag-operation profile
        // fails.
        return null != MainService.reader && MainService.reader.setRfidModule(profile, false);
    }

    @Override
    public void onError(int errorCode)
    {
        // Code 0 matches the dialog id 0 shown in onReaderCreate. The action is rescheduled only
        // if the profile applies this time, and that success also means the reader is non-null.
        if (errorCode == 0 /* profile failure dialog */)
        {
            // Back to the default state
            applyStatus(disconnectedState);

            if (tryStartAction())
            {
                MainService.reader.scheduleRfidTask(actionRunnable, ScanMode.Kill);
            }
        }
    }

    @Override
    protected void onReaderResult(boolean success)
    {
        if (success)
        {
            // Go to ready state
            applyStatus(connectedState);
        }
        else
        {
            applyStatus(disconnectedState);

            // Id 0 comes back through onReaderCreate as the profile-failure confirm dialog.
            TagUtils.showDialog(ScanMode.Kill, 0);
        }
    }

    @Override
    public void onStatusChanged(int errorCode)
    {
        // Nothing to do.
    }

    @Override
    public void onReaderEvent(KeyType event, KeyState state, Object object)
    {
        // Nothing to do.
    }

    @Override
    public void onReaderValue(String value, Object object)
    {
        // Nothing to do.
    }

    @Override
    public void onReaderCommand(ResultCode code, TagOperation type, Object object)
    {
        Logger.info("onReaderActionChanged: " + code.toString() + ", " + type.toString());

        // Any error code re-enables the controls. On success they are re-enabled only once the
        // reader reports Stop.
        if (code != ResultCode.NoError)
        {
            applyStatus(connectedState);
        }
        else if (type == TagOperation.Stop)
        {
            applyStatus(connectedState);
        }
    }

    @Override
    public void onReaderData(ResultCode code, TagOperation type, String chipId, String data, Object object)
    {
        Logger.info(String.format(Locale.US, "onReaderAccessResult: %s\n%s ,[%s], %s", code, type, chipId, data));
        applyStatus(connectedState);

        // On failure, the result code is appended to the failure text in the toast.
        MainActivity.showToast(code == ResultCode.NoError ? getString(R.string.kill_tag_success) : getString(R.string.kill_tag_fail) + code, Toast.LENGTH_LONG);
    }

    @Override
    public void onReaderResponse(AbstractReader reader, ConnectionState state, Object object)
    {
        Logger.info("onReaderStateChanged: " + state);

        // Disconnected disables kill. Connected reschedules the action, whose outcome arrives in
        // onReaderResult. Other states are ignored.
        switch (state)
        {
            case Disconnected:
                applyStatus(disconnectedState);
                break;
            case Connected:

                if (null != MainService.reader)
                {
                    MainService.reader.scheduleRfidTask(actionRunnable, ScanMode.Kill);
                }
                break;
            default:
        }
    }

    @Override
    public void onReaderCreate(Bundle bundle)
    {
        // The bundle's "type" picks between showing a dialog and enabling a view, and its "id"
        // picks which one.
        switch (BundleEventType.fromValue(bundle.getInt("type")))
        {
            case Dialog:
                switch (bundle.getInt("id"))
                {
                    case 0: // profile failure dialog

                        // The configured module is used only to look up the profile name shown in
                        // the failure message.
                        final ReaderModel module = ReaderModel.fromLabel(profileDialogHelper.getString(SettingKey.MODULE));
                        final String title = mainActivity.getString(R.string.text_dlg_profile_fail);
                        final String profile = TagUtils.getProfileName(profileDialogHelper, module, ProfileType.TagOperation);
                        final String msg = mainActivity.getString(R.string.text_set_profile_fail) + profile;
                        final String btn1 = mainActivity.getString(R.string.dialog_retry);
                        final String btn2 = mainActivity.getString(R.string.dialog_cancel);
                        // The trailing 0 is the dialog id, and this fragment receives the result
                        // as the listener.
                        DialogHelper.showConfirmDialog(mainActivity, title, msg, btn1, btn2, 0, this);
                        break;

                }
                break;

            case Enable:

                // These events are produced by setReaderStatus, via applyStatus.
                boolean enable = bundle.getBoolean("enable");
                switch (bundle.getInt("id"))
                {
                    case epcViewId:
                        binding.tagEpcK.setEnabled(enable);
                        break;
                    case passwordViewId:
                        binding.accessPwdK.setEnabled(enable);
                        break;
                    case killButtonId:
                        binding.btnKill.setEnabled(enable);
                        break;
                }
                break;
        }
    }

    private void showKillConfirmDialog()
    {
        // No dialog is shown when the reader is missing or not ready. The button still stays
        // armed.
        if (null == MainService.reader)
        {
            Logger.error("Reader is not ready");
            return;
        }
        else if (!MainService.reader.isReaderReady())
        {
            Logger.error("Reader or UHF is not ready");
            MainActivity.showToast(getString(R.string.reader_uhf_not_ready), Toast.LENGTH_LONG);
            return;
        }

        final String epc = TagUtils.getDisplayText(binding.tagEpcK, "");

        // An empty EPC stops the flow, since the select mask needs a target.
        if (NumericStrings.isNullOrEmpty(epc))
        {
            Logger.debug("EPC is empty");
            MainActivity.showToast(getString(R.string.epc_empty), Toast.LENGTH_LONG);
            return;
        }

        Logger.info("Tag Kill pre-check");
        // The dialog repeats the EPC so the user can check which tag will be killed.
        String message = getString(R.string.dialog_msg_kill_tag) + TagUtils.getDisplayText(binding.tagEpcK, "");

        new AlertDialog.Builder(mainActivity)
        .setTitle(getString(R.string.text_dlg_kill_tag))
        .setMessage(message)
        .setCancelable(true)
        .setPositiveButton(getString(R.string.text_yes), (dialog, which) -> onKillConfirmed(dialog, which))
        .setNegativeButton(getString(R.string.text_no), (dialog, which) -> onKillCancelled(dialog, which))
        .show();
    }

    private void onKillConfirmed(DialogInterface dialog, int which)
    {
        // Dialog button callbacks run on the main thread, so the polling inside killTag holds it
        // for up to killTimeoutMs.
        killTag();

        // Reset kill button
        binding.btnKill.setTag(confirmTag);
        // The button is reset after either answer, so each kill again needs two clicks and a
        // confirmation.
        binding.btnKill.setBackgroundColor(MainActivity.getInstance().getColor(R.color.major));
        binding.btnKill.setText(R.string.btn_kill_confirm);
    }

    private void onKillCancelled(DialogInterface dialog, int which)
    {
        binding.btnKill.setTag(confirmTag);
        // This mirrors the reset in onKillConfirmed so a cancel also disarms the button.
        binding.btnKill.setBackgroundColor(MainActivity.getInstance().getColor(R.color.major));
        binding.btnKill.setText(R.string.btn_kill_confirm);
    }

    private void killTag()
    {
        // When the password field has nothing usable, eight zero digits are passed as the
        // fallback.
        final String killPwd = TagUtils.getDisplayText(binding.accessPwdK, "00000000");

        // Set button to disable and wait for the Reader Finish response
        applyStatus(workState);

        // Using the select command to select target tag to access.
        if (!ReaderSettings.setSelectMask(TagUtils.getDisplayText(binding.tagEpcK, "")))
        {
            // After a select failure, control falls through to the final applyStatus, which
            // re-enables the controls.
            Logger.error("Select tag error");
            MainActivity.showToast(getString(R.string.select_tag_error), Toast.LENGTH_LONG);
        }
        else
        {
            Logger.info("Tag kill start");

            if (null == MainService.reader)
            {
                Logger.info("Reader is not ready");
                return;
            }

            // The kill is sent to the reader's config with the password. The select mask set above
            // limits which tag answers.
            final ResultCode result = MainService.reader.getReader().getConfig().killWithPassword(killPwd);
            if (result != ResultCode.NoError)
            {
                // A rejected command re-enables the controls at once and skips the wait.
                applyStatus(connectedState);
                return;
            }

            try
            {
                // Wait for the task to complete for up to 2 seconds.
                waitForReaderStop(killTimeoutMs);
            }
            catch (Exception e)
            {
                // Both the timeout and a missing reader arrive here as a ReaderException.
                Logger.error("Kill tag timeout");
                MainActivity.showToast(getString(R.string.kill_tag_timeout), Toast.LENGTH_LONG);
                applyStatus(connectedState);
                return;
            }
        }

        // This is reached after a select failure or after the reader reported Stop in time.
        applyStatus(connectedState);
    }

    // Blocks until the reader action stops or the timeout elapses.
    private void waitForReaderStop(int millisecondsTimeout) throws ReaderException
    {
        // The start time is taken before the null check, so the whole wait counts against the
        // timeout.
        long startTime = System.currentTimeMillis();

        if (null == MainService.reader || null == MainService.reader.getReader())
        {
            Logger.error("Reader is not ready");
            // A missing reader is reported with the same Timeout code as a real timeout.
            throw new ReaderException(ResultCode.Timeout);
        }

        // The reader state is polled every 10 ms. With 2000 ms, that is roughly 200 checks before
        // Timeout is thrown.
        while (MainService.reader.getReader().getState() != TagOperation.Stop)
        {
            ThreadUtil.pause(10);
            if ((System.currentTimeMillis() - startTime) >= millisecondsTimeout)
            {
                throw new ReaderException(ResultCode.Timeout);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // The EPC and password fields open their editors as dialogs instead of taking typed input
        // directly.
        switch (v.getId())
        {
            case R.id.tag_epc_k:

                DialogHelper.showEpcDialog(mainActivity, binding.tagEpcK);
                break;

            case R.id.access_pwd_k:

                DialogHelper.showPasswordDialog(mainActivity, getString(R.string.text_dlg_kill_password), binding.accessPwdK);
                break;

            case R.id.btn_kill:

                // The first click turns the button red and stores nowTag. The second click opens
                // the confirmation. Any other tag value does nothing.
                String tag = binding.btnKill.getTag().toString();
                if (tag.equals(confirmTag))
                {
                    binding.btnKill.setTag(nowTag);
                    binding.btnKill.setBackgroundColor(Color.RED);
                    binding.btnKill.setText(R.string.btn_kill_now);
                }
                else if (tag.equals(nowTag))
                {
                    Logger.error("kill now");
                    // The reader and EPC checks run only at this second click, not when the button
                    // is armed.
                    showKillConfirmDialog();
                }
                break;
        }
    }
}
