/*
 * Callback invoked with a new connection state plus an untyped extra object.
 */
package app.connection.listener;

import app.bluetooth.state.ConnectionState;

public interface ConnectionStateListener {
    void onStateChanged(ConnectionState state, Object obj);
}
