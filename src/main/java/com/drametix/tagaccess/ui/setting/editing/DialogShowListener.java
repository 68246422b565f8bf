/*
 * Carries the dialog, its view binding and the values passed to showEditDialog until the dialog
 * appears. When it appears, it installs an OkClickListener on the positive button, and that
 * listener reads the fields kept here.
 */
package com.drametix.tagaccess.ui.setting.editing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import com.drametix.tagaccess.binding.DataEditingBinding;
import com.drametix.tagaccess.util.callback.ArgsCallback;

class DialogShowListener implements DialogInterface.OnShowListener
{
    final AlertDialog dialog;
    final DataEditingBinding binding;
    final String action;
    final boolean isEnabled;
    final Context context;
    final ArgsCallback callback;
    final int index_of_ruleGroup;
    final int type;

    DialogShowListener(AlertDialog dialog, DataEditingBinding binding, String action, boolean isEnabled, Context context, ArgsCallback callback, int type,int index_of_ruleGroup) {
        this.dialog = dialog;
        this.binding = binding;
        this.action = action;
        this.isEnabled = isEnabled;
        this.context = context;
        this.callback = callback;

        this.type = type;
        this.index_of_ruleGroup = index_of_ruleGroup;

    }

    @Override
    public void onShow(DialogInterface dialogInterface)
    {
        Button posButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        // getButton returns the button only once the dialog is shown, which is why this happens in
        // onShow. A listener set directly on the button replaces AlertDialog's default handler, so
        // OK stops dismissing on its own. OkClickListener dismisses the dialog only after a rule
        // has been delivered.
        posButton.setOnClickListener(new OkClickListener(this, dialogInterface));
    }
}
