/*
 * Validates and applies the text typed into a bank edit dialog when its OK button is pressed. If
 * the dialog's encoding label no longer matches the label the target field had when the dialog
 * opened, the text is converted between hex and ASCII before it is written back.
 */
package com.drametix.tagaccess.ui.function.tag;

import android.content.DialogInterface;
import android.view.View;

import app.bluetooth.support.NumericStrings;

import com.drametix.tagaccess.util.TagUtils;

class ConfirmClickListener implements View.OnClickListener {

    final DialogInterface dialog;
    final ShowListener owner;

    ConfirmClickListener(ShowListener owner, DialogInterface dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String data = owner.binding.editTagData.getText().toString();
        boolean currentEncoding = owner.initialLabel.equals(owner.fragment.hexLabel);
        boolean dialogEncoding = owner.binding.dialogCoding.getText().toString().equals(owner.fragment.hexLabel);
        // Empty input clears the target field and closes the dialog.
        if (NumericStrings.isNullOrEmpty(data)) {
            owner.targetView.setText(data);
            dialog.dismiss();
            return;
        }

        // Invalid input returns without dismissing, so the dialog stays open. Hex must be a
        // multiple of 4 characters and ASCII a multiple of 2, so both describe whole 16-bit words.
        if (dialogEncoding) {
            if (!TagUtils.checkHexString(data)) return;
            if (!TagUtils.checkLengthMultiple(data, 4)) return;
            data = data.toUpperCase();
        } else {
            if (!TagUtils.checkLengthMultiple(data, 2)) return;
        }

        if (currentEncoding != dialogEncoding) {
            data = currentEncoding ? TagUtils.toHex(data).toUpperCase() : TagUtils.hexToString(data);
        }

        owner.targetView.setText(data);
        dialog.dismiss();
    }
}
