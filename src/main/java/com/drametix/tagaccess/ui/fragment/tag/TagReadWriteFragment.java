/*
 * Provides a screen for reading and writing the memory banks of one UHF tag, picked by its EPC and
 * opened with an access password. Button clicks queue readAllBanks or writeTag on a single-thread
 * executor. Those methods select the tag, issue reader commands one at a time and wait in
 * awaitReaderIdle between them. Reader callbacks such as onReaderAccessResult then fill fields or
 * show toasts. Most field changes go through setFieldText and setFieldEnabled, which post a
 * FieldId number, and onUiUpdate applies bundles carrying those numbers to views. setStatus
 * switches between connected, disconnected and working layouts, with per-bank checks, offsets,
 * lengths and ASCII/hex choices read from AppSettings.
 */
package com.drametix.tagaccess.ui.fragment.tag;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import rfid.sdk.core.exception.ReaderException;
import rfid.sdk.core.reader.ReaderDevice;
import rfid.sdk.core.reader.event.EventState;
import rfid.sdk.core.reader.event.EventType;
import rfid.sdk.core.transport.types.ConnectState;
import rfid.sdk.core.types.ActionState;
import rfid.sdk.core.types.ResultCode;
import rfid.sdk.core.uhf.params.MemoryParam;
import rfid.sdk.core.uhf.types.BankType;
import rfid.sdk.core.util.ThreadUtil;
import rfid.sdk.core.util.text.StringUtil;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.TagListViewModel;
import com.drametix.tagaccess.databinding.DialogEditTagBinding;
import com.drametix.tagaccess.databinding.FragmentTagReadWriteBinding;
import com.drametix.tagaccess.ui.editing.IConfirmDialogCallback;
import com.drametix.tagaccess.ui.editing.ISingleDataDlgConfirmCallback;
import com.drametix.tagaccess.ui.setting.profile.ProfileType;
import com.drametix.tagaccess.types.ScreenType;
import com.drametix.tagaccess.types.ModuleType;
import com.drametix.tagaccess.types.SettingKey;
import com.drametix.tagaccess.types.UiUpdateType;
import com.drametix.tagaccess.util.ConfirmDialogs;
import com.drametix.tagaccess.util.InventoryProfile;
import com.drametix.tagaccess.util.BaseTagFragment;
import com.drametix.tagaccess.util.AppSettings;
import com.drametix.tagaccess.util.ServiceHelper;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.tinylog.Logger;

public class TagReadWriteFragment extends BaseTagFragment implements View.OnClickListener, ISingleDataDlgConfirmCallback, IConfirmDialogCallback {

    /**
     * Numbers each view the screen updates, so updates can carry an int instead of a view. Values
     * 0 to 6 are the tag, password and bank fields, 7 to 11 are encoding labels, and 12 to 18 are
     * buttons.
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

        private final int value;

        FieldId(final int value) {
            this.value = value;
        }

        /**
         * Linear search over the 19 constants. An int with no constant, such as 19, throws
         * IllegalArgumentException, so onUiUpdate throws on an unknown id.
         */
        public static FieldId fromValue(int val) {
            for (FieldId val2 : FieldId.values()) {
                if (val2.value == val) {
                    return val2;
                }
            }
            throw new IllegalArgumentException("Unknown enum value: " + val);
        }

        public int getValue() {
            return value;
        }
    }

    private MainActivity mainActivity;
    private FragmentTagReadWriteBinding binding;

    private AppSettings settings;
    /**
     * Encoding state is read by comparing a label view's text with this string, so it is
     * package-visible for EditDialogConfirmListener to compare against.
     */
    String hexLabel;
    private String asciiLabel;

    /**
     * Codes for setStatus. 0 enables reading and the checked banks, 1 leaves only the tag and
     * password inputs usable, and 2 locks everything while an operation runs.
     */
    private final int statusConnected = 0;
    private final int statusDisconnected = 1;
    private final int statusWork = 2;

    private final int modeIdle = 0;
    private final int modeDisconnected = 1;
    /**
     * Wait limit passed to awaitReaderIdle after each awaited command, for writes as well as
     * reads.
     */
    private final int readTimeoutMillis = 2000;
    /**
     * Runs reads and writes, whose waits for the reader would otherwise hold the UI thread.
     */
    private ExecutorService accessExecutor;

    public TagReadWriteFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentTagReadWriteBinding.inflate(inflater, container, false);
        mainActivity = MainActivity.getInstance();
        settings = new AppSettings(mainActivity);

        hexLabel = getString(R.string.text_hex);
        asciiLabel = getString(R.string.text_ascii);
        // Blanks the bank fields so values from an earlier tag are not shown. The tag EPC and
        // password are restored further down.
        clearTagFields();

        // Every clickable view shares this fragment's onClick, which switches on the view id.
        binding.btnReadAll.setOnClickListener(this);
        binding.tagEpcE.setOnClickListener(this);
        binding.accessPwdE.setOnClickListener(this);

        //epc
        binding.editEpc.setOnClickListener(this);

        //user
        binding.editUser.setOnClickListener(this);
        binding.editAccess.setOnClickListener(this);

        //kill
        binding.editKill.setOnClickListener(this);

        binding.btnWriteEpc.setOnClickListener(this);
        binding.btnWriteUser.setOnClickListener(this);
        binding.btnWriteAccess.setOnClickListener(this);
        binding.btnWriteKill.setOnClickListener(this);
        binding.btnWriteAll.setOnClickListener(this);

        binding.btnActionOption.setOnClickListener(this);

        viewModel = new ViewModelProvider(B1()).get(TagListViewModel.class);

        // When a bundle is present and holds "tagEpc", that EPC replaces the one stored in the
        // view model. Otherwise the stored value stays.
        Bundle bundle = A();
        if(bundle != null) {
            String tagEpc = bundle.getString("tagEpc");
            if(tagEpc != null)
                viewModel.setTagEpc(tagEpc);
        }

        // The restored EPC and password are posted like any other field text rather than set on
        // the views directly.
        setFieldText(FieldId.ID_Tag, viewModel.getTagEpc());
        setFieldText(FieldId.ID_Password, viewModel.getPassword());

        return binding.getRoot();
    }

    @Override
    protected void onUhfReadyChanged(boolean isUhf) {
        // When the UHF module stops being ready, the screen drops to the disconnected layout and
        // posts dialog id 0. onUiUpdate turns that id into the profile-failure retry dialog.
        if(isUhf) {
            setStatus(0);
        } else {
            setStatus(1);
            ServiceHelper.postDialog(ScreenType.ReadWrite, 0);
        }
    }

    @Override
    protected boolean setupProfile() {
        // Loads the TagOperation profile chosen in settings and returns applyProfile's result
        // unchanged.
        InventoryProfile inventoryProfile = ServiceHelper.getProfile(settings, ProfileType.TagOperation);
        return MainActivity.readerManager.applyProfile(inventoryProfile, true);
    }

    @Override
    protected void saveInputs() {
        viewModel.setTagEpc(ServiceHelper.getText(binding.tagEpcE, ""));
        // An empty password field is saved as the eight-zero default, the same default the read
        // and write paths pass to getText.
        viewModel.setPassword(ServiceHelper.getText(binding.accessPwdE, "00000000"));
    }


    @Override
    protected void initViews() {
    }

    @Override
    public void X0() {
        super.X0();
        MainActivity.currentFragment = this;
        // A new single-thread executor is created here each time, since J0 shuts the previous one
        // down. One thread keeps queued reads and writes from running at the same time.
        accessExecutor = Executors.newSingleThreadExecutor();

        ServiceHelper.prepareScreen(mainActivity, false);

        // Starts in the disconnected layout until a reader callback sets another status.
        setStatus(statusDisconnected);
        MainActivity.readerManager.registerEvents(inventoryProfile, ScreenType.ReadWrite);
    }

    @Override
    public void J0() {
        super.J0();
        // X0 creates a new executor when the fragment resumes; a queued read or write still ends.
        accessExecutor.shutdown();
    }

    @Override
    public void onUiUpdate(Bundle bundle) {
        // Bundles carry "type" and "id", plus "text" for Text or "enable" for Enable. An id with
        // no case in the inner switch does nothing. For example, Enable has no case for ID_TID or
        // the encoding labels.
        UiUpdateType updateType = UiUpdateType.fromValue(bundle.getInt("type"));
        switch (updateType) {
            case Text:
                String value = bundle.getString("text");
                FieldId fieldId = FieldId.fromValue(bundle.getInt("id"));
                switch (fieldId) {
                    case ID_Tag:
                        ServiceHelper.setTextValue(binding.tagEpcE, value);
                        break;
                    case ID_Password:
                        ServiceHelper.setTextValue(binding.accessPwdE, value);
                        break;
                    case ID_TID:
                        binding.editTid.setText(value);
                        break;
                    case ID_EPC:
                        binding.editEpc.setText(value);
                        break;
                    case ID_User:
                        binding.editUser.setText(value);
                        break;
                    case ID_AccessPassword:
                        binding.editAccess.setText(value);
                        break;
                    case ID_KillPassword:
                        binding.editKill.setText(value);
                        break;
                    case ID_Encoding_TID:
                        binding.textEncodingTid.setText(value);
                        break;
                    case ID_Encoding_EPC:
                        binding.textEncodingEpc.setText(value);
                        break;
                    case ID_Encoding_User:
                        binding.textEncodingUser.setText(value);
                        break;
                    case ID_Encoding_Access:
                        binding.textEncodingAccess.setText(value);
                        break;
                    case ID_Encoding_Kill:
                        binding.textEncodingKill.setText(value);
                        break;
                }
                break;
            case Enable:
                boolean enabled = bundle.getBoolean("enable");
                fieldId = FieldId.fromValue(bundle.getInt("id"));
                switch (fieldId) {
                    case ID_Tag:
                        binding.tagEpcE.setEnabled(enabled);
                        break;
                    case ID_Password:
                        binding.accessPwdE.setEnabled(enabled);
                        break;
                    case ID_EPC:
                        binding.editEpc.setEnabled(enabled);
                        break;
                    case ID_User:
                        binding.editUser.setEnabled(enabled);
                        break;
                    case ID_AccessPassword:
                        binding.editAccess.setEnabled(enabled);
                        break;
                    case ID_KillPassword:
                        binding.editKill.setEnabled(enabled);
                        break;
                    case ID_Button_ReadAll:
                        binding.btnReadAll.setEnabled(enabled);
                        break;
                    case ID_Button_WriteAll:
                        binding.btnWriteAll.setEnabled(enabled);
                        break;
                    case ID_Button_WriteEPC:
                        binding.btnWriteEpc.setEnabled(enabled);
                        break;
                    case ID_Button_WriteUser:
                        binding.btnWriteUser.setEnabled(enabled);
                        break;
                    case ID_Button_WriteAccess:
                        binding.btnWriteAccess.setEnabled(enabled);
                        break;
                    case ID_Button_WriteKill:
                        binding.btnWriteKill.setEnabled(enabled);
                        break;
                    case ID_Button_Option:
                        binding.btnActionOption.setEnabled(enabled);
                        break;
                }
                break;
            case Dialog:
                int action = bundle.getInt("id");
                // Dialog id 0 is the only one handled. It shows a retry/cancel confirm with
                // request code 0, whose message is the failure text followed by the profile name
                // for the configured module. Its confirm comes back as onDialogConfirm(0).
                if (action == 0) {
                    ModuleType module = ModuleType.fromString(settings.getString(SettingKey.MODULE));
                    String title = mainActivity.getString(R.string.text_dlg_profile_fail);
                    String msg = ServiceHelper.getProfileName(settings, module, ProfileType.TagOperation);
                    msg = mainActivity.getString(R.string.text_set_profile_fail) + msg;
                    String btnPos = mainActivity.getString(R.string.dialog_retry);
                    String btnNeg = mainActivity.getString(R.string.dialog_cancel);
                    ConfirmDialogs.show(mainActivity, title, msg, btnPos, btnNeg, 0, this);
                }
                break;
        }
    }

    @Override
    public void onDialogCancel(int requestCode) {
    }

    @Override
    public void onSingleDataConfirm(int requestCode, String profileName) {
        // Only request code 1 is acted on. The name is stored under the HT730 key when the
        // configured module is HT730, otherwise under the general tag-operation key. The fields
        // are then cleared and the layout reset.
        if (requestCode == 1) {
            ModuleType module = ModuleType.fromString(settings.getString(SettingKey.MODULE));
            switch (module) {
                case HT730:
                    settings.putString(SettingKey.TAG_OPERATION_PROFILE_HT730, profileName);
                    break;
                default:
                    settings.putString(SettingKey.TAG_OPERATION_PROFILE, profileName);
                    break;
            }

            clearTagFields();
            setStatus(statusDisconnected);
            // Events are re-registered only while the fragment is active; X0 also registers them
            // when it runs.
            if (isFragmentActive()) {
                MainActivity.readerManager.registerEvents(inventoryProfile, ScreenType.ReadWrite);
            }
        }
    }

    @Override
    public void onReaderMessage(String path, Object tInV) {
    }

    @Override
    public void onReaderAccessResult(ResultCode result, ActionState action, String data, String tagEpc, Object obj) {
        // Every access result first puts the screen back in the connected layout, before any field
        // is filled or toast shown.
        Logger.info(String.format(Locale.US, "onReaderAccessResult: %s\n%s ,[%s], %s", result, action, data, tagEpc));

        setStatus(statusConnected);
        if (action == ActionState.ReadMemory6c) {
            // A MemoryParam in obj names the bank that was read. The code treats the tagEpc
            // argument as that bank's hex contents.
            if (obj != null) {
                MemoryParam memTag = (MemoryParam) obj;

                if (result != ResultCode.NoError) {
                    // A failed bank read names the bank in the toast and leaves that field
                    // untouched.
                    MainActivity.showToast(String.format(getString(R.string.read_memory_with_fail) + result, memTag.getBank()), Toast.LENGTH_LONG);
                    return;
                }

                // The split mirrors the Reserved reads in readAllBanks. With both checked, 4 words
                // from offset 0 arrive as 16 hex characters: 1111AAAA2222BBBB gives kill 1111AAAA
                // and access 2222BBBB. With one checked, the whole string is that password.
                if (memTag.getBank() == BankType.Reserved) {

                    String killPwd = "";
                    String accessPwd = "";
                    boolean isKillChecked = settings.getBoolean(SettingKey.CHECKED_KILL);
                    boolean isAccessChecked = settings.getBoolean(SettingKey.CHECKED_ACCESS);
                    if (isAccessChecked && isKillChecked) {
                        killPwd = tagEpc.substring(0, 8).toUpperCase();
                        accessPwd = tagEpc.substring(8).toUpperCase();
                    } else if (isAccessChecked) {
                        accessPwd = tagEpc.toUpperCase();
                    } else {
                        killPwd = tagEpc.toUpperCase();
                    }

                    if (isAccessChecked) {
                        // ENCODING_ACCESS true means the field shows ASCII, so the hex is
                        // converted for display. An unchecked password field is blanked.
                        boolean isEncASCII = settings.getBoolean(SettingKey.ENCODING_ACCESS);
                        accessPwd = isEncASCII ? ServiceHelper.hexToAscii(accessPwd) : accessPwd;
                        setFieldText(FieldId.ID_AccessPassword, accessPwd);
                    } else {
                        setFieldText(FieldId.ID_AccessPassword, "");
                    }

                    if (isKillChecked) {
                        boolean isEncASCII = settings.getBoolean(SettingKey.ENCODING_KILL);
                        killPwd = isEncASCII ? ServiceHelper.hexToAscii(killPwd) : killPwd;
                        setFieldText(FieldId.ID_KillPassword, killPwd);
                    } else {
                        setFieldText(FieldId.ID_KillPassword, "");
                    }
                } else {
                    // The defaults are the EPC field and hex. The switch changes them only for
                    // TID, which stays hex because it reads no encoding setting, and for User.
                    FieldId fieldId = FieldId.ID_EPC;
                    boolean isEncASCII = false;
                    switch (memTag.getBank()) {
                        case EPC:
                            isEncASCII = settings.getBoolean(SettingKey.ENCODING_EPC);
                            break;
                        case TID:
                            fieldId = FieldId.ID_TID;
                            break;
                        case User:
                            fieldId = FieldId.ID_User;
                            isEncASCII = settings.getBoolean(SettingKey.ENCODING_USER);
                            break;
                    }

                    // For example, EPC data 3000 in hex mode is shown uppercased as is; with
                    // ENCODING_EPC set it goes through hexToAscii instead.
                    setFieldText(fieldId, isEncASCII ? ServiceHelper.hexToAscii(tagEpc) : tagEpc.toUpperCase());
                }
            } else {
                // Without a MemoryParam, only a generic success or failure toast is shown.
                String msg = result == ResultCode.NoError ?
                        getString(R.string.read_memory_success) : getString(R.string.read_memory_fail) + result;
                MainActivity.showToast(msg, Toast.LENGTH_LONG);
            }
        } else if (action == ActionState.WriteMemory6c) {
            if (obj != null) {
                MemoryParam info = (MemoryParam) obj;
                // Write results only produce a toast. The fields keep the text the user entered.
                String msg = (result == ResultCode.NoError) ?
                        String.format(getString(R.string.write_memory_with_success), info.getBank()) :
                        String.format(getString(R.string.write_memory_with_fail) + result, info.getBank());
                MainActivity.showToast(msg, Toast.LENGTH_LONG);
            } else {
                String msg = result == ResultCode.NoError ?
                        getString(R.string.write_memory_success) : getString(R.string.write_memory_fail) + result;
                MainActivity.showToast(msg, Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onReaderActionChanged(ResultCode result, ActionState action, Object obj) {
        // An error code or Stop returns the screen to the connected layout. Any other action with
        // no error counts as work and locks the screen.
        Logger.info("onReaderActionChanged: " + result.toString() + ", " + action.toString());
        if (result != ResultCode.NoError) {
            setStatus(statusConnected);
            return;
        }

        if (action == ActionState.Stop) {
            setStatus(statusConnected);
        } else {
            setStatus(statusWork);
        }
    }

    @Override
    public void onReaderEventChanged(EventType type, EventState state, Object obj) {
    }

    @Override
    public void onReaderStateChanged(ReaderDevice device, ConnectState state, Object obj) {
        Logger.info("onReaderStateChanged: " + state);
        switch (state) {
            case Connected:
                // On connect, this only re-registers events. The layout stays as it was until
                // another callback calls setStatus.
                MainActivity.readerManager.registerEvents(inventoryProfile, ScreenType.ReadWrite);
                break;
            case Disconnected:
                setStatus(statusDisconnected);
                break;
        }
    }

    @Override
    public void onDialogConfirm(int param) {
        // Request code 0 is the retry from the profile-failure dialog. Fields are cleared, the
        // layout is reset to disconnected, and events are re-registered while the fragment is
        // active.
        if (param == 0) {
            clearTagFields();
            setStatus(statusDisconnected);
            if (isFragmentActive()) {
                MainActivity.readerManager.registerEvents(inventoryProfile, ScreenType.ReadWrite);
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Edit clicks open the dialog with the field's current label and text. Access and kill
        // show fixed ranges: offset 2 and offset 0, each 2 words long. These match the Reserved
        // words writeTag uses.
        switch (v.getId()) {
            case R.id.edit_epc:
                showEditDialog(getString(R.string.text_dlg_data_edit_epc),
                        offsetRangeText(SettingKey.OFFSET_EPC, SettingKey.LENGTH_EPC),
                        binding.textEncodingEpc.getText().toString(), binding.editEpc, null);
                break;
            case R.id.edit_user:
                showEditDialog(getString(R.string.text_dlg_data_edit_user),
                        offsetRangeText(SettingKey.OFFSET_USER, SettingKey.LENGTH_USER),
                        binding.textEncodingUser.getText().toString(), binding.editUser, null);
                break;
            case R.id.edit_access:
                showEditDialog(getString(R.string.text_dlg_data_edit_access_password),
                        getString(R.string.text_offset_word) + " 2 - 2",
                        binding.textEncodingAccess.getText().toString(), binding.editAccess, null);
                break;
            case R.id.edit_kill:
                showEditDialog(getString(R.string.text_dlg_data_edit_kill_password),
                        getString(R.string.text_offset_word) + " 0 - 2",
                        binding.textEncodingKill.getText().toString(), binding.editKill, null);
                break;

            case R.id.btn_read_all:
                // Fields are cleared on the UI thread before the read is queued, so the incoming
                // results replace a blank screen.
                clearTagFields();
                accessExecutor.execute(this::readAllBanks);
                break;
            case R.id.btn_write_epc:
            case R.id.btn_write_user:
            case R.id.btn_write_access:
            case R.id.btn_write_kill:
            case R.id.btn_write_all:
                // The button id is captured so writeTag can tell a single-bank write from
                // write-all.
                accessExecutor.execute(() -> writeTag(v.getId()));
                break;

            case R.id.tag_epc_e:
                // The tag EPC and password inputs have their own ServiceHelper dialogs, which are
                // given the input view to edit.
                ServiceHelper.showTagEpcDialog(mainActivity, binding.tagEpcE);
                break;
            case R.id.access_pwd_e:
                ServiceHelper.showPasswordDialog(mainActivity, getString(R.string.text_dlg_access_password), binding.accessPwdE);
                break;
            case R.id.btn_action_option:
                ServiceHelper.showProfileDialog(mainActivity, this, false);
                break;
        }
    }

    /**
     * Blanks the five bank fields but not the tag EPC or password inputs.
     */
    public void clearTagFields() {
        setFieldText(FieldId.ID_TID, "");
        setFieldText(FieldId.ID_EPC, "");
        setFieldText(FieldId.ID_User, "");
        setFieldText(FieldId.ID_AccessPassword, "");
        setFieldText(FieldId.ID_KillPassword, "");
    }

    /**
     * Each setting being true means ASCII. TID has no encoding setting and is labelled hex.
     */
    public void updateEncodingLabels() {
        boolean isASCII = settings.getBoolean(SettingKey.ENCODING_EPC);
        setFieldText(FieldId.ID_Encoding_EPC, isASCII ? asciiLabel : hexLabel);

        // TID is always shown as hex
        setFieldText(FieldId.ID_Encoding_TID, hexLabel);

        isASCII = settings.getBoolean(SettingKey.ENCODING_USER);
        setFieldText(FieldId.ID_Encoding_User, isASCII ? asciiLabel : hexLabel);

        isASCII = settings.getBoolean(SettingKey.ENCODING_ACCESS);
        setFieldText(FieldId.ID_Encoding_Access, isASCII ? asciiLabel : hexLabel);

        isASCII = settings.getBoolean(SettingKey.ENCODING_KILL);
        setFieldText(FieldId.ID_Encoding_Kill, isASCII ? asciiLabel : hexLabel);
    }

    /**
     * Refreshes the encoding labels on every status change, so they follow the current settings.
     * When connected, each bank field and its write button follow that bank's checkbox setting.
     * TID gets a field but no write button. Write All needs at least one of EPC, User, Access or
     * Kill checked.
     */
    private void updateWriteButtons(boolean isConnected) {
        updateEncodingLabels();
        if (isConnected) {
            boolean isWriteValid = false;
            boolean isWriteTID = settings.getBoolean(SettingKey.CHECKED_TID);
            boolean isWriteEPC = settings.getBoolean(SettingKey.CHECKED_EPC);
            boolean isWriteUser = settings.getBoolean(SettingKey.CHECKED_USER);
            boolean isWriteAccess = settings.getBoolean(SettingKey.CHECKED_ACCESS);
            boolean isWriteKill = settings.getBoolean(SettingKey.CHECKED_KILL);

            setFieldEnabled(FieldId.ID_TID, isWriteTID);
            setFieldEnabled(FieldId.ID_EPC, isWriteEPC);
            setFieldEnabled(FieldId.ID_User, isWriteUser);
            setFieldEnabled(FieldId.ID_AccessPassword, isWriteAccess);
            setFieldEnabled(FieldId.ID_KillPassword, isWriteKill);

            setFieldEnabled(FieldId.ID_Button_WriteEPC, isWriteEPC);
            setFieldEnabled(FieldId.ID_Button_WriteUser, isWriteUser);
            setFieldEnabled(FieldId.ID_Button_WriteAccess, isWriteAccess);
            setFieldEnabled(FieldId.ID_Button_WriteKill, isWriteKill);

            if (isWriteEPC || isWriteUser || isWriteAccess || isWriteKill)
                isWriteValid = true;
            setFieldEnabled(FieldId.ID_Button_WriteAll, isWriteValid);
        } else {
            // When disconnected or working, every bank field and write button is disabled,
            // whatever the settings.
            setFieldEnabled(FieldId.ID_TID, false);
            setFieldEnabled(FieldId.ID_EPC, false);
            setFieldEnabled(FieldId.ID_User, false);
            setFieldEnabled(FieldId.ID_AccessPassword, false);
            setFieldEnabled(FieldId.ID_KillPassword, false);

            setFieldEnabled(FieldId.ID_Button_WriteEPC, false);
            setFieldEnabled(FieldId.ID_Button_WriteUser, false);
            setFieldEnabled(FieldId.ID_Button_WriteAccess, false);
            setFieldEnabled(FieldId.ID_Button_WriteKill, false);
            setFieldEnabled(FieldId.ID_Button_WriteAll, false);
        }
    }

    /**
     * Posts the field's number for ScreenType.ReadWrite instead of touching a view. onUiUpdate's
     * Enable case maps such numbers back to views.
     */
    private void setFieldEnabled(FieldId fieldId, boolean enable) {
        ServiceHelper.postEnable(ScreenType.ReadWrite, fieldId.getValue(), enable);
    }

    /**
     * Posts the field's number and text for ScreenType.ReadWrite. onUiUpdate's Text case maps such
     * numbers back to views.
     */
    private void setFieldText(FieldId fieldId, String input) {
        ServiceHelper.postText(ScreenType.ReadWrite, fieldId.getValue(), input);
    }


    /**
     * Builds the edit dialog for one field. The label starts as the field's encoding and can be
     * toggled. The text starts as the field's value unless pass is non-null. OK is registered with
     * a null listener here and replaced in EditDialogShowListener, so a bad hex entry keeps the
     * dialog open. Cancel dismisses as usual.
     */
    private void showEditDialog(String title, String offsetRange, String encoding, final TextView v, String pass) {
        LayoutInflater inflater = mainActivity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_edit_tag, null);
        final DialogEditTagBinding binding = DialogEditTagBinding.bind(dialogView);

        binding.textEncoding.setText(encoding);
        binding.textEncoding.setOnClickListener(view -> toggleEncoding(binding.textEncoding, binding.editData));

        binding.textOffset.setText(offsetRange);
        String text = (pass == null) ? v.getText().toString() : pass;
        binding.editData.setText(text);

        final AlertDialog dialog = new AlertDialog.Builder(mainActivity)
                .setTitle(title)
                .setView(dialogView)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_ok, null)
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
        dialog.setOnShowListener(new EditDialogShowListener(this, dialog, binding, encoding, v));

        dialog.show();
    }


    /**
     * Converts the dialog text between the two encodings and flips the label to match. When a
     * conversion returns null, neither the label nor the text changes, so they stay consistent.
     */
    private void toggleEncoding(TextView tView, TextView eText) {
        String txt = tView.getText().toString();
        String label;
        if (txt.equals(hexLabel)) {
            txt = ServiceHelper.hexToAscii(eText.getText().toString());
            if (txt == null)
                return;

            label = asciiLabel;
        } else {
            txt = ServiceHelper.asciiToHex(eText.getText().toString());
            if (txt == null)
                return;

            label = hexLabel;
        }

        tView.setText(label);
        eText.setText(txt);
    }

    /**
     * For example, offset 2 and length 6 give the offset word followed by "2 - 6". The second
     * number is the length setting, not an end offset.
     */
    private String offsetRangeText(SettingKey offset, SettingKey length) {
        final int offsetValue = settings.getInt(offset);
        final int lengthValue = settings.getInt(length);
        return getString(R.string.text_offset_word) + " " + offsetValue + " - " + lengthValue;
    }

    /**
     * Modes 0 and 1 fall through to re-enable the option button after the switch.
     */
    private void setStatus(int mode) {
        switch (mode) {
            case 0:
                Logger.debug("Change status to connected");
                updateWriteButtons(true);
                setFieldEnabled(FieldId.ID_Tag, true);
                setFieldEnabled(FieldId.ID_Password, true);
                setFieldEnabled(FieldId.ID_Button_ReadAll, true);
                break;
            case 1:
                Logger.debug("Change status to disconnected");
                updateWriteButtons(false);
                setFieldEnabled(FieldId.ID_Tag, true);
                setFieldEnabled(FieldId.ID_Password, true);
                setFieldEnabled(FieldId.ID_Button_ReadAll, false);
                break;
            case 2:
                Logger.debug("Change status to work");
                updateWriteButtons(false);
                setFieldEnabled(FieldId.ID_Tag, false);
                setFieldEnabled(FieldId.ID_Password, false);
                setFieldEnabled(FieldId.ID_Button_ReadAll, false);
                setFieldEnabled(FieldId.ID_Button_Option, false);
                // Work returns early so the option button stays disabled.
                return;
            default:
                // Any other mode changes nothing.
                return;
        }

        setFieldEnabled(FieldId.ID_Button_Option, true);
    }


    ///////////////////////// operation //////////////////////////

    private void awaitReaderIdle(int timeoutMillis) throws ReaderException {
        // Polls the reader's action every 10 ms until it reads Stop. A reader that is already
        // stopped returns at once without sleeping. Once timeoutMillis has passed it throws
        // ReaderException with Timeout; with 2000 that is after about 200 polls.
        long start = System.currentTimeMillis();
        long elapsed = 0;

        ActionState currentMode = MainActivity.readerManager.getReader().getAction();
        while (currentMode != ActionState.Stop) {
            ThreadUtil.sleep(10);
            elapsed = System.currentTimeMillis() - start;
            if (elapsed >= timeoutMillis)
                throw new ReaderException(ResultCode.Timeout);

            currentMode = MainActivity.readerManager.getReader().getAction();
        }
    }

    private void readAllBanks() {
        // Runs on accessExecutor. It needs a ready reader and a non-empty tag EPC, otherwise it
        // only shows a toast. With no bank checked it returns without changing the status.
        if (!MainActivity.readerManager.isReady()) {
            Logger.debug("Reader or UHF is not ready");
            MainActivity.showToast(getString(R.string.reader_uhf_not_ready), Toast.LENGTH_LONG);
            return;
        }

        String epc = ServiceHelper.getText(binding.tagEpcE, "");
        if (StringUtil.isNullOrEmpty(epc)) {
            Logger.debug("EPC is empty");
            MainActivity.showToast(getString(R.string.epc_empty), Toast.LENGTH_LONG);
            return;
        }

        Logger.info("Read enabled bank start");
        boolean isReadEPC = settings.getBoolean(SettingKey.CHECKED_EPC);
        boolean isReadTID = settings.getBoolean(SettingKey.CHECKED_TID);
        boolean isReadUser = settings.getBoolean(SettingKey.CHECKED_USER);
        boolean isReadAccess = settings.getBoolean(SettingKey.CHECKED_ACCESS);
        boolean isReadKill = settings.getBoolean(SettingKey.CHECKED_KILL);

        if (isReadEPC || isReadTID || isReadUser || isReadAccess || isReadKill) {
            setStatus(2);

            // Each read below comes after this selection by the EPC in the tag field. A failed
            // selection skips all reads but still ends in the connected layout.
            boolean isSelected = MainActivity.readerManager.selectTag(ServiceHelper.getText(binding.tagEpcE, ""));
            if (isSelected == false) {
                Logger.error("Select tag error");
                MainActivity.showToast(getString(R.string.select_tag_error), Toast.LENGTH_LONG);
            } else {
                String pwd = ServiceHelper.getText(binding.accessPwdE, "00000000");
                int offset = 0;
                int length = 0;

                // Banks are read one at a time, in the order EPC, TID, User, Reserved. Each
                // command is awaited so the next does not start while the reader is busy. A
                // timeout returns to connected and abandons the remaining banks.
                if (isReadEPC) {
                    offset = settings.getInt(SettingKey.OFFSET_EPC);
                    length = settings.getInt(SettingKey.LENGTH_EPC);
                    readMemory(pwd, BankType.EPC, offset, length);

                    try {
                        awaitReaderIdle(readTimeoutMillis);
                    } catch (ReaderException e) {
                        Logger.error("Read memory[EPC] timeout");
                        setStatus(0);
                        return;
                    }
                }

                if (isReadTID) {
                    offset = settings.getInt(SettingKey.OFFSET_TID);
                    length = settings.getInt(SettingKey.LENGTH_TID);
                    readMemory(pwd, BankType.TID, offset, length);

                    try {
                        awaitReaderIdle(readTimeoutMillis);
                    } catch (ReaderException e) {
                        Logger.error("Read memory[TID] timeout");
                        setStatus(0);
                        return;
                    }
                }

                if (isReadUser) {
                    offset = settings.getInt(SettingKey.OFFSET_USER);
                    length = settings.getInt(SettingKey.LENGTH_USER);
                    readMemory(pwd, BankType.User, offset, length);

                    try {
                        awaitReaderIdle(readTimeoutMillis);
                    } catch (ReaderException e) {
                        Logger.error("Read memory[User] timeout");
                        setStatus(0);
                        return;
                    }
                }

                // Kill is words 0–1 and access is words 2–3, so checking both reads them as one
                // 4-word block. This matches the split in onReaderAccessResult.
                if (isReadAccess || isReadKill) {
                    if (isReadAccess && isReadKill)
                        readMemory(pwd, BankType.Reserved, 0, 4);
                    else if (isReadAccess)
                        readMemory(pwd, BankType.Reserved, 2, 2);
                    else if (isReadKill)
                        readMemory(pwd, BankType.Reserved, 0, 2);

                    try {
                        awaitReaderIdle(readTimeoutMillis);
                    } catch (ReaderException e) {
                        Logger.error("Read memory[Reserved] timeout");
                        setStatus(0);
                        return;
                    }
                }
            }

            // Reached after a failed selection or after every checked bank was read.
            setStatus(0);
        }
    }

    private void writeTag(int id) {
        // Runs on accessExecutor with the clicked button id. It makes the same readiness and EPC
        // checks as readAllBanks, then locks the screen and selects the tag.
        if (!MainActivity.readerManager.isReady()) {
            Logger.debug("Reader or UHF is not ready");
            MainActivity.showToast(getString(R.string.reader_uhf_not_ready), Toast.LENGTH_LONG);
            return;
        }

        String epc = ServiceHelper.getText(binding.tagEpcE, "");
        if (StringUtil.isNullOrEmpty(epc)) {
            Logger.debug("EPC is empty");
            MainActivity.showToast(getString(R.string.epc_empty), Toast.LENGTH_LONG);
            return;
        }

        Logger.info("Write tag start");
        setStatus(2);

        boolean isSelected = MainActivity.readerManager.selectTag(ServiceHelper.getText(binding.tagEpcE, ""));
        if (isSelected == false) {
            Logger.error("Select tag error");
            MainActivity.showToast(getString(R.string.select_tag_error), Toast.LENGTH_LONG);
        } else {
            String pwd = ServiceHelper.getText(binding.accessPwdE, "00000000");
            BankType bank = BankType.EPC;
            String data = "";
            int offset = 0;
            boolean isEncASCII = false;

            // A single-bank write takes its field's text and offset: from settings for EPC and
            // User, fixed at word 2 for access and word 0 for kill. It is not awaited before the
            // status resets at the end.
            if (id != R.id.btn_write_all) {
                switch (id) {
                    case R.id.btn_write_epc:
                        bank = BankType.EPC;
                        isEncASCII = settings.getBoolean(SettingKey.ENCODING_EPC);
                        data = binding.editEpc.getText().toString();
                        offset = settings.getInt(SettingKey.OFFSET_EPC);
                        break;
                    case R.id.btn_write_user:
                        bank = BankType.User;
                        isEncASCII = settings.getBoolean(SettingKey.ENCODING_USER);
                        data = binding.editUser.getText().toString();
                        offset = settings.getInt(SettingKey.OFFSET_USER);
                        break;
                    case R.id.btn_write_access:
                        bank = BankType.Reserved;
                        isEncASCII = settings.getBoolean(SettingKey.ENCODING_ACCESS);
                        data = binding.editAccess.getText().toString();
                        offset = 2;
                        break;
                    case R.id.btn_write_kill:
                        bank = BankType.Reserved;
                        isEncASCII = settings.getBoolean(SettingKey.ENCODING_KILL);
                        data = binding.editKill.getText().toString();
                        offset = 0;
                        break;
                }

                // An empty field restores the connected layout and warns instead of writing.
                if (StringUtil.isNullOrEmpty(data)) {
                    setStatus(0);
                    MainActivity.showToast(getString(R.string.write_data_empty), Toast.LENGTH_LONG);
                    return;
                }
                // ASCII fields are converted to hex before writing; hex fields are sent as typed.
                data = isEncASCII ? ServiceHelper.asciiToHex(data) : data;
                writeMemory(pwd, data, bank, offset);
            } else {
                boolean isWriteEPC = settings.getBoolean(SettingKey.CHECKED_EPC);
                boolean isWriteUser = settings.getBoolean(SettingKey.CHECKED_USER);
                boolean isWriteAccess = settings.getBoolean(SettingKey.CHECKED_ACCESS);
                boolean isWriteKill = settings.getBoolean(SettingKey.CHECKED_KILL);

                if (isWriteEPC || isWriteUser || isWriteAccess || isWriteKill) {
                    // Write-all goes User, Kill, Access, then EPC, awaiting each command. Because
                    // access is written before EPC, the EPC step below may need the new password.
                    if (isWriteUser) {
                        bank = BankType.User;
                        offset = settings.getInt(SettingKey.OFFSET_USER);
                        isEncASCII = settings.getBoolean(SettingKey.ENCODING_USER);
                        data = binding.editUser.getText().toString();
                        data = isEncASCII ? ServiceHelper.asciiToHex(data) : data;
                        writeMemory(pwd, data, bank, offset);

                        try {
                            awaitReaderIdle(readTimeoutMillis);
                        } catch (ReaderException e) {
                            Logger.error("Write memory[User] timeout");
                            setStatus(0);
                            return;
                        }
                    }

                    if (isWriteKill) {
                        bank = BankType.Reserved;
                        offset = 0;
                        isEncASCII = settings.getBoolean(SettingKey.ENCODING_KILL);
                        data = binding.editKill.getText().toString();
                        data = isEncASCII ? ServiceHelper.asciiToHex(data) : data;
                        writeMemory(pwd, data, bank, offset);

                        try {
                            awaitReaderIdle(readTimeoutMillis);
                        } catch (ReaderException e) {
                            Logger.error("Read memory[Kill] timeout");
                            setStatus(0);
                            return;
                        }
                    }

                    if (isWriteAccess) {
                        bank = BankType.Reserved;
                        offset = 2;
                        isEncASCII = settings.getBoolean(SettingKey.ENCODING_ACCESS);
                        data = binding.editAccess.getText().toString();
                        data = isEncASCII ? ServiceHelper.asciiToHex(data) : data;
                        writeMemory(pwd, data, bank, offset);

                        try {
                            awaitReaderIdle(readTimeoutMillis);
                        } catch (ReaderException e) {
                            Logger.error("Read memory[Access] timeout");
                            setStatus(0);
                            return;
                        }
                    }

                    if (isWriteEPC) {
                        bank = BankType.EPC;
                        offset = settings.getInt(SettingKey.OFFSET_EPC);
                        isEncASCII = settings.getBoolean(SettingKey.ENCODING_EPC);
                        data = binding.editEpc.getText().toString();
                        data = isEncASCII ? ServiceHelper.asciiToHex(data) : data;
                        // the new access password is already on the tag, so the EPC write uses it
                        String accessPwd = binding.editAccess.getText().toString();
                        // The new access password is converted the same way as in the access write
                        // above, so the EPC write uses the same hex that was written.
                        if (settings.getBoolean(SettingKey.ENCODING_ACCESS))
                            accessPwd = ServiceHelper.asciiToHex(accessPwd);
                        // If access was not part of this run, the password typed at the top is
                        // kept.
                        pwd = isWriteAccess ? accessPwd : pwd;
                        Logger.debug("write all - epc password: ********");
                        writeMemory(pwd, data, bank, offset);

                        try {
                            awaitReaderIdle(readTimeoutMillis);
                        } catch (ReaderException e) {
                            Logger.error("Write memory[EPC] timeout");
                            setStatus(0);
                            return;
                        }
                    }
                } else {
                    // nothing checked: leave without writing
                    return;
                }
            }
        }

        // Reached after a failed selection, a single write, or a completed write-all; each case
        // restores the connected layout.
        setStatus(0);
    }

    private void readMemory(String passwordHex, BankType memBank, int offset, int length) {
        // Sends one readMemory6c command with the password masked in the log. A failure code is
        // only logged and nothing is returned to the caller. Bank contents are shown from
        // onReaderAccessResult.
        Logger.debug(String.format(Locale.US, "Read tag [%s], %s, [%d, %d]", "********", memBank, offset, length));
        ResultCode result = MainActivity.readerManager.getReader().getUhf().readMemory6c(memBank, offset, length, passwordHex);
        if (result != ResultCode.NoError)
            Logger.error("Failed to read memory - " + result);

    }


    private void writeMemory(String passwordHex, String writeData, BankType selectedBank, int offset) {
        // Sends one writeMemory6c command, masking the password but logging the data. A failure
        // code is only logged and nothing is returned to the caller.
        Logger.debug(String.format(Locale.US, "Write tag [%s], %s, %s, [%d]",
                "********", writeData, selectedBank, offset));

        ResultCode result = MainActivity.readerManager.getReader().getUhf().writeMemory6c(selectedBank, offset, writeData, passwordHex);
        if (result != ResultCode.NoError)
            Logger.error("Failed to write memory - " + result);
    }

}
