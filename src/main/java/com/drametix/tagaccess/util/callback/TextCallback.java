/*
 * Callback receiving text with a sub-type, plus int status changes.
 */
package com.drametix.tagaccess.util.callback;

public interface TextCallback {
    void onText(int subType, String value);
    void onStatusChanged(int number);
}
