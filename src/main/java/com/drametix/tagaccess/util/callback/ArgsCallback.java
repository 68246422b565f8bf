/*
 * Callback taking a result code and any number of untyped arguments.
 */
package com.drametix.tagaccess.util.callback;

public interface ArgsCallback {
    void onCall(int code, Object... args);
}
