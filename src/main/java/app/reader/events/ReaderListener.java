/*
 * Callback contract for reader events delivered by ReaderEventDispatcher on the main thread. Each
 * method mirrors one notify method and receives its arguments unchanged, payload included, which
 * may be null.
 */
package app.reader.events;

import app.bluetooth.state.ConnectionState;
import app.reader.base.AbstractReader;
import app.reader.setting.ResultCode;
import app.reader.setting.TagOperation;
import app.reader.types.KeyState;
import app.reader.types.KeyType;
import app.reader.types.ReaderAlertType;

public interface ReaderListener {
    void onReaderAction(AbstractReader reader, ResultCode status, TagOperation actionState, Object payload);

    void onBatteryState(AbstractReader reader, int batteryLevel, Object payload);

    void onKeyChanged(AbstractReader reader, KeyType key, KeyState keyState, Object payload);

    /**
     * Unlike the other callbacks, this one receives no reader.
     */
    void onNotificationState(ReaderAlertType type, Object payload);

    void onReaderStateChange(AbstractReader reader, ConnectionState deviceState, Object payload);

    void onTemperatureState(AbstractReader reader, double temperature, Object payload);
}
