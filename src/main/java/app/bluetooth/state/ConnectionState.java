/*
 * Four connection states, each pairing a numeric code from 0 to 3 with a display label; unlike the
 * other enums here, it offers no lookup from a code back to a state.
 */
package app.bluetooth.state;

public enum ConnectionState {
    Disconnected(0, "Disconnected"),
    Listen(1, "Listen"),
    Connecting(2, "Connecting"),
    Connected(3, "Connected");

    private final int code;
    private final String label;

    ConnectionState(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return this.code;
    }

    @Override
    public String toString() {
        return label;
    }
}
