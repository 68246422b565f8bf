/*
 * Checks and stores the text from the tag edit dialog when OK is pressed. Empty input clears the
 * target field. Hex input must pass ServiceHelper.isHex. Text entered in the other encoding is
 * converted back to the target field's original encoding, and then the dialog closes.
 */
package com.drametix.tagaccess.ui.fragment.tag;

import android.content.DialogInterface;
import android.view.View;

import rfid.sdk.core.util.text.StringUtil;

import com.drametix.tagaccess.util.ServiceHelper;

/**
 * 編輯對話框 - OK 按鈕監聽器
 */
class EditDialogConfirmListener implements View.OnClickListener {
    final EditDialogShowListener listener;
    final DialogInterface dialog;

    EditDialogConfirmListener(EditDialogShowListener listener, DialogInterface dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String inputText = listener.binding.editData.getText().toString();
        // encodingLabel is the field's label from when the dialog opened, while textEncoding may
        // have been toggled since. Comparing the two decides whether the text needs converting.
        boolean isCurrentHex = listener.encodingLabel.equals(listener.fragment.hexLabel);
        boolean isNewHex = listener.binding.textEncoding.getText().toString().equals(listener.fragment.hexLabel);

        // 輸入為空：清空目標欄位
        if (StringUtil.isNullOrEmpty(inputText)) {
            listener.targetView.setText(inputText);
            dialog.dismiss();
            return;
        }

        // 新編碼為 Hex：驗證輸入是否為合法 Hex 字串
        if (isNewHex) {
            // Invalid hex returns without dismissing, so the dialog stays open for correction.
            if (!ServiceHelper.isHex(inputText))
                return;
            inputText = inputText.toUpperCase();
        }

        // 編碼有切換：轉回目標欄位原本的編碼
        if (isCurrentHex != isNewHex) {
            // The target field's own label is never changed here, so the stored text must be in
            // the encoding that label shows.
            if (isCurrentHex) {
                // ASCII → Hex
                inputText = ServiceHelper.asciiToHex(inputText).toUpperCase();
            } else {
                // Hex → ASCII
                inputText = ServiceHelper.hexToAscii(inputText);
            }
        }

        listener.targetView.setText(inputText);
        dialog.dismiss();
    }
}
