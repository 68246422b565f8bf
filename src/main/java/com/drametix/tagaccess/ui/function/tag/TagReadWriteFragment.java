/*
 * Screen for reading and writing the memory banks of one RFID tag, chosen by its EPC, with
 * per-bank edit dialogs that switch between hex and ASCII. Button clicks queue readTag or writeTag
 * on a single worker thread, which selects the tag and then issues bank requests. Most code never
 * touches a view directly: setFieldText and setFieldEnabled send a field id through TagUtils, and
 * onReaderCreate applies bundles carrying those ids to the matching views. Reader callbacks move
 * the screen between connected, disconnected and work states and fill fields with read results.
 */
package com.drametix.tagaccess.ui.function.tag;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import app.bluetooth.state.ConnectionState;
import app.bluetooth.support.NumericStrings;
import app.reader.base.AbstractReader;
import app.reader.error.ReaderException;
import app.reader.setting.ResultCode;
import app.reader.setting.TagOperation;
import app.reader.types.KeyState;
import app.reader.types.KeyType;
import app.reader.model2.TagInfo;
import rfid.reader.config.MemoryBank;
import rfid.reader.service.ThreadUtil;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.ScanState;
import com.drametix.tagaccess.binding.DialogCodingBinding;
import com.drametix.tagaccess.binding.FragmentTagReadWriteBinding;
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
import com.drametix.tagaccess.util.callback.TextCallback;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.tinylog.Logger;

public class TagReadWriteFragment extends ReaderActionFragment implements View.OnClickListener, TextCallback, StatusListener {

    /**
     * The three screen states passed to setConnectionState; any other value is ignored there.
     */
    private static final int stateConnected = 0;
    private static final int stateDisconnected = 1;
    private static final int stateWork = 2;
    /**
     * Upper bound, in milliseconds, that waitForReaderIdle allows for each bank request in a
     * multi-bank read or write before the rest of the sequence is abandoned.
     */
    private static final int memoryTimeoutMs = 2000;
    /**
     * Logged in place of passwords and Reserved-bank data, so they are kept out of the log lines
     * below.
     */
    private static final String maskedSecret = "********";

    private FragmentTagReadWriteBinding binding;
    private MainActivity activity;
    private SettingsDialogs settings;
    /**
     * Package-private because ConfirmClickListener compares dialog labels against it. The label
     * text itself is how the views record whether a field is shown as hex or ASCII.
     */
    String hexLabel;
    private String asciiLabel;
    /**
     * Runs reads and writes, whose waits for the reader would otherwise hold the UI thread.
     */
    private ExecutorService accessExecutor;

    /**
     * Enables each bank field and write button according to its CHECKED_* setting when enable is
     * true, and disables them all otherwise. Write All is enabled only if at least one of EPC,
     * User, Access or Kill is checked; TID alone leaves it off because TID has no write button.
     * Encoding labels are refreshed first, so every state change also picks up changed encoding
     * settings.
     */
    private void updateWriteCheckboxes(boolean enable) {
        updateEncodingLabels();

        boolean buttonAllVisibility = false;

        if (enable) {
            boolean isTIDEnable = settings.getBoolean(SettingKey.CHECKED_TID);
            boolean isEPCEnable = settings.getBoolean(SettingKey.CHECKED_EPC);
            boolean isUserEnable = settings.getBoolean(SettingKey.CHECKED_USER);
            boolean isAccessEnable = settings.getBoolean(SettingKey.CHECKED_ACCESS);
            boolean isKillEnable = settings.getBoolean(SettingKey.CHECKED_KILL);

            setFieldEnabled(FieldId.ID_TID, isTIDEnable);
            setFieldEnabled(FieldId.ID_EPC, isEPCEnable);
            setFieldEnabled(FieldId.ID_User, isUserEnable);
            setFieldEnabled(FieldId.ID_AccessPassword, isAccessEnable);
            setFieldEnabled(FieldId.ID_KillPassword, isKillEnable);
            setFieldEnabled(FieldId.ID_Button_WriteEPC, isEPCEnable);
            setFieldEnabled(FieldId.ID_Button_WriteUser, isUserEnable);
            setFieldEnabled(FieldId.ID_Button_WriteAccess, isAccessEnable);
            setFieldEnabled(FieldId.ID_Button_WriteKill, isKillEnable);

            if (isEPCEnable || isUserEnable || isAccessEnable || isKillEnable) {
                buttonAllVisibility = true;
            }
        } else {
            setFieldEnabled(FieldId.ID_TID, false);
            setFieldEnabled(FieldId.ID_EPC, false);
            setFieldEnabled(FieldId.ID_User, false);
            setFieldEnabled(FieldId.ID_AccessPassword, false);
            setFieldEnabled(FieldId.ID_KillPassword, false);
            setFieldEnabled(FieldId.ID_Button_WriteEPC, false);
            setFieldEnabled(FieldId.ID_Button_WriteUser, false);
            setFieldEnabled(FieldId.ID_Button_WriteAccess, false);
            setFieldEnabled(FieldId.ID_Button_WriteKill, false);
        }
        setFieldEnabled(FieldId.ID_Button_WriteAll, buttonAllVisibility);
    }

    /**
     * Passes the field to TagUtils by numeric id instead of touching a view; the matching Enable
     * bundle is applied in onReaderCreate. These helpers are also called from the worker thread in
     * readTag and writeTag.
     */
    private void setFieldEnabled(FieldId id, boolean enable) {
        TagUtils.sendEnable(ScanMode.ReadWrite, id.getId(), enable);
    }

    private void setFieldText(FieldId id, String text) {
        TagUtils.sendText(ScanMode.ReadWrite, id.getId(), text);
    }

    /**
     * Connected enables the tag, password and Read All controls plus the checked bank fields.
     * Disconnected keeps tag and password editable but disables reading and all bank fields. Work
     * disables everything including the option button and returns early; the other two cases fall
     * through to re-enable the option button.
     */
    private void setConnectionState(int state) {
        switch (state) {
            case stateConnected:
                Logger.debug("Change status to connected");
                updateWriteCheckboxes(true);
                setFieldEnabled(FieldId.ID_Tag, true);
                setFieldEnabled(FieldId.ID_Password, true);
                setFieldEnabled(FieldId.ID_Button_ReadAll, true);
                break;
            case stateDisconnected:
                Logger.debug("Change status to disconnected");
                updateWriteCheckboxes(false);
                setFieldEnabled(FieldId.ID_Tag, true);
                setFieldEnabled(FieldId.ID_Password, true);
                setFieldEnabled(FieldId.ID_Button_ReadAll, false);
                break;
            case stateWork:
                Logger.debug("Change status to work");
                updateWriteCheckboxes(false);
                setFieldEnabled(FieldId.ID_Tag, false);
                setFieldEnabled(FieldId.ID_Password, false);
                setFieldEnabled(FieldId.ID_Button_ReadAll, false);
                setFieldEnabled(FieldId.ID_Button_Option, false);
                return;
            default:
                return;
        }

        setFieldEnabled(FieldId.ID_Button_Option, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parent, Bundle savedInstanceState) {

        binding = FragmentTagReadWriteBinding.inflate(inflater,parent,false);

        activity = (MainActivity)requireActivity();
        settings = new SettingsDialogs(activity);
        hexLabel = getString(R.string.text_hex);
        asciiLabel = getString(R.string.text_ascii);
        // A fresh single-thread executor is created for each view and shut down in onDestroyView.
        // With one thread, a second read or write click waits until the current one finishes.
        accessExecutor = Executors.newSingleThreadExecutor();

        clearFields();

        binding.readAllButton.setOnClickListener(this);
        binding.tagEpcText.setOnClickListener(this);
        binding.accessPasswordText.setOnClickListener(this);
        binding.epcEditText.setOnClickListener(this);
        binding.userEditText.setOnClickListener(this);
        binding.accessEditText.setOnClickListener(this);
        binding.killEditText.setOnClickListener(this);
        binding.writeEpcButton.setOnClickListener(this);
        binding.writeUserButton.setOnClickListener(this);
        binding.writeAccessButton.setOnClickListener(this);
        binding.writeKillButton.setOnClickListener(this);
        binding.writeAllButton.setOnClickListener(this);
        binding.actionOptionButton.setOnClickListener(this);

        // ScanState is scoped to the activity, so the last scanned EPC and the password outlive
        // this fragment's view; releaseReader stores them back.
        controller = new ViewModelProvider(requireActivity()).get(ScanState.class);

        // An EPC passed in the arguments under tagEpc replaces the stored last scan before the
        // fields are filled.
        if(getArguments() != null) {
            String epc = getArguments().getString("tagEpc");
            if(epc != null) {
                controller.setLastScan(epc);
            }
        }
        setFieldText(FieldId.ID_Tag, controller.getLastScan());
        setFieldText(FieldId.ID_Password, controller.getMask());

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();

        MainActivity.currentFragment = this;

        TagUtils.sendExpandDeviceInfo(activity, false);

        // The screen starts disconnected until onReaderResult reports the outcome of reader setup.
        // Scheduling is skipped when no reader service object exists.
        setConnectionState(stateDisconnected);

        if (MainService.reader != null) {
            MainService.reader.scheduleRfidTask(actionRunnable, ScanMode.ReadWrite);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // shutdown lets an already queued read or write finish but rejects new tasks; the next
        // onCreateView creates a new executor.
        accessExecutor.shutdown();
    }

    @Override
    protected void releaseReader() {
        // Copies the current tag and password display text into ScanState, substituting a default
        // when a view shows nothing, so onCreateView can restore them.
        controller.setLastScan(TagUtils.getDisplayText(binding.tagEpcText, ""));
        controller.setMask(TagUtils.getDisplayText(binding.accessPasswordText, "00000000"));
    }

    @Override
    protected void stopReader() {
    }

    @Override
    protected boolean tryStartAction() {

        // Applies the stored tag-operation profile to the RFID module; returns false when no
        // reader service object exists.
        ReaderProfile profile = TagUtils.getProfile(settings, ProfileType.TagOperation);
        if (MainService.reader != null) {
            return MainService.reader.setRfidModule(profile, true);
        }
        return false;
    }

    @Override
    public void onStatusChanged(int status) {
    }

    @Override
    public void onError(int id) {
        // Id 0 is the id this fragment passes to DialogHelper.showConfirmDialog for the
        // profile-failure dialog. Fields are cleared, and the action is rescheduled only once the
        // previous one is done.
        switch (id) {
            case 0:
                clearFields();
                setConnectionState(stateDisconnected);
                if (isActionDone() && MainService.reader != null) {
                    MainService.reader.scheduleRfidTask(actionRunnable, ScanMode.ReadWrite);
                }
                break;
        }
    }

    @Override
    public void onText(int id, String text) {
        switch (id) {
            // Id 1 carries a profile text. It is saved under the tag-operation key of the
            // configured reader model (RG760, RG768 or HT730), or under the generic key for any
            // other model, and then the screen resets and reschedules as in onError.
            case 1:
                switch (ReaderModel.fromLabel(settings.getString(SettingKey.MODULE))) {
                    case RG760:
                        settings.saveString(SettingKey.TAG_OPERATION_PROFILE_RG760, text);
                        break;

                    case RG768:
                        settings.saveString(SettingKey.TAG_OPERATION_PROFILE_RG768, text);
                        break;

                    case HT730:
                        settings.saveString(SettingKey.TAG_OPERATION_PROFILE_HT730, text);
                        break;

                    default:
                        settings.saveString(SettingKey.TAG_OPERATION_PROFILE, text);
                        break;
                }
                clearFields();
                setConnectionState(stateDisconnected);
                if (isActionDone() && MainService.reader != null) {
                    MainService.reader.scheduleRfidTask(actionRunnable, ScanMode.ReadWrite);
                }
                break;
        }
    }

    @Override
    protected void onReaderResult(boolean result) {
        // On failure, dialog id 0 is requested; onReaderCreate turns it into the retry/cancel
        // profile dialog.
        if (result) {
            setConnectionState(stateConnected);
        } else {
            setConnectionState(stateDisconnected);
            TagUtils.showDialog(ScanMode.ReadWrite, 0);
        }
    }

    @Override
    public void onReaderData(ResultCode resultCode,
                             TagOperation tagAction,
                             String tagEpc,
                             String value,
                             Object uucode) {

        // Reserved-bank results hold passwords, so the logged value is masked for them.
        String loggedValue = uucode instanceof TagInfo && ((TagInfo) uucode).getBank() == MemoryBank.Reserved
                ? maskedSecret : value;
        Logger.info(String.format(Locale.US, "onReaderAccessResult: %s\n%s ,[%s], %s",
                resultCode, tagAction, tagEpc, loggedValue));

        // Every data callback returns the screen to connected, including those that end in an
        // early return below.
        setConnectionState(stateConnected);

        String message;
        if (tagAction == TagOperation.ReadMemory6c) {
            if (uucode != null) {

                TagInfo tagInfo = (TagInfo) uucode;
                if (resultCode == ResultCode.NoError) {
                    // A successful read of a non-Reserved bank fills that bank's field and returns
                    // without a toast. An encoding setting of true means the field is shown as
                    // ASCII, so the hex value is converted; otherwise it is shown as uppercase
                    // hex, e.g. abcd12 becomes ABCD12. TID has no encoding setting and is always
                    // shown as hex.
                    if(tagInfo.getBank() != MemoryBank.Reserved) {
                        boolean display = false;
                        TextView textView = binding.epcEditText;
                        FieldId fieldId = FieldId.ID_EPC;
                        switch (tagInfo.getBank()) {
                            case EPC:
                                display = settings.getBoolean(SettingKey.ENCODING_EPC);
                                break;
                            case User:
                                fieldId = FieldId.ID_User;
                                display = settings.getBoolean(SettingKey.ENCODING_USER);
                                break;
                            case TID:
                                fieldId = FieldId.ID_TID;
                                break;
                        }
                        setFieldText(fieldId, display ? TagUtils.hexToString(value) : value.toUpperCase());
                        return;
                    } else {

                        boolean accessEnable = settings.getBoolean(SettingKey.CHECKED_ACCESS);
                        boolean killEnable = settings.getBoolean(SettingKey.CHECKED_KILL);

                        // Reserved bank holds the kill password first, then the access password
                        String accessValue = "";
                        String killValue = "";
                        // When both are checked, readTag reads four words from word 0, so a
                        // 16-character hex value splits into 8 characters for kill and 8 for
                        // access. When only one is checked, that password is read alone and used
                        // whole.
                        if (accessEnable && killEnable) {
                            killValue = value.substring(0,8).toUpperCase();
                            accessValue = value.substring(8).toUpperCase();
                        } else if(accessEnable) {
                            accessValue = value.toUpperCase();
                        } else {
                            killValue = value.toUpperCase();
                        }

                        // An unchecked password field is cleared, so a value from an earlier read
                        // does not stay on screen.
                        if (accessEnable) {
                            accessValue = settings.getBoolean(SettingKey.ENCODING_ACCESS) ? TagUtils.hexToString(accessValue) : accessValue;
                            setFieldText(FieldId.ID_AccessPassword, accessValue);
                        } else {
                            setFieldText(FieldId.ID_AccessPassword, "");
                        }

                        if (killEnable) {
                            killValue = settings.getBoolean(SettingKey.ENCODING_KILL) ? TagUtils.hexToString(killValue) : killValue;
                            setFieldText(FieldId.ID_KillPassword, killValue);
                        } else {
                            setFieldText(FieldId.ID_KillPassword, "");
                        }
                        return;
                    }
                } else {
                    // Failed reads that include TagInfo name the bank in the message; without
                    // TagInfo, a generic success or failure text is used.
                    message = String.format(getString(R.string.read_memory_with_fail) + resultCode, tagInfo.getBank());
                }
            } else {
                message = resultCode == ResultCode.NoError ?
                        getString(R.string.read_memory_success) :
                        getString(R.string.read_memory_fail) + resultCode;
            }
        } else if(tagAction == TagOperation.WriteMemory6c) {
            // Write results produce a toast on both success and failure, naming the bank when
            // TagInfo is present.
            if (uucode != null) {
                TagInfo tagInfo = (TagInfo) uucode;
                message = resultCode != ResultCode.NoError ?
                        String.format(getString(R.string.write_memory_with_fail) + resultCode, tagInfo.getBank()) :
                        String.format(getString(R.string.write_memory_with_success), tagInfo.getBank());
            } else {
                message = resultCode == ResultCode.NoError ?
                        getString(R.string.write_memory_success) :
                        getString(R.string.write_memory_fail) + resultCode;
            }
        } else {
            // Other operations only get the state change above and show no message.
            return;
        }

        MainActivity.showToast(message, Toast.LENGTH_LONG);
}

    @Override
    public void onReaderCommand(ResultCode resultCode, TagOperation action, Object uuCode) {
        Logger.info("onReaderActionChanged: " + resultCode.toString() + ", " + action.toString());
        // An error or a Stop command re-enables the connected controls; every other successful
        // command puts the screen into the work state.
        if (resultCode != ResultCode.NoError) {
            setConnectionState(stateConnected);
        } else {
            if(TagOperation.Stop == action) {
                setConnectionState(stateConnected);
            } else {
                setConnectionState(stateWork);
            }
        }
    }

    @Override
    public void onReaderValue(String key, Object valueData) {
    }

    @Override
    public void onReaderEvent(KeyType type, KeyState keyState, Object uuCode) {
    }

    @Override
    public void onReaderResponse(AbstractReader reader, ConnectionState state, Object object)
    {
        Logger.info("onReaderStateChanged: " + state);
        // Only Connected and Disconnected are handled; a reconnect reschedules the action.
        switch (state) {
            case Connected:
                if (MainService.reader != null) {
                    MainService.reader.scheduleRfidTask(actionRunnable, ScanMode.ReadWrite);
                }
                break;
            case Disconnected:
                setConnectionState(stateDisconnected);
                break;
        }
    }

    @Override
    public void onReaderCreate(Bundle bundle) {
        // Applies bundles by type and FieldId id: Text sets a view's text, Enable sets a view's
        // enabled state, and Dialog id 0 shows the profile-failure dialog. FieldId.fromId throws
        // for an id outside 0 to 18, and an id with no case in a switch changes nothing. Tag and
        // Password text goes through TagUtils.setDisplayText; the others set text directly.
        switch (BundleEventType.fromValue(bundle.getInt("type"))) {
            case Text:
                String text = bundle.getString("text");
                FieldId fieldId = FieldId.fromId(bundle.getInt("id"));
                switch (fieldId) {
                    case ID_Tag:
                        TagUtils.setDisplayText(binding.tagEpcText, text);
                        break;
                    case ID_Password:
                        TagUtils.setDisplayText(binding.accessPasswordText, text);
                        break;
                    case ID_TID:
                        binding.tidEditText.setText(text);
                        break;

                    case ID_EPC:
                        binding.epcEditText.setText(text);
                        break;

                    case ID_User:
                        binding.userEditText.setText(text);
                        break;

                    case ID_AccessPassword:
                        binding.accessEditText.setText(text);
                        break;

                    case ID_KillPassword:
                        binding.killEditText.setText(text);
                        break;

                    case ID_Encoding_TID:
                        binding.tidCodingText.setText(text);
                        break;

                    case ID_Encoding_EPC:
                        binding.epcCodingText.setText(text);
                        break;

                    case ID_Encoding_User:
                        binding.userCodingText.setText(text);
                        break;

                    case ID_Encoding_Access:
                        binding.accessCodingText.setText(text);
                        break;

                    case ID_Encoding_Kill:
                        binding.killCodingText.setText(text);
                        break;
                }
                break;

            case Enable:
                boolean enable = bundle.getBoolean("enable");
                switch (FieldId.fromId(bundle.getInt("id"))) {
                    case ID_Tag:
                        binding.tagEpcText.setEnabled(enable);
                        break;

                    case ID_Password:
                        binding.accessPasswordText.setEnabled(enable);
                        break;

                    case ID_EPC:
                        binding.epcEditText.setEnabled(enable);
                        break;

                    case ID_User:
                        binding.userEditText.setEnabled(enable);
                        break;

                    case ID_AccessPassword:
                        binding.accessEditText.setEnabled(enable);
                        break;

                    case ID_KillPassword:
                        binding.killEditText.setEnabled(enable);
                        break;

                    case ID_Button_ReadAll:
                        binding.readAllButton.setEnabled(enable);
                        break;

                    case ID_Button_WriteAll:
                        binding.writeAllButton.setEnabled(enable);
                        break;

                    case ID_Button_WriteEPC:
                        binding.writeEpcButton.setEnabled(enable);
                        break;

                    case ID_Button_WriteUser:
                        binding.writeUserButton.setEnabled(enable);
                        break;

                    case ID_Button_WriteAccess:
                        binding.writeAccessButton.setEnabled(enable);
                        break;

                    case ID_Button_WriteKill:
                        binding.writeKillButton.setEnabled(enable);
                        break;

                    case ID_Button_Option:
                        binding.actionOptionButton.setEnabled(enable);
                        break;
                }
                break;

            case Dialog:
                int id = bundle.getInt("id");
                switch (id) {
                    case 0:
                        ReaderModel model = ReaderModel.fromLabel(settings.getString(SettingKey.MODULE));
                        String title = activity.getString(R.string.text_dlg_profile_fail);
                        String profileName = TagUtils.getProfileName(settings, model, ProfileType.TagOperation);
                        String message = activity.getString(R.string.text_set_profile_fail) + profileName;
                        String right = activity.getString(R.string.dialog_retry);
                        String left = activity.getString(R.string.dialog_cancel);
                        DialogHelper.showConfirmDialog(activity, title, message, right, left, 0, this);
                        break;
                }
                break;
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        String title;
        String info;
        String codingText;
        TextView textView;
        int viewId = v.getId();
        switch (viewId) {
            // Fields are cleared on the UI thread before the read is queued, so old values are
            // gone before new results arrive.
            case R.id.btn_read_all:
                clearFields();
                accessExecutor.execute(this::readTag);
                break;

            case R.id.btn_write_epc:
            case R.id.btn_write_user:
            case R.id.btn_write_access:
            case R.id.btn_write_kill:
            case R.id.btn_write_all:
                // viewId is captured so writeTag can tell single-bank writes from Write All.
                accessExecutor.execute(() -> writeTag(viewId));
                break;

            case R.id.btn_action_option:
                DialogHelper.showActionOptionDialog(activity, this, false);
                break;

            // The tag and password fields open their own DialogHelper editors; the bank fields
            // below use showEditDialog.
            case R.id.tag_epc_e:
                DialogHelper.showEpcDialog(activity, binding.tagEpcText);
                break;

            case R.id.access_pwd_e:
                DialogHelper.showPasswordDialog(activity, getString(R.string.text_dlg_access_password), binding.accessPasswordText);
                break;

            // The info line shows the stored offset and length for the bank. Access and kill show
            // the fixed word ranges 2 - 2 and 0 - 2, matching the offsets writeTag and readTag use
            // in the Reserved bank.
            case R.id.edit_epc:
                info = offsetRangeText(SettingKey.OFFSET_EPC, SettingKey.LENGTH_EPC);
                title = getString(R.string.text_dlg_data_edit_epc);
                codingText = binding.epcCodingText.getText().toString();
                textView = binding.epcEditText;
                showEditDialog(title, info, codingText, textView, null);
                break;

            case R.id.edit_user:
                info = offsetRangeText(SettingKey.OFFSET_USER, SettingKey.LENGTH_USER);
                title = getString(R.string.text_dlg_data_edit_user);
                codingText = binding.userCodingText.getText().toString();
                textView = binding.userEditText;
                showEditDialog(title, info, codingText, textView, null);
                break;

            case R.id.edit_access:
                info = getString(R.string.text_offset_word) + " 2 - 2";
                title = getString(R.string.text_dlg_data_edit_access_password);
                codingText = binding.accessCodingText.getText().toString();
                textView = binding.accessEditText;
                showEditDialog(title, info, codingText, textView, null);
                break;

            case R.id.edit_kill:
                info = getString(R.string.text_offset_word) + " 0 - 2";
                title = getString(R.string.text_dlg_data_edit_kill_password);
                codingText = binding.killCodingText.getText().toString();
                textView = binding.killEditText;
                showEditDialog(title, info, codingText, textView, null);
                break;
        }
    }

    /**
     * Runs on accessExecutor. After the reader and EPC checks, the screen enters the work state
     * and the tag is selected with setSelectMask from the EPC text; a failed select restores the
     * connected state. The password field, or its default, authenticates the writes.
     */
    private void writeTag(int viewId) {
        if (MainService.reader == null) {
            MainActivity.showToast(getString(R.string.reader_uhf_not_ready), Toast.LENGTH_LONG);
            return;
        }

        if (!MainService.reader.isReaderReady()) {
            Logger.debug("Reader or UHF is not ready");
            MainActivity.showToast(getString(R.string.reader_uhf_not_ready), Toast.LENGTH_LONG);
            return;
        }

        if (NumericStrings.isNullOrEmpty(TagUtils.getDisplayText(binding.tagEpcText, ""))) {
            Logger.debug("EPC is empty");
            MainActivity.showToast(getString(R.string.epc_empty), Toast.LENGTH_LONG);
            return;
        }

        Logger.info("Write tag start");
        setConnectionState(stateWork);

        boolean result = ReaderSettings.setSelectMask(TagUtils.getDisplayText(binding.tagEpcText, ""));
        if (!result) {
            Logger.error("Select tag error");
            MainActivity.showToast(getString(R.string.select_tag_error), Toast.LENGTH_LONG);
            setConnectionState(stateConnected);
            return;
        }

        String pwd = TagUtils.getDisplayText(binding.accessPasswordText, "00000000");
        if(viewId != R.id.btn_write_all) {
            String data = "";
            int offset = 0;
            boolean encoding = false;
            MemoryBank bank = MemoryBank.EPC;
            switch (viewId) {
                case R.id.btn_write_epc:
                    offset = settings.getInt(SettingKey.OFFSET_EPC);
                    encoding = settings.getBoolean(SettingKey.ENCODING_EPC);
                    data = binding.epcEditText.getText().toString();
                    break;

                case R.id.btn_write_user:
                    offset = settings.getInt(SettingKey.OFFSET_USER);
                    encoding = settings.getBoolean(SettingKey.ENCODING_USER);
                    bank = MemoryBank.User;
                    data = binding.userEditText.getText().toString();
                    break;

                // The access password starts at word 2 of the Reserved bank; the kill case keeps
                // the offset of 0 set above.
                case R.id.btn_write_access:
                    offset = 2;
                    encoding = settings.getBoolean(SettingKey.ENCODING_ACCESS);
                    bank = MemoryBank.Reserved;
                    data = binding.accessEditText.getText().toString();
                    break;

                case R.id.btn_write_kill:
                    encoding = settings.getBoolean(SettingKey.ENCODING_KILL);
                    bank = MemoryBank.Reserved;
                    data = binding.killEditText.getText().toString();
                    break;
            }
            // Empty data aborts before any write and restores the connected state.
            if (NumericStrings.isNullOrEmpty(data)) {
                setConnectionState(stateConnected);
                MainActivity.showToast(getString(R.string.write_data_empty), Toast.LENGTH_LONG);
                return;
            }

            // Fields with ASCII encoding are converted to hex before writing. No idle wait follows
            // a single-bank write, so the state goes to connected as soon as writeMemory returns.
            writeMemory(pwd, encoding ? TagUtils.toHex(data) : data, bank, offset);
        } else {
            boolean writeEPC = settings.getBoolean(SettingKey.CHECKED_EPC);
            boolean writeUser = settings.getBoolean(SettingKey.CHECKED_USER);
            boolean writeAccess = settings.getBoolean(SettingKey.CHECKED_ACCESS);
            boolean writeKill = settings.getBoolean(SettingKey.CHECKED_KILL);

            if (!writeEPC && !writeUser && !writeAccess && !writeKill) {
                return;
            }

            // Write All goes User, Kill, Access, then EPC, waiting after each for the reader to
            // return to Stop. A timeout leaves the later banks unwritten.
            if(writeUser) {
                int offset = settings.getInt(SettingKey.OFFSET_USER);
                boolean encoding = settings.getBoolean(SettingKey.ENCODING_USER);
                String data = binding.userEditText.getText().toString();
                writeMemory(pwd, encoding ? TagUtils.toHex(data) : data, MemoryBank.User, offset);
                try {
                    waitForReaderIdle(memoryTimeoutMs);
                } catch (ReaderException e) {
                    Logger.error("Write memory[User] timeout");
                    setConnectionState(stateConnected);
                    return;
                }
            }

            if(writeKill) {
                boolean encoding = settings.getBoolean(SettingKey.ENCODING_KILL);
                String data = binding.killEditText.getText().toString();
                writeMemory(pwd, encoding ? TagUtils.toHex(data) : data, MemoryBank.Reserved, 0);
                try {
                    waitForReaderIdle(memoryTimeoutMs);
                } catch (ReaderException e) {
                    Logger.error("Read memory[Kill] timeout");
                    setConnectionState(stateConnected);
                    return;
                }
            }

            if(writeAccess) {
                boolean encoding = settings.getBoolean(SettingKey.ENCODING_ACCESS);
                String data = binding.accessEditText.getText().toString();
                writeMemory(pwd, encoding ? TagUtils.toHex(data) : data, MemoryBank.Reserved, 2);
                try {
                    waitForReaderIdle(memoryTimeoutMs);
                } catch (ReaderException e) {
                    Logger.error("Read memory[Access] timeout");
                    setConnectionState(stateConnected);
                    return;
                }
            }

            if(writeEPC) {
                int offset = settings.getInt(SettingKey.OFFSET_EPC);
                boolean encoding = settings.getBoolean(SettingKey.ENCODING_EPC);
                String data = binding.epcEditText.getText().toString();
                data = (encoding ? TagUtils.toHex(data) : data);
                String accessText = binding.accessEditText.getText().toString();
                // If the access password was written earlier in this run, the EPC write
                // authenticates with that new value (hex-converted when ASCII encoding is on)
                // instead of the password field.
                pwd = writeAccess ? (settings.getBoolean(SettingKey.ENCODING_ACCESS) ? TagUtils.toHex(accessText) : accessText) : pwd;
                Logger.debug("write all - epc password: " + maskedSecret);
                writeMemory(pwd, data, MemoryBank.EPC, offset);
                try {
                    waitForReaderIdle(memoryTimeoutMs);
                } catch (ReaderException e) {
                    Logger.error("Write memory[EPC] timeout");
                    setConnectionState(stateConnected);
                    return;
                }
            }
        }

        setConnectionState(stateConnected);
    }

    /**
     * Issues one write through the reader's config and only logs a result other than NoError;
     * callers get nothing back. If the reader or its inner reader is null, nothing is written.
     */
    private void writeMemory(String pwd, String data, MemoryBank bank, int offset) {
        String loggedData = bank == MemoryBank.Reserved ? maskedSecret : data;
        Logger.debug(String.format(Locale.US, "Write tag [%s], %s, %s, [%d]", maskedSecret, loggedData, bank, offset));
        if (MainService.reader != null && MainService.reader.getReader() != null) {
            ResultCode result = MainService.reader.getReader().getConfig().writeMemory(bank, offset, data, pwd);
            if (result != ResultCode.NoError) {
                Logger.error("Failed to write memory - " + result);
            }
        }
    }

    // Polls until the reader returns to Stop, failing once the timeout elapses.
    private void waitForReaderIdle(int timeoutMs) throws ReaderException {
        // Timing starts before the null check, and a missing reader counts as a timeout. With a 10
        // ms pause per poll, a 2000 ms limit allows about 200 state checks.
        long startTime = System.currentTimeMillis();
        if (MainService.reader == null || MainService.reader.getReader() == null) {
            throw new ReaderException(ResultCode.Timeout);
        }

        // The loop exits as soon as the state is Stop, so a request that finished before the first
        // check costs no pause.
        while (MainService.reader.getReader().getState() != TagOperation.Stop) {
            ThreadUtil.pause(10);
            if (System.currentTimeMillis() - startTime >= timeoutMs) {
                throw new ReaderException(ResultCode.Timeout);
            }
        }
    }

    /**
     * Builds a dialog for editing one bank field, with its own hex/ASCII toggle. The local binding
     * shadows the fragment's binding field, so every binding reference here is to the dialog's
     * views. The positive button is created with a null listener and replaced in ShowListener once
     * shown, so ConfirmClickListener decides when to dismiss. A null data argument prefills the
     * dialog from the target view's text.
     */
    private void showEditDialog(String title, String info, String codingText, TextView textView, String data) {

        View view = activity.getLayoutInflater().inflate(R.layout.dialog_edit_tag, null);
        DialogCodingBinding binding = DialogCodingBinding.bind(view);

        binding.dialogCoding.setText(codingText);
        binding.dialogCoding.setOnClickListener(
            v -> toggleEncoding(binding.dialogCoding, binding.editTagData));
        binding.editInfo.setText(info);
        binding.editTagData.setText(data == null ? textView.getText().toString() : data);

        AlertDialog editor = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(view)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_ok, null)
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();

        // codingText is passed as the target view's encoding at open time, so ConfirmClickListener
        // can convert back if the user toggles the dialog.
        editor.setOnShowListener(new ShowListener(this, editor, binding, codingText, textView));
        editor.show();
    }

    /**
     * The label text decides the direction: a hex label converts the data to ASCII and flips the
     * label, and any other label converts to hex. A null conversion result leaves both label and
     * data unchanged.
     */
    private void toggleEncoding(TextView encodingTextView, TextView dataTextView) {
        String encodingText;
        String data;

        if(encodingTextView.getText().toString().equals(hexLabel)) {
            data = TagUtils.hexToString(dataTextView.getText().toString());
            if(data == null) {
                return;
            }
            encodingText = asciiLabel;
        } else {
            data = TagUtils.toHex(dataTextView.getText().toString());
            if(data == null) {
                return;
            }
            encodingText = hexLabel;
        }

        encodingTextView.setText(encodingText);
        dataTextView.setText(data);
    }

    /**
     * Example: an offset of 2 and a length of 6 in settings give the offset word followed by "2 -
     * 6".
     */
    private String offsetRangeText(SettingKey offsetKey, SettingKey lengthKey) {
        int offset = settings.getInt(offsetKey);
        int length = settings.getInt(lengthKey);
        return getString(R.string.text_offset_word) + " " + offset + " - " + length;
    }

    /**
     * Runs on accessExecutor. It returns with a toast if the reader is missing or not ready or the
     * tag EPC is empty, and returns silently if no bank is checked, all before entering the work
     * state. Banks are read in the order EPC, TID, User, Reserved, each followed by a wait for
     * Stop; a timeout skips the remaining banks.
     */
    private void readTag() {

        if (MainService.reader == null) {
            MainActivity.showToast(getString(R.string.reader_uhf_not_ready), Toast.LENGTH_LONG);
            return;
        }

        if (!MainService.reader.isReaderReady()) {
            Logger.debug("Reader or UHF is not ready");
            MainActivity.showToast(getString(R.string.reader_uhf_not_ready), Toast.LENGTH_LONG);
            return;
        }

        if (NumericStrings.isNullOrEmpty(TagUtils.getDisplayText(binding.tagEpcText, ""))) {
            Logger.debug("EPC is empty");
            MainActivity.showToast(getString(R.string.epc_empty), Toast.LENGTH_LONG);
            return;
        }

        Logger.info("Read enabled bank start");
        boolean readEPC = settings.getBoolean(SettingKey.CHECKED_EPC);
        boolean readTID = settings.getBoolean(SettingKey.CHECKED_TID);
        boolean readUser = settings.getBoolean(SettingKey.CHECKED_USER);
        boolean readAccess = settings.getBoolean(SettingKey.CHECKED_ACCESS);
        boolean readKill = settings.getBoolean(SettingKey.CHECKED_KILL);

        if (!readEPC && !readTID && !readUser && !readAccess && !readKill) {
            return;
        }

        setConnectionState(stateWork);

        boolean result = ReaderSettings.setSelectMask(TagUtils.getDisplayText(binding.tagEpcText, ""));
        if (!result) {
            Logger.error("Select tag error");
            MainActivity.showToast(getString(R.string.select_tag_error), Toast.LENGTH_LONG);
            setConnectionState(stateConnected);
            return;
        }

        String pwd = TagUtils.getDisplayText(binding.accessPasswordText, "00000000");

        if (readEPC) {
            readMemory(pwd, MemoryBank.EPC, settings.getInt(SettingKey.OFFSET_EPC), settings.getInt(SettingKey.LENGTH_EPC));
            try {
                waitForReaderIdle(memoryTimeoutMs);
            } catch (ReaderException e) {
                Logger.error("Read memory[EPC] timeout");
                setConnectionState(stateConnected);
                return;
            }
        }

        if (readTID) {
            readMemory(pwd, MemoryBank.TID, settings.getInt(SettingKey.OFFSET_TID), settings.getInt(SettingKey.LENGTH_TID));
            try {
                waitForReaderIdle(memoryTimeoutMs);
            } catch (ReaderException e) {
                Logger.error("Read memory[TID] timeout");
                setConnectionState(stateConnected);
                return;
            }
        }

        if (readUser) {
            readMemory(pwd, MemoryBank.User, settings.getInt(SettingKey.OFFSET_USER), settings.getInt(SettingKey.LENGTH_USER));
            try {
                waitForReaderIdle(memoryTimeoutMs);
            } catch (ReaderException e) {
                Logger.error("Read memory[User] timeout");
                setConnectionState(stateConnected);
                return;
            }
        }

        // Access and kill share one Reserved read. Both checked reads four words from word 0,
        // access alone reads two words from word 2, and kill alone reads two words from word 0.
        // onReaderData splits or assigns the result using the same checked settings.
        if (readAccess || readKill) {
            if (readAccess && readKill) {
                readMemory(pwd, MemoryBank.Reserved, 0, 4);
            } else if(readAccess) {
                readMemory(pwd, MemoryBank.Reserved, 2, 2);
            } else if(readKill) {
                readMemory(pwd, MemoryBank.Reserved, 0, 2);
            }
            try {
                waitForReaderIdle(memoryTimeoutMs);
            } catch (ReaderException e) {
                Logger.error("Read memory[Reserved] timeout");
                setConnectionState(stateConnected);
                return;
            }
        }

        setConnectionState(stateConnected);
    }

    /**
     * Clears only the bank fields; the tag EPC and password fields keep their values.
     */
    public void clearFields() {
        setFieldText(FieldId.ID_TID, "");
        setFieldText(FieldId.ID_EPC, "");
        setFieldText(FieldId.ID_User, "");
        setFieldText(FieldId.ID_AccessPassword, "");
        setFieldText(FieldId.ID_KillPassword, "");
    }

    /**
     * As in writeMemory, a result other than NoError is only logged, and a null reader skips the
     * request.
     */
    private void readMemory(String pwd, MemoryBank bank, int offset, int length) {
        Logger.debug(String.format(Locale.US, "Read tag [%s], %s, [%d, %d]", maskedSecret, bank, offset, length));
        if (MainService.reader != null && MainService.reader.getReader() != null) {
            ResultCode result = MainService.reader.getReader().getConfig().readMemory(bank, offset, length, pwd);
            if (result != ResultCode.NoError) {
                Logger.error("Failed to read memory - " + result);
            }
        }
    }

    /**
     * A true encoding setting shows the ASCII label and false the hex label; TID has no setting
     * and is always labelled hex.
     */
    public void updateEncodingLabels() {
        setFieldText(FieldId.ID_Encoding_EPC, settings.getBoolean(SettingKey.ENCODING_EPC) ? asciiLabel : hexLabel);
        setFieldText(FieldId.ID_Encoding_TID, hexLabel);
        setFieldText(FieldId.ID_Encoding_User, settings.getBoolean(SettingKey.ENCODING_USER) ? asciiLabel : hexLabel);
        setFieldText(FieldId.ID_Encoding_Access, settings.getBoolean(SettingKey.ENCODING_ACCESS) ? asciiLabel : hexLabel);
        setFieldText(FieldId.ID_Encoding_Kill, settings.getBoolean(SettingKey.ENCODING_KILL) ? asciiLabel : hexLabel);
    }

    /**
     * Numeric ids carried in the bundles between the setField helpers and onReaderCreate. Each id
     * must stay unique, since fromId returns the first match.
     */
    enum FieldId {
        ID_Tag(0),
        ID_Password(1),
        ID_TID(2),
        ID_EPC(3),
        ID_User(4),
        ID_AccessPassword(5),
        ID_KillPassword(6),
        ID_Encoding_TID(7),
        ID_Encoding_EPC(8),
        ID_Encoding_User(9),
        ID_Encoding_Access(10),
        ID_Encoding_Kill(11),
        ID_Button_ReadAll(12),
        ID_Button_WriteAll(13),
        ID_Button_WriteEPC(14),
        ID_Button_WriteUser(15),
        ID_Button_WriteAccess(16),
        ID_Button_WriteKill(17),
        ID_Button_Option(18);

        private final int id;

        FieldId(int enumValue) {
            id = enumValue;
        }

        /**
         * Searches all values in order. An id with no matching constant throws
         * IllegalArgumentException instead of returning null.
         */
        public static FieldId fromId(int value) {
            for (FieldId id : values()) {
                if (id.getId() == value) {
                    return id;
                }
            }
            throw new IllegalArgumentException("Unknown enum value: " + value);
        }

        public int getId() {
            return id;
        }
    }

}
