/*
 * Callback for a confirm dialog's two outcomes, each given an int id.
 */
package com.drametix.tagaccess.ui.setting.editing;

public interface IConfirmDialogCallback {
    void onConfirm(int resId);

    void onCancel(int resId);
}
