/*
 * Receives a confirmation for a request code, either plain or with a new string value.
 */
package com.drametix.tagaccess.ui.editing;

public interface ISingleDataDlgConfirmCallback {

    void onConfirm(int requestCode);
    void onConfirmValue(int requestCode, String newValue);
}
