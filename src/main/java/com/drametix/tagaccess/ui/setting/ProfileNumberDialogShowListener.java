/*
 * Holds the fragment, dialog, input binding, inclusive min and max, profile field key and target
 * view for one number dialog. On show, it replaces the OK handler with
 * ProfileNumberConfirmClickListener, which reads these fields.
 */
package com.drametix.tagaccess.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import com.drametix.tagaccess.binding.NumberUnitBinding;

class ProfileNumberDialogShowListener implements AlertDialog.OnShowListener{
    final ProfileFragment fragment;
    final AlertDialog dialog;
    final NumberUnitBinding binding;
    final int min;
    final int max;
    final String key;
    final TextView valueView;

    ProfileNumberDialogShowListener(
            ProfileFragment fragment,
            AlertDialog dialog,
            NumberUnitBinding binding,
            int min,
            int max,
            String key,
            TextView valueView) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.binding = binding;
        this.min = min;
        this.max = max;
        this.key = key;
        this.valueView = valueView;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The positive button exists only once the dialog is shown, so the replacement happens in
        // onShow.
        Button confirmButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        confirmButton.setOnClickListener(new ProfileNumberConfirmClickListener(this, dialogInterface));
    }
}
