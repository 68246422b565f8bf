/*
 * Builds the DataWedge settings screen, where each control is tied to one SettingKey through
 * SettingsDialogs. Switch listeners save their new state as soon as it changes. Row clicks open
 * dialogs that save a value and write it back into the row's text view. updateSettingsView copies
 * every stored value into the views once the listeners are attached. Output encoding is stored as
 * two booleans that together pick Hex, ASCII or SGTIN, and the SGTIN format row is only enabled
 * for SGTIN. The SGTIN format dialog edits a template string, renders a live preview from a fixed
 * sample tag, and saves only on OK.
 */
package com.drametix.tagaccess.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.rfid.EpcTag;
import app.reader.setting.OnOff;
import app.reader.setting.Toggle;

import com.drametix.lib.reader.params.DisplayTags;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.bluetooth.TagTemplate;
import com.drametix.tagaccess.binding.DataWedgeSettingBinding;
import com.drametix.tagaccess.binding.TagInputBinding;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.service.MainService;
import com.drametix.tagaccess.ui.setting.profile.ProfileAction;
import com.drametix.tagaccess.ui.setting.profile.ProfileType;
import com.drametix.tagaccess.util.IntentExtrasHelper;
import com.drametix.tagaccess.util.SettingsDialogs;
import com.drametix.tagaccess.util.TagUtils;

/**
 * One instance owns one binding; every field below is assigned in onCreateView or setUpListeners
 * before any listener can run.
 */
public class DataWedgeSettingFragment extends Fragment {
    private MainActivity activity;
    private DataWedgeSettingBinding binding;
    /**
     * Every save, load and dialog for the screen's settings goes through this object; the only
     * exception is the intent extras, which go through dataWedgeHelper.
     */
    private SettingsDialogs settingsStore;
    private IntentExtrasHelper dataWedgeHelper;
    /**
     * outputMethods and terminators come from string-array resources in setUpListeners. Both the
     * choice dialogs and loadChoice index into them, so they must be set before updateSettingsView
     * runs.
     */
    private String[] outputMethods;
    private String[] terminators;
    private ProfileAction profileAction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataWedgeSettingBinding.inflate(inflater, container, false);

        // requireActivity throws IllegalStateException if the fragment is not attached, and the
        // cast requires the host to be MainActivity, whose navigateTo is used below.
        activity = (MainActivity) requireActivity();
        settingsStore = new SettingsDialogs(activity);
        dataWedgeHelper = new IntentExtrasHelper(activity);

        // Each onCreateView builds a new ProfileAction, and onPause below releases its connection
        // receiver.
        profileAction = new ProfileAction(this, binding.baseDataWedge.getRoot(), ProfileType.DataWedge);

        setUpListeners();
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the new ProfileAction made in onCreateView, so the receiver it holds does not
        // stay registered while the screen is paused.
        profileAction.unregisterConnectionReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        TagUtils.sendExpandDeviceInfo(activity, false);
    }

    private void setUpListeners() {
        // Loaded first because updateSettingsView, called at the end of this method, passes these
        // arrays to loadChoice.
        outputMethods = getResources().getStringArray(R.array.output_method);
        terminators = getResources().getStringArray(R.array.terminator);

        // Each switch lambda drops nothing but forwards (view, checked); the handler saves
        // immediately, with no confirm step or undo.
        binding.enableDataWedgeSwitch.setOnCheckedChangeListener((v, c) -> onEnableDataWedgeChanged(v, c));
        binding.buttonOutputEncoding.setOnClickListener(this::onOutputEncodingClick);
        binding.sgtinFormatEditingView.setOnClickListener(this::onEditSgtinClick);
        binding.beepOnReadSwitch.setOnCheckedChangeListener((v, c) -> onBeepOnReadChanged(v, c));
        binding.vibrateOnReadSwitch.setOnCheckedChangeListener((v, c) -> onVibrateOnReadChanged(v, c));
        binding.readOnceSwitch.setOnCheckedChangeListener((v, c) -> onReadOnceChanged(v, c));
        binding.outputMethodView.setOnClickListener(this::onOutputMethodClick);
        binding.durationView.setOnClickListener(this::onDurationClick);
        binding.terminatorView.setOnClickListener(this::onTerminatorClick);
        binding.intentActionView.setOnClickListener(this::onIntentActionClick);
        // The extras row uses onIntentActionResetClick, which opens dataWedgeHelper's extras
        // dialog rather than a SettingsDialogs editor.
        binding.intentExtrasView.setOnClickListener(this::onIntentActionResetClick);
        binding.intentKeyView.setOnClickListener(this::onIntentKeyClick);
        binding.intentTypeView.setOnClickListener(this::onIntentTypeClick);
        binding.intentLengthView.setOnClickListener(this::onIntentLengthClick);
        binding.intentByteArrayView.setOnClickListener(this::onIntentByteArrayClick);
        binding.intentTimestampView.setOnClickListener(this::onIntentTimestampClick);
        binding.intentRssiView.setOnClickListener(this::onIntentRssiClick);
        binding.toggleDataEditingType.setOnCheckedChangeListener((v, c) -> onDataEditingTypeChanged(v, c));
        binding.timestampDataEditingView.setOnClickListener(this::onTimestampClick);
        binding.prefixView.setOnClickListener(this::onPrefixClick);
        binding.suffixView.setOnClickListener(this::onSuffixClick);
        binding.findView.setOnClickListener(this::onFindClick);
        binding.replaceByView.setOnClickListener(this::onReplaceByClick);
        binding.actionAdvancedEditingView.setOnClickListener(this::onDataEditingClick);

        // Runs after all listeners are attached, so loading the stored state into a switch happens
        // with its listener already in place.
        updateSettingsView();
    }

    private void onEnableDataWedgeChanged(CompoundButton button, boolean isChecked) {
        settingsStore.saveBoolean(SettingKey.ENABLE_DATA_WEDGE, isChecked);
    }

    private void onOutputEncodingClick(View v) {
        showOutputEncodingDialog();
    }

    private void onEditSgtinClick(View view) {
        showSgtinFormatDialog();
    }

    private void onBeepOnReadChanged(CompoundButton button, boolean isChecked) {
        settingsStore.saveBoolean(SettingKey.BEEP_ON_READ, isChecked);
    }

    private void onVibrateOnReadChanged(CompoundButton button, boolean isChecked) {
        settingsStore.saveBoolean(SettingKey.VIBRATE_ON_READ, isChecked);
    }

    private void onReadOnceChanged(CompoundButton button, boolean isChecked) {
        // The output method and duration rows are visible only while read-once is on;
        // updateSettingsView applies the same rule from the stored value.
        settingsStore.saveBoolean(SettingKey.READ_ONCE, isChecked);
        binding.outputMethodView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        binding.durationView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        // Both references are checked because either one can be null when no reader is available.
        // In that case only the stored flag and the row visibility change, and nothing here pushes
        // the setting to the reader later.
        if (MainService.reader != null && MainService.reader.getReader() != null) {
            Toggle enabled = isChecked ? Toggle.On : Toggle.Off;
            // The first toggle follows the switch (checked gives On, unchecked gives Off); the
            // second argument is always OnOff.On.
            DisplayTags config = new DisplayTags(enabled, OnOff.On);
            MainService.reader.getReader().setDisplayTags(config);
        }
    }

    private void onOutputMethodClick(View v) {
        // The stored choice is resolved against outputMethods, so that array must stay in the
        // order the stored index expects.
        settingsStore.showSingleChoiceDialog(SettingKey.OUTPUT_METHOD, getString(R.string.text_output_method), binding.outputMethodView.getTextView(), outputMethods);
    }

    private void onDurationClick(View v) {
        settingsStore.showNumberUnitDialog(SettingKey.DURATION, getString(R.string.text_duration), null, binding.durationView.getTextView());
    }

    private void onTerminatorClick(View v) {
        settingsStore.showSingleChoiceDialog(SettingKey.TERMINATOR, getString(R.string.text_terminator),
                binding.terminatorView.getTextView(), terminators);
    }

    private void onIntentActionClick(View v) {
        settingsStore.showEditTextDialog(SettingKey.INTENT_ACTION, getString(R.string.text_intent_action), null, binding.intentActionView.getTextView());
    }

    private void onIntentActionResetClick(View v) {
        // The extras value is edited outside settingsStore; the row's text view is handed over so
        // the helper can show the result in it.
        dataWedgeHelper.showExtrasDialog(binding.intentExtrasView.getTextView());
    }

    private void onIntentKeyClick(View v) {
        settingsStore.showEditTextDialog(SettingKey.INTENT_KEY, getString(R.string.text_intent_key_data), null, binding.intentKeyView.getTextView());
    }

    private void onIntentTypeClick(View v) {
        settingsStore.showEditTextDialog(
                SettingKey.INTENT_TYPE,
                getString(R.string.text_intent_key_type),
                null,
                binding.intentTypeView.getTextView()
        );
    }

    private void onIntentLengthClick(View v) {
        settingsStore.showEditTextDialog(
                SettingKey.INTENT_LENGTH,
                getString(R.string.text_intent_key_length),
                null,
                binding.intentLengthView.getTextView()
        );
    }

    private void onIntentByteArrayClick(View v) {
        settingsStore.showEditTextDialog(
                SettingKey.INTENT_BYTE_ARRAY,
                getString(R.string.text_intent_key_byte_array),
                null,
                binding.intentByteArrayView.getTextView()
        );
    }

    private void onIntentTimestampClick(View v) {
        settingsStore.showEditTextDialog(
                SettingKey.INTENT_TIMESTAMP,
                getString(R.string.text_intent_key_timestamp),
                null,
                binding.intentTimestampView.getTextView()
        );
    }

    private void onIntentRssiClick(View v) {
        settingsStore.showEditTextDialog(
                SettingKey.INTENT_RSSI,
                getString(R.string.text_intent_key_rssi),
                null,
                binding.intentRssiView.getTextView()
        );
    }

    private void onDataEditingClick(View v) {
        // Leaving for the data editing screen pauses this fragment, which releases profileAction's
        // receiver through onPause.
        activity.navigateTo(R.id.dataEditingFragment);
    }

    private void onDataEditingTypeChanged(CompoundButton button, boolean isChecked) {
        // The DATA_EDITING_TYPE toggle is stored as a plain boolean; loadToggle in
        // updateSettingsView reads it back.
        settingsStore.saveBoolean(SettingKey.DATA_EDITING_TYPE, isChecked);
    }

    private void onTimestampClick(View v) {
        settingsStore.showTimestampDialog(SettingKey.TIMESTAMP_DATA_WEDGE, binding.timestampDataEditingView.getTextView());
    }

    private void onPrefixClick(View v) {
        settingsStore.showExpansionDialog(SettingKey.PREFIX, getString(R.string.text_prefix), null, binding.prefixView.getTextView());
    }

    private void onSuffixClick(View v) {
        settingsStore.showExpansionDialog(SettingKey.SUFFIX, getString(R.string.text_suffix), null, binding.suffixView.getTextView());
    }

    private void onFindClick(View v) {
        settingsStore.showEditTextDialog(SettingKey.FIND, getString(R.string.text_find), null, binding.findView.getTextView());
    }

    private void onReplaceByClick(View v) {
        settingsStore.showExpansionDialog(SettingKey.REPLACE_BY, getString(R.string.text_replace_by), null, binding.replaceByView.getTextView());
    }

    /**
     * Copies every stored value into its view. Encoding is decoded with SGTIN taking priority: if
     * OUTPUT_SGTIN_ENCODING is true the button shows SGTIN whatever OUTPUT_ENCODING holds.
     */
    private void updateSettingsView() {
        settingsStore.loadSwitch(binding.enableDataWedgeSwitch, SettingKey.ENABLE_DATA_WEDGE);

        if (settingsStore.getBoolean(SettingKey.OUTPUT_SGTIN_ENCODING)) {
            binding.buttonOutputEncoding.setText(R.string.text_sgtin);
            binding.sgtinFormatEditingView.setEnabled(true);
            binding.sgtinFormatEditingView.setAlpha(1.0f);
        } else {
            // This value is only read when SGTIN is off: true shows ASCII and false shows Hex,
            // which matches what onOutputEncodingSelected saves.
            boolean ascii = settingsStore.getBoolean(SettingKey.OUTPUT_ENCODING);
            binding.buttonOutputEncoding.setText(ascii ? R.string.text_ascii : R.string.text_hex);
            binding.sgtinFormatEditingView.setEnabled(false);
            // A disabled row is dimmed to 0.3 alpha, and re-enabling it restores 1.0;
            // onOutputEncodingSelected uses the same pair of values.
            binding.sgtinFormatEditingView.setAlpha(0.3f);
        }
        // The format text is loaded even while the row is disabled, so choosing SGTIN later shows
        // the stored format straight away.
        settingsStore.loadText(binding.sgtinFormatEditingView.getTextView(), SettingKey.SGTIN_DATA_WEDGE);

        settingsStore.loadSwitch(binding.beepOnReadSwitch, SettingKey.BEEP_ON_READ);
        settingsStore.loadSwitch(binding.vibrateOnReadSwitch, SettingKey.VIBRATE_ON_READ);
        settingsStore.loadSwitch(binding.readOnceSwitch, SettingKey.READ_ONCE);
        settingsStore.loadChoice(binding.outputMethodView.getTextView(), SettingKey.OUTPUT_METHOD, outputMethods);
        // READ_ONCE is read again here instead of from the switch, so visibility matches the
        // stored flag.
        binding.outputMethodView.setVisibility(settingsStore.getBoolean(SettingKey.READ_ONCE) ? View.VISIBLE : View.GONE);
        settingsStore.loadText(binding.durationView.getTextView(), SettingKey.DURATION);
        binding.durationView.setVisibility(settingsStore.getBoolean(SettingKey.READ_ONCE) ? View.VISIBLE : View.GONE);

        settingsStore.loadText(binding.intentActionView.getTextView(), SettingKey.INTENT_ACTION);
        // The extras summary is built by dataWedgeHelper rather than loaded from a single key.
        binding.intentExtrasView.getTextView().setText(dataWedgeHelper.buildExtrasSummary());
        settingsStore.loadText(binding.intentKeyView.getTextView(), SettingKey.INTENT_KEY);
        settingsStore.loadText(binding.intentTypeView.getTextView(), SettingKey.INTENT_TYPE);
        settingsStore.loadText(binding.intentLengthView.getTextView(), SettingKey.INTENT_LENGTH);
        settingsStore.loadText(binding.intentByteArrayView.getTextView(), SettingKey.INTENT_BYTE_ARRAY);
        settingsStore.loadText(binding.intentTimestampView.getTextView(), SettingKey.INTENT_TIMESTAMP);
        settingsStore.loadText(binding.intentRssiView.getTextView(), SettingKey.INTENT_RSSI);

        settingsStore.loadToggle(binding.toggleDataEditingType, SettingKey.DATA_EDITING_TYPE);
        settingsStore.loadText(binding.timestampDataEditingView.getTextView(), SettingKey.TIMESTAMP_DATA_WEDGE);
        settingsStore.loadText(binding.prefixView.getTextView(), SettingKey.PREFIX);
        settingsStore.loadText(binding.suffixView.getTextView(), SettingKey.SUFFIX);
        settingsStore.loadChoice(binding.terminatorView.getTextView(), SettingKey.TERMINATOR, terminators);
        settingsStore.loadText(binding.findView.getTextView(), SettingKey.FIND);
        settingsStore.loadText(binding.replaceByView.getTextView(), SettingKey.REPLACE_BY);
    }

    private void showOutputEncodingDialog() {
        // The order here is fixed: onOutputEncodingSelected treats index 0 as Hex, 1 as ASCII and
        // anything else as SGTIN.
        String[] values = new String[]{
                activity.getString(R.string.text_hex),
                activity.getString(R.string.text_ascii),
                activity.getString(R.string.text_sgtin)
        };

        // Stays -1, meaning no item is preselected, when the button text matches none of the three
        // labels.
        int checkedItem = -1; // Default value

        // Loop through the values array to find the index of the string
        for (int i = 0; i < values.length; i++) {
            // The current choice is found by comparing the button's visible label with the
            // localized strings, so the button text must be exactly one of them.
            if (values[i].equals(binding.buttonOutputEncoding.getText().toString())) {
                checkedItem = i;
            }
        }

        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.text_output_encoding))
                .setSingleChoiceItems(values, checkedItem, null)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_ok, ((dialog, which) -> onOutputEncodingSelected(values, dialog, which)))
                .show();
    }

    /**
     * Reads the choice from the dialog's ListView at the moment OK is pressed, then updates the
     * button label and saves both flags.
     */
    private void onOutputEncodingSelected(String[] values, DialogInterface dialog, int which) {
        AlertDialog alertDialog = ((AlertDialog) dialog);
        ListView listView = alertDialog.getListView();
        int index = listView.getCheckedItemPosition();
        binding.buttonOutputEncoding.setText(values[index]);

        // Saved pairs (OUTPUT_ENCODING, OUTPUT_SGTIN_ENCODING) are Hex (false, false), ASCII
        // (true, false) and SGTIN (false, true). updateSettingsView decodes exactly these pairs.
        if (index == 0) { // Hex
            settingsStore.saveBoolean(SettingKey.OUTPUT_ENCODING, false);
            settingsStore.saveBoolean(SettingKey.OUTPUT_SGTIN_ENCODING, false);
            binding.sgtinFormatEditingView.setEnabled(false);
            binding.sgtinFormatEditingView.setAlpha(0.3f);
        } else if (index == 1) { // ASCII
            settingsStore.saveBoolean(SettingKey.OUTPUT_ENCODING, true);
            settingsStore.saveBoolean(SettingKey.OUTPUT_SGTIN_ENCODING, false);
            binding.sgtinFormatEditingView.setEnabled(false);
            binding.sgtinFormatEditingView.setAlpha(0.3f);
        } else { // SGTIN
            settingsStore.saveBoolean(SettingKey.OUTPUT_ENCODING, false);
            settingsStore.saveBoolean(SettingKey.OUTPUT_SGTIN_ENCODING, true);
            binding.sgtinFormatEditingView.setEnabled(true);
            binding.sgtinFormatEditingView.setAlpha(1.0f);
        }
    }

    private void showSgtinFormatDialog() {
        // A fixed sample tag used only to render the preview; it is never saved.
        EpcTag epcTag = new EpcTag("30183BF99EF2364000001A85");

        View sgtinFormatView = activity.getLayoutInflater().inflate(R.layout.dialog_sgtin_format, null);
        final TagInputBinding tagBinding = TagInputBinding.bind(sgtinFormatView);

        // The dialog starts from the row's current text rather than re-reading the setting; the
        // two match after updateSettingsView or saveSgtinData.
        tagBinding.inputEditText.setText(binding.sgtinFormatEditingView.getTextView().getText());

        // The template starts from the same text as the edit box, and the TextWatcher below keeps
        // it in sync on each edit.
        TagTemplate template = new TagTemplate(activity, binding.sgtinFormatEditingView.getTextView().getText().toString());

        // The spinner lists the template's own terminators, and the insert-terminator button
        // inserts whichever item is selected there.
        ArrayAdapter adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, template.getTerminators());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tagBinding.terminatorSpinner.setAdapter(adapter);

        // Renders the preview once up front, because the TextWatcher fires only on later edits.
        tagBinding.outputPreviewText.setText(template.applyTemplate(epcTag));

        tagBinding.outputPreviewText.setMovementMethod(ScrollingMovementMethod.getInstance());
        tagBinding.addEpcTagButton.setOnClickListener(v -> insertEpcTag(tagBinding, v));
        tagBinding.addGtinTagButton.setOnClickListener(v -> insertGtinTag(tagBinding, v));
        tagBinding.addSerialTagButton.setOnClickListener(v -> insertSerialTag(tagBinding, v));
        tagBinding.insertTerminatorText.setOnClickListener(v -> {
            int cursorPosition = tagBinding.inputEditText.getSelectionStart();
            // Same placement rule as insertSerialTag: if the field has no focus and the cursor is
            // at 0, the text is appended at the end; otherwise it is inserted at the selection
            // start.
            if (cursorPosition == 0 && !tagBinding.inputEditText.hasFocus()) {
                tagBinding.inputEditText.append(tagBinding.terminatorSpinner.getSelectedItem().toString());
            } else {
                tagBinding.inputEditText.getText().insert(cursorPosition, tagBinding.terminatorSpinner.getSelectedItem().toString());
            }
        });

        // Button inserts change the text too, so this watcher refreshes the preview for typed and
        // inserted text alike.
        tagBinding.inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The template is replaced with the full current text on every change, not
                // patched, so the preview always reflects the whole string.
                String userInput = tagBinding.inputEditText.getText().toString();
                template.setTemplate(userInput);
                tagBinding.outputPreviewText.setText(template.applyTemplate(epcTag));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        tagBinding.inputEditText.setOnKeyListener(new View.OnKeyListener() {
            // Tokens that removeMatchingTags removes as whole units. They must match the strings the
            // insert buttons and the terminator spinner put in.
            final String[] terminators = new String[]{
                    activity.getString(R.string.text_gtin_tag),
                    activity.getString(R.string.text_serial_tag),
                    activity.getString(R.string.text_epc_tag),
                    "<CR>",
                    "<LF>",
                    "<CRLF>",
                    "<TAB>"
            };

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Runs on the key-down of delete, before the EditText handles the key itself.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Reacts only to ACTION_DOWN, so one key press triggers a single removeMatchingTags
                    // call.
                    tagBinding.inputEditText.removeMatchingTags(terminators);
                }
                // Returning false leaves the event unconsumed, so the EditText still performs its
                // normal delete after removeMatchingTags.
                return false;
            }
        });

        // Finally create and show this dialog
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.text_sgtin_format))
                .setView(sgtinFormatView)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_ok, (dialog, which) -> saveSgtinData(tagBinding, dialog, which))
                .setNegativeButton(R.string.dialog_cancel, (dialog, which) -> {
                })
                .show();
    }

    /**
     * Reached only from OK; Cancel or dismissing the dialog leaves both the row and the stored
     * SGTIN_DATA_WEDGE unchanged. The row text and the stored string are set from the same edit
     * box.
     */
    private void saveSgtinData(final TagInputBinding tagBinding, DialogInterface dialog, int which) {
        binding.sgtinFormatEditingView.getTextView().setText(tagBinding.inputEditText.getText());
        settingsStore.saveString(SettingKey.SGTIN_DATA_WEDGE, tagBinding.inputEditText.getText().toString());
    }

    private void insertSerialTag(final TagInputBinding tagBinding, View v) {
        // With text "AB" and no focus, the cursor reads 0, so the tag text is appended after "AB".
        // With focus and the cursor at 1, it goes between "A" and "B", which puts a tag at the
        // start only when the field is focused.
        int cursorPosition = tagBinding.inputEditText.getSelectionStart();
        if (cursorPosition == 0 && !tagBinding.inputEditText.hasFocus()) {
            tagBinding.inputEditText.append(activity.getString(R.string.text_serial_tag));
        } else {
            tagBinding.inputEditText.getText().insert(cursorPosition, activity.getString(R.string.text_serial_tag));
        }
    }

    private void insertGtinTag(final TagInputBinding tagBinding, View v) {
        // Same placement rule as insertSerialTag, but for the GTIN tag string that the delete key
        // listener treats as one unit.
        int cursorPosition = tagBinding.inputEditText.getSelectionStart();
        if (cursorPosition == 0 && !tagBinding.inputEditText.hasFocus()) {
            tagBinding.inputEditText.append(activity.getString(R.string.text_gtin_tag));
        } else {
            tagBinding.inputEditText.getText().insert(cursorPosition, activity.getString(R.string.text_gtin_tag));
        }
    }

    private void insertEpcTag(final TagInputBinding tagBinding, View v) {
        // Same placement rule as insertSerialTag, but for the EPC tag string, which the key
        // listener also removes as one unit.
        int cursorPosition = tagBinding.inputEditText.getSelectionStart();
        if (cursorPosition == 0 && !tagBinding.inputEditText.hasFocus()) {
            tagBinding.inputEditText.append(activity.getString(R.string.text_epc_tag));
        } else {
            tagBinding.inputEditText.getText().insert(cursorPosition, activity.getString(R.string.text_epc_tag));
        }
    }
}
