/*
 * Callback receiving an int save id plus any number of untyped values.
 */
package com.drametix.tagaccess.ui.setting.editing;

public interface IMultiDataDlgConfirmCallback {
    void onDataConfirmed(int saveDataId, Object ...objData);
}
