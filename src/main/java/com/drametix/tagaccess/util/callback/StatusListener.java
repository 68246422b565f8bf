/*
 * Listener told of status changes and of errors, each as an int.
 */
package com.drametix.tagaccess.util.callback;

public interface StatusListener {
    void onStatusChanged(int status);

    void onError(int number);
}
