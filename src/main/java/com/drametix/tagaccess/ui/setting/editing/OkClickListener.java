/*
 * Handles the OK button of the rule dialog. It reads every input field, builds a Rule from the
 * action and the enabled flag, and parses and checks only the fields that action uses. If a check
 * fails, it returns early and the dialog stays open, usually after a toast. On success it passes
 * the type, the Rule and the rule-group index to the ArgsCallback and dismisses the dialog. Any
 * exception from parsing or from the callback is caught: it shows a toast and logs the message,
 * and the dialog is not dismissed.
 */
package com.drametix.tagaccess.ui.setting.editing;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.bluetooth.Rule;

import java.util.Locale;

import org.tinylog.Logger;

class OkClickListener implements View.OnClickListener
{

    /**
     * Source of the binding, action, flags and callback given to showEditDialog.
     */
    final DialogShowListener owner;
    final DialogInterface dialog;

    OkClickListener(DialogShowListener owner, DialogInterface dialog)
    {
        this.owner = owner;
        this.dialog=dialog;
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            // All four fields are read whatever the action; each case below uses only the ones it
            // needs.
            String index = owner.binding.editIndex.getText().toString();
            String range = owner.binding.editRange.getText().toString();
            String content = owner.binding.editContent.getText().toString();
            String regexreplace = owner.binding.editRegexReplace.getText().toString();
            Rule rules = new Rule();
            rules.setAction(owner.action);
            rules.setEnabled(owner.isEnabled);
            // An action outside these four sends a Rule to the callback with only its action and
            // enabled flag set.
            switch (owner.action.toUpperCase(Locale.ROOT))
            {
                case "INPUT":
                    // An empty or non-numeric field makes parseInt throw NumberFormatException,
                    // which ends in the catch block's "something empty" toast.
                    int input_index = Integer.parseInt(index);
                    // INPUT accepts index 0 or more. REPLACE and SWITCH below require 1 or more,
                    // so "0" is accepted here but rejected there.
                    if (input_index >= 0)
                    {
                        rules.setIndex(input_index);
                    }
                    else
                    {
                        MainActivity.showToast(owner.context.getString(R.string.index_be_better_0), Toast.LENGTH_SHORT);
                        return;
                    }
                    rules.setContent(content);
                    break;
                case "REPLACE":
                    int replace_index = Integer.parseInt(index);
                    int replace_range = Integer.parseInt(range);
                    if (replace_index > 0)
                    {
                        rules.setIndex(replace_index);
                    }
                    else
                    {
                        MainActivity.showToast(owner.context.getString(R.string.index_be_better_0), Toast.LENGTH_SHORT);
                        return;
                    }
                    // A negative range returns without a toast, leaving the dialog open with no
                    // message.
                    if (replace_range >= 0)
                    {
                        rules.setLength(replace_range);
                    }
                    else
                    {
                        return;
                    }

                    rules.setContent(content);
                    break;
                case "SWITCH":
                    int switch_index = Integer.parseInt(index);
                    int switch_range = Integer.parseInt(range);
                    if (switch_index > 0)
                    {
                        rules.setIndex(Integer.parseInt(index));
                    }
                    else
                    {
                        MainActivity.showToast(owner.context.getString(R.string.index_be_better_0), Toast.LENGTH_SHORT);
                        return;
                    }
                    if (switch_range >= 0)
                    {
                        rules.setLength(Integer.parseInt(range));
                    }
                    else
                    {
                        return;
                    }
                    // Stores the spinner position (0 or 1 for the two entries pre-selected by
                    // showEditDialog) as the symbol case.
                    rules.setSymbolCase(owner.binding.spinnerSymbol.getSelectedItemPosition());
                    break;
                case "REGEX":
                    // The regex text is stored as typed; no check is made here.
                    rules.setRegexReplace(regexreplace);
                    break;
            }
            // The callback runs before dismiss. If it throws, the catch block below runs and the
            // dialog stays open.
            owner.callback.onCall(owner.type, rules, owner.index_of_ruleGroup);
            dialog.dismiss();
        }
        catch (Exception e)
        {
            // Every exception gets the same toast, whether it came from an empty numeric field or
            // from the callback; only the log keeps the message.
            MainActivity.showToast(owner.context.getString(R.string.something_empty), Toast.LENGTH_SHORT);
            Logger.error(e.getMessage());
        }
    }
}
