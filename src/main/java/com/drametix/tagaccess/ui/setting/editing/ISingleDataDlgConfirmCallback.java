/*
 * Callback receiving an int save id with one string, plus a confirm notice.
 */
package com.drametix.tagaccess.ui.setting.editing;

public interface ISingleDataDlgConfirmCallback {
    void onDataConfirmed(int saveDataId, String strData);
    void onConfirm(int resId);
}
