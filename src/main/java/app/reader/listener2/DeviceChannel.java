/*
 * Contract for a reader channel: event dispatch plus byte read and write.
 */
package app.reader.listener2;

public interface DeviceChannel {
    void dispatchEvent(int type, int code, Object params);

    int read(byte buffer[], int length);

    int write(byte buffer[], int length);
}
