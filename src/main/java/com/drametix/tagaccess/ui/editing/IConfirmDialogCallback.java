/*
 * Receives a confirm or cancel result tagged with the caller's request code.
 */
package com.drametix.tagaccess.ui.editing;

public interface IConfirmDialogCallback {

    void onConfirm(int requestCode);
    void onCancel(int requestCode);
}
