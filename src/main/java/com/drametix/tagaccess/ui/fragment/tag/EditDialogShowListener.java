/*
 * Wires the edit dialog's OK button once the dialog is shown. It hands the confirm listener this
 * object, whose fields carry the fragment, the dialog binding, the original encoding label and the
 * target view.
 */
package com.drametix.tagaccess.ui.fragment.tag;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import com.drametix.tagaccess.databinding.DialogEditTagBinding;

/**
 * 編輯對話框 Show 事件監聽器 - 設定 OK 按鈕的點擊行為
 */
class EditDialogShowListener implements DialogInterface.OnShowListener {
    final TagReadWriteFragment fragment;
    final AlertDialog dialog;
    final DialogEditTagBinding binding;
    final String encodingLabel;
    final TextView targetView;

    EditDialogShowListener(TagReadWriteFragment fragment, AlertDialog dialog, DialogEditTagBinding binding, String encodingLabel, TextView targetView) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.binding = binding;
        this.encodingLabel = encodingLabel;
        this.targetView = targetView;
    }

    @Override
    public void onShow(final DialogInterface dialogInterface) {
        // Replacing the positive button's listener after show stops AlertDialog from dismissing on
        // each click, so the confirm listener decides when to dismiss.
        Button btnOK = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        btnOK.setOnClickListener(new EditDialogConfirmListener(this, dialogInterface));
    }
}
