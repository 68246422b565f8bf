/*
 * Holds what a bank edit dialog needs on confirm: its binding, the target field, the encoding
 * label at open time and the fragment. Once the dialog is shown, it replaces the OK button's click
 * handler with a ConfirmClickListener. Setting the handler after show bypasses AlertDialog's
 * automatic dismiss, so the dialog closes only when ConfirmClickListener calls dismiss.
 */
package com.drametix.tagaccess.ui.function.tag;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import com.drametix.tagaccess.binding.DialogCodingBinding;

class ShowListener implements DialogInterface.OnShowListener {

    final AlertDialog dialog;
    final DialogCodingBinding binding;
    final String initialLabel;
    final TextView targetView;
    final TagReadWriteFragment fragment;

    ShowListener(TagReadWriteFragment fragment, AlertDialog dialog, DialogCodingBinding binding,
        String initialLabel, TextView targetView) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.binding = binding;
        this.initialLabel = initialLabel;
        this.targetView = targetView;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button submitButton = dialog.
                getButton(AlertDialog.BUTTON_POSITIVE);
        submitButton.setOnClickListener(new ConfirmClickListener(this, dialogInterface));
    }
}
