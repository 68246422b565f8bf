/*
 * Carries the fragment, dialog, input binding, target view, renaming flag and original name for
 * one profile name dialog. Once the dialog is shown, it replaces the OK handler with
 * ProfileNameConfirmClickListener, which reads these fields and decides when the dialog closes.
 */
package com.drametix.tagaccess.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import com.drametix.tagaccess.binding.StringEditBinding;

class ProfileNameDialogShowListener implements AlertDialog.OnShowListener {
    final ProfileFragment fragment;
    final AlertDialog dialog;
    final StringEditBinding binding;
    final TextView valueView;
    final boolean renaming;
    final String originalName;

    ProfileNameDialogShowListener(
            ProfileFragment fragment,
            AlertDialog dialog,
            StringEditBinding binding,
            TextView valueView,
            boolean renaming,
            String originalName) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.binding = binding;
        this.valueView = valueView;
        this.renaming = renaming;
        this.originalName = originalName;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // AlertDialog creates its buttons only when shown, which is why the handler is swapped
        // here.
        Button confirmButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        confirmButton.setOnClickListener(new ProfileNameConfirmClickListener(this, dialogInterface));
    }
}
