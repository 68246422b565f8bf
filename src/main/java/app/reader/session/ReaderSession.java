/*
 * Turns raw dispatcher events into typed callbacks on a ReaderEventListener. The constructor wraps
 * the transport in an EventDispatcher with this session as its listener, so dispatchEvent runs on
 * the dispatcher's thread. dispatchEvent decodes cmd with CommandType and routes by it: action
 * results go to processAction, event and UHF codes to processEvent, disconnect, battery and
 * temperature reports are handled inline, and notifications go to processNotification. Listener
 * callbacks are skipped when the listener is null.
 */
package app.reader.session;

import android.os.Bundle;

import app.bluetooth.state.ConnectionState;
import app.bluetooth.support.Logger;
import app.reader.error.ReaderException;
import app.reader.event.EventDispatcher;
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

public class ReaderSession extends ReaderProtocol implements EventListener {
	private ReaderEventListener listener;

	public ReaderSession(BaseTransport device, ReaderEventListener listener) {
		tag = ReaderSession.class.getSimpleName();

		this.listener = listener;
		this.reader = new EventDispatcher(device, this);
	}

	/* 
	 * Used from event handler (Session -> App)
	 */
	
	private void processAction(int action, Object param) {
		ReaderCommand command;
		ResultCode code = ResultCode.UnknownError;

		String msg = "";
		
		try {
			command = ReaderCommand.fromCode(action);

			// An Integer param is the result code itself. A Bundle supplies "errorCode" and
			// "errorMsg". Any other param leaves UnknownError and an empty message.
			if (param instanceof Integer)
				code = ResultCode.fromCode((int) param);
			else if (param instanceof Bundle) {
				Bundle b = (Bundle)param;
				code = ResultCode.fromCode(b.getInt("errorCode"));
				msg = b.getString("errorMsg");
			}

			if (listener != null)
				listener.onActionChanged(code, command, msg);
		} catch (Exception e) {
			// Any failure while decoding or inside the listener is logged here and skips the
			// success log below.
			Logger.error(tag, e, "ERROR. procAction([%d], [%s]) - Failed to process action response", action, param);
			return;
		}
		
		Logger.info(tag, "INFO. procAction([%d], [%s])", action, param);
	}
	
	private void processEvent(int event, Object param) {
		EventType type = EventType.fromCode(event);

		switch (type) {
		case KeyEvent:
			if (listener != null) {
				// A KeyEvent param must be a KeyEventItem, and no extra data is passed as the
				// third argument.
				KeyEventItem key = (KeyEventItem) param;

				listener.onKeyEvent(
						KeyType.fromCode(key.getKeyType()), 
						KeyState.fromCode(key.getKeyState()),
						null);
			}
			break;

			default:
				// Other event types reach the listener with their raw integer code and untouched
				// param.
				if (listener != null)
					listener.onEvent(event, param);
		}
		
		if (type == EventType.ReadTag)
			Logger.printf(tag, 7, "INFO. procEvent([%d], [%s])", event, param);
		else
			Logger.info(tag, "INFO. procEvent([%d], [%s])", event, param);
	}
	
	private void processNotification(int alert, Object param) {
		if (listener != null) {
			listener.onReaderNotificationState(ReaderAlertType.fromCode(alert), param);
			// The notification is logged only when a listener received it.
			Logger.info(tag, "INFO. procNotification([%d], [%s])", alert, param);
		}
	}

	/* 
	 * Implement: EventListener Interface, called by the event dispatcher
	 */
	
	@Override
	public void dispatchEvent(int cmd, int event, Object param) {
		CommandType command = CommandType.fromCode(cmd);

		switch (command) {
		case ActionCmd:
			processAction(event, param);
			break;

		case EventCmd:
		case UHF:
			processEvent(event, param);
			break;

		case Reader:
			EventType type = EventType.fromCode(event);

			switch (type) {
			case Disconnect:
				((UartTransport)getDevice()).updateState(ConnectionState.Disconnected, null);
				break;

			case BatteryState:
				// For BatteryState, param must be an Integer.
				int level = ((int) param);

				if (listener != null)
					listener.onBatteryState(level, null);

				// A level of 10 or below also raises LowBattery with the level as text. For
				// example, 8 gives onBatteryState(8) and then a notification carrying "8", while
				// 11 gives only onBatteryState.
				if (level <= 10)
					processNotification(ReaderAlertType.LowBattery.getCode(), String.valueOf(param));
				break;

			case Temperature:
				// For Temperature, param must be a boxed Double.
				double temperature = ((double) param);

				if (listener != null)
					listener.onTemperatureState(temperature, null);
				break;

			default:
				break;
			}
			break;

		case Notification:
			processNotification(event, param);
			break;

		case Unknown:
			// Only Unknown is logged; other unlisted command types are dropped silently.
			Logger.warn(tag, "EVENT. Unknown Event ([%s], [%d], [%s])", command, event, param);
			break;

		default:
			break;
		}
	}
	
	public int getModel(DeviceType type) throws ReaderException {
		int model = 0;

		// Only RFID_UHF maps to a chip code (RM100); every other type returns 0.
		switch (type) {
		case RFID_UHF:
			model = ReaderChip.RM100.getCode();
			break;

		default:
			break;
		}

		return model;
	}
}
