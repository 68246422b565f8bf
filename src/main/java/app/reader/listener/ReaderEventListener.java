package app.reader.listener;

import app.reader.types.KeyState;
import app.reader.types.KeyType;
import app.reader.types.ReaderAlertType;
import app.reader.setting.ReaderCommand;
import app.reader.setting.ResultCode;

/** Receives events reported by the reader device.
 */
public interface ReaderEventListener {
    /** Called when a reader notification is received. */
    void onReaderNotificationState(ReaderAlertType type, Object payload);
    /** Called when a temperature update is received from the device. */
    void onTemperatureState(double temperature, Object payload);
    /** Called when a battery level update is received from the reader. */
    void onBatteryState(int level, Object payload);
    /** Called when an integer-coded event is reported. */
    void onEvent(int eventType, Object payload);
    /** Called when a key has been pressed or released. */
    void onKeyEvent(KeyType key, KeyState state, Object payload);
    /** Called when the reader reports an action with a result code. */
    void onActionChanged(ResultCode result, ReaderCommand command, Object payload);
}
