/*
 * Builds and shows a dialog for editing one rule of type INPUT, REPLACE, SWITCH or REGEX.
 * showEditDialog inflates the layout, shows only the fields that action uses, pre-fills them from
 * the passed values and sizes the window. It then hands everything to a DialogShowListener, whose
 * OkClickListener validates the input and returns a Rule through the ArgsCallback. Expansion wires
 * four buttons that insert placeholder tokens into the content field. The key listener on the same
 * field calls removeMatchingTags with those tokens whenever Delete is pressed.
 */
package com.drametix.tagaccess.ui.setting.editing;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.bluetooth.OutputFormatter;
import com.drametix.tagaccess.binding.AddTagButtonsBinding;
import com.drametix.tagaccess.binding.DataEditingBinding;
import com.drametix.tagaccess.util.callback.ArgsCallback;

import java.util.Locale;
import java.util.Objects;

public class DataEditingAction
{
    /**
     * The values index, length, symbolCase, content and regexReplace only pre-fill the form. The
     * value -1 for index or length, null for content or regexReplace, and any symbolCase other
     * than 0 or 1 all mean "leave the field at its default". action picks the layout and is
     * matched without regard to case. isEnabled, type, index_of_ruleGroup and callback are not
     * shown in the form. They are passed through to the OK handler unchanged.
     */
    public static void showEditDialog(
            Context context,
            boolean isEnabled,
            String action,
            int index,
            int length,
            int symbolCase,
            String content,
            String regexReplace,
            int index_of_ruleGroup,
            ArgsCallback callback,int type)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Inflated with a null parent because the AlertDialog builder supplies the container
        // through setView.
        @SuppressLint("InflateParams") View dialogView = layoutInflater.inflate(R.layout.dialog_data_editing_action, null);
        DataEditingBinding binding = DataEditingBinding.bind(dialogView);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.word_case, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.spinnerSymbol.setAdapter(adapter);

        binding.editContent.setOnKeyListener(new View.OnKeyListener() {
            // The same four placeholder tokens that Expansion inserts, so a delete press can act
            // on whole tokens.
            final String[] tokens = {OutputFormatter.Placeholder.TIMESTAMP.getToken(), OutputFormatter.Placeholder.RSSI.getToken(), OutputFormatter.Placeholder.GTIN.getToken(), OutputFormatter.Placeholder.SERIAL.getToken()};
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Checking for ACTION_DOWN keeps the call from running twice, once on press and
                // once on release. Returning false means the key is not consumed, so the field's
                // normal deletion still happens after removeMatchingTags.
                if(i == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    binding.editContent.removeMatchingTags(tokens);
                }
                return false;
            }
        });

        DisplayMetrics displayMetrics = MainActivity.getInstance().getResources().getDisplayMetrics();
        // Window height is 60% of the screen height, in pixels. On a 1080-pixel-high display that
        // gives 648, which is kept as a fixed height. On a 1920-pixel display it gives 1152, which
        // is at least 720, so the height switches to WRAP_CONTENT instead.
        int height = (int) (displayMetrics.heightPixels * 0.6);
        if (height >= 720)
        {
            height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        // Any action other than these four matches no case, so every section keeps its visibility
        // from the layout file.
        switch (action.toUpperCase(Locale.ROOT))
        {
            case "INPUT":
                binding.layoutIndex.setVisibility(View.VISIBLE);
                binding.layoutRange.setVisibility(View.GONE);
                binding.layoutSymbol.setVisibility(View.GONE);
                binding.layoutContent.setVisibility(View.VISIBLE);
                binding.layoutRegexReplace.setVisibility(View.GONE);
                binding.titleDataEditing.setText(R.string.dialog_msg_input_title);
                binding.msgDataEditing.setText(R.string.dialog_msg_input);
                break;
            case "REPLACE":
                binding.layoutIndex.setVisibility(View.VISIBLE);
                binding.layoutRange.setVisibility(View.VISIBLE);
                binding.layoutSymbol.setVisibility(View.GONE);
                binding.layoutContent.setVisibility(View.VISIBLE);
                binding.layoutRegexReplace.setVisibility(View.GONE);
                binding.titleDataEditing.setText(R.string.dialog_msg_replace_title);
                binding.msgDataEditing.setText(R.string.dialog_msg_replace);
                break;
            case "SWITCH":
                binding.layoutIndex.setVisibility(View.VISIBLE);
                binding.layoutRange.setVisibility(View.VISIBLE);
                binding.layoutSymbol.setVisibility(View.VISIBLE);
                binding.layoutContent.setVisibility(View.GONE);
                binding.layoutRegexReplace.setVisibility(View.GONE);
                // SWITCH has no content field, so the token buttons that insert into that field
                // are hidden as well.
                binding.expansionFunction.getRoot().setVisibility(View.GONE);
                binding.titleDataEditing.setText(R.string.dialog_msg_switch_title);
                binding.msgDataEditing.setText(R.string.dialog_msg_switch);
                break;
            case "REGEX":
                binding.layoutIndex.setVisibility(View.GONE);
                binding.layoutRange.setVisibility(View.GONE);
                binding.layoutSymbol.setVisibility(View.GONE);
                binding.layoutContent.setVisibility(View.GONE);
                binding.layoutRegexReplace.setVisibility(View.VISIBLE);
                binding.expansionFunction.getRoot().setVisibility(View.GONE);
                binding.titleDataEditing.setText(R.string.dialog_msg_regex_title);
                binding.msgDataEditing.setText(R.string.dialog_msg_regex);
                // REGEX shows only the replacement field, so it always wraps its content whatever
                // the screen size.
                height = WindowManager.LayoutParams.WRAP_CONTENT;
                break;
        }

        if(index != -1) binding.editIndex.setText(String.valueOf(index));
        if(length != -1) binding.editRange.setText(String.valueOf(length));
        // The spinner is filled from R.array.word_case. Only positions 0 and 1 are selected here;
        // any other value leaves the spinner's default selection.
        if(symbolCase == 0 || symbolCase == 1) binding.spinnerSymbol.setSelection(symbolCase);
        if(content != null) binding.editContent.setText(content);
        if(regexReplace != null) binding.editRegexReplace.setText(regexReplace);

        // No reference is kept; the button listeners registered in the constructor hold the
        // Expansion instance.
        new Expansion(binding.expansionFunction.getRoot(), binding.editContent);

        builder.setView(dialogView)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_ok, null)
                .setNegativeButton(R.string.dialog_cancel, null);

        AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogShowListener(dialog, binding, action, isEnabled, context, callback, type, index_of_ruleGroup));
        dialog.show();
        // The size is applied after show(): full width, and the height computed above.
        // requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);
    }

    /**
     * Attaches click handling to the four token buttons of an AddTagButtonsBinding. Each click
     * inserts the matching OutputFormatter placeholder token into the given EditText.
     */
    public static class Expansion implements View.OnClickListener
    {
        private final AddTagButtonsBinding binding;
        private final EditText editText;

        public Expansion(View expansionView, EditText editT)
        {
            binding = AddTagButtonsBinding.bind(expansionView);
            editText = editT;

            binding.btnAddTimestampTag.setOnClickListener(this);
            binding.btnAddRssiTag.setOnClickListener(this);
            binding.btnAddGtinTag.setOnClickListener(this);
            binding.btnAddSerialTag.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            // An id that matches none of the cases leaves token as the empty string, so the insert
            // below adds nothing.
            int id = view.getId();
            String token = "";
            int index = editText.getSelectionStart();

            switch (id)
            {
                case R.id.btn_add_timestamp_tag:
                    token = OutputFormatter.Placeholder.TIMESTAMP.getToken();
                    break;
                case R.id.btn_add_rssi_tag:
                    token = OutputFormatter.Placeholder.RSSI.getToken();
                    break;
                case R.id.btn_add_gtin_tag:
                    token = OutputFormatter.Placeholder.GTIN.getToken();
                    break;
                case R.id.btn_add_serial_tag:
                    token = OutputFormatter.Placeholder.SERIAL.getToken();
                    break;
            }

            // A cursor at 0 on an unfocused field is treated as "no cursor placed", so the token
            // goes at the end. For example, with text "A" and no focus, clicking RSSI gives "A"
            // followed by the RSSI token. Otherwise the token is inserted at the selection start.
            if(index == 0 && !editText.hasFocus())
            {
                editText.append(token);
            }
            else
            {
                editText.getText().insert(index, token);
            }
        }
    }
}
