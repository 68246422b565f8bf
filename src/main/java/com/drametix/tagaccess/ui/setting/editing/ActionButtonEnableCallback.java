/*
 * Callback that reports a list position's enabled flag changing to a new value.
 */
package com.drametix.tagaccess.ui.setting.editing;

public interface ActionButtonEnableCallback{
    void onButtonEnabledChanged(int position, boolean enabled);
}
