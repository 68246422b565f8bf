/*
 * Lets an implementer enable or disable the action button at a list position.
 */
package com.drametix.tagaccess.ui.editing;

public interface ActionButtonEnableCallback {
    void setActionButtonEnabled(int position, boolean enabled);
}
