/*
 * Turns raw type, code and params events into typed callbacks. The constructor passes itself as
 * the EventListener of a new ThreadedReaderChannel, and that channel's event thread calls
 * dispatchEvent for each queued event. dispatchEvent decodes type as a CommandType and routes
 * action results, events and notifications to their handlers, which map codes to enums for the
 * ReaderEventListener. Reader codes carry battery, temperature and disconnect changes. A null
 * callback is skipped, but the casts assume each kind's payload type.
 */
package app.reader.dispatch;

import android.os.Bundle;

import app.bluetooth.state.ConnectionState;
import app.bluetooth.support.Logger;
import app.reader.channel.ThreadedReaderChannel;
import app.reader.error.ReaderException;
import app.reader.listener.ReaderEventListener;
import app.reader.listener2.EventListener;
import app.reader.model.CommandType;
import app.reader.model.DeviceType;
import app.reader.model.EventType;
import app.reader.protocol.ReaderProtocol;
import app.reader.setting.ReaderChip;
import app.reader.setting.ReaderCommand;
import app.reader.setting.ResultCode;
import app.reader.types.KeyState;
import app.reader.types.KeyType;
import app.reader.types.ReaderAlertType;
import device.transport.BaseTransport;
import device.transport.UartTransport;

import com.drametix.lib.reader.params.KeyEventItem;

public class ReaderEventDispatcher extends ReaderProtocol implements EventListener {
    private ReaderEventListener callback;

    public ReaderEventDispatcher(BaseTransport device, ReaderEventListener callback) {
        tag = ReaderEventDispatcher.class.getSimpleName();
        this.callback = callback;
        // Events reach this object only after the channel's start has created its event thread.
        reader = new ThreadedReaderChannel(device, this);
    }

    private void handleActionResponse(int commandType, Object params) {
        try {
            String message = "";
            ReaderCommand command = ReaderCommand.fromCode(commandType);
            // Stays UnknownError, with an empty message, when params is neither an Integer nor a
            // Bundle.
            ResultCode resultCode = ResultCode.UnknownError;

            if (params instanceof Integer) {
                resultCode = ResultCode.fromCode((int) params);

            } else if (params instanceof Bundle) {
                Bundle bundle = (Bundle) params;

                // Uses the same errorCode/errorMsg keys that PogoController's results carry; a
                // Bundle without errorCode reads as 0.
                resultCode = ResultCode.fromCode(bundle.getInt("errorCode"));

                message = bundle.getString("errorMsg");
            }

            if (callback != null) {
                callback.onActionChanged(resultCode, command, message);
            }
        } catch (Exception err) {
            // Any exception thrown in the block ends here, and the success log below is skipped.
            Logger.error(tag, err, "ERROR. procAction([%d], [%s]) - Failed to process action response", commandType, params);
            return;
        }

        Logger.info(tag, "INFO. procAction([%d], [%s])", commandType, params);
    }

    private void handleEventResponse(int eventType, Object data) {
        EventType type = EventType.fromCode(eventType);

        // KeyEvent data must be a KeyEventItem. ReadTag and every other type reach onEvent with
        // the raw integer code and data.
        switch (type) {
            case KeyEvent:
                if (callback != null) {
                    KeyEventItem keyEventItem = (KeyEventItem) data;
                    KeyType keyType = KeyType.fromCode(keyEventItem.getKeyType());
                    KeyState keyState = KeyState.fromCode(keyEventItem.getKeyState());
                    // The KeyEventItem itself is not passed on; the callback receives null as its
                    // data.
                    callback.onKeyEvent(keyType, keyState, null);
                }
                break;

            case ReadTag:
            default:
                if (callback != null) {
                    callback.onEvent(eventType, data);
                }
                break;
        }

        // ReadTag events log through infoAt at level 7, and all other types through info.
        if (type == EventType.ReadTag) {
            Logger.infoAt(tag, 7, "INFO. procEvent([%d], [%s])", eventType, data);
        } else {
            Logger.info(tag, "INFO. procEvent([%d], [%s])", eventType, data);
        }
    }

    private void handleNotification(int notificationType, Object params) {
        // When no callback is set, both the callback and the log are skipped.
        if (callback != null) {
            ReaderAlertType readerAlertType = ReaderAlertType.fromCode(notificationType);

            callback.onReaderNotificationState(readerAlertType, params);

            Logger.info(tag, "INFO. procNotification([%d], [%s])", notificationType, params);
        }
    }

    @Override
    public void dispatchEvent(int type, int code, Object params) {
        // type picks the handler, and code is passed to that handler as its own kind or command.
        CommandType commandType = CommandType.fromCode(type);

        switch (commandType) {
        case ActionCmd:
            handleActionResponse(code, params);
            break;

        case EventCmd:
        case UHF:
            handleEventResponse(code, params);
            break;

        case Notification:
            handleNotification(code, params);
            break;

        case Reader:
            EventType readerEventType = EventType.fromCode(code);
            // Reader codes other than these three cases fall through without any action.
            switch (readerEventType) {
            case BatteryState :
                // params must be a boxed Integer here, and the callback may be null. A
                // level of 10 or less also raises LowBattery; for example, level 8 gives
                // onBatteryState(8) and then a notification carrying "8".
                int level = (int) params;
                if (callback != null) {
                    callback.onBatteryState(level, null);
                }

                // Low battery level also raises a notification
                if (level <= 10) {
                    handleNotification(ReaderAlertType.LowBattery.getCode(), String.valueOf(params));
                }
                break;

            case Temperature :
                // params must be a boxed Double here; an Integer payload fails the cast.
                double temperature = (double) params;
                if (callback != null) {
                    callback.onTemperatureState(temperature, null);
                }
                break;

            case Disconnect :
                // Requires the channel's transport to be a UartTransport and marks it
                // disconnected; no callback is called in this case.
                UartTransport transport = ((UartTransport) getDevice());
                transport.updateState(ConnectionState.Disconnected, null);
                break;
            }
            break;

        case Unknown:
            Logger.warn(tag, "EVENT. Unknown Event ([%s], [%d], [%s])", commandType, code, params);
            break;
        }
    }

    /**
     * Only RFID_UHF maps to a chip code; every other DeviceType returns 0.
     */
    public int getModelCode(DeviceType type) throws ReaderException {
        int code = 0;
        switch (type) {
        case RFID_UHF:
            code = ReaderChip.RM100.getCode();
            break;
        }
        return code;
    }
}
