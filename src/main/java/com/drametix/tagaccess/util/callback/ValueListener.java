/*
 * Listener receiving a single int value on each call.
 */
package com.drametix.tagaccess.util.callback;

public interface ValueListener {
    void onValue(int value);
}
