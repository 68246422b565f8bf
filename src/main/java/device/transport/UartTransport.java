/*
 * Describes a serial-port transport by its port name and baud rate, and marks its type as UART.
 */
package device.transport;

import app.bluetooth.state.ConnectionState;
import app.bluetooth.state.TransportType;
import app.reader.setting.ReaderModel;

/**
 * Keeps only the port and baud rate. connect always returns false, and reads and writes always
 * return 0.
 */
public class UartTransport extends BaseTransport {
	private String port ="";
	private int baudRate = 115200;

	/**
	 * Uses the base no-argument constructor, so name and address stay empty; the given rate
	 * replaces the 115200 default.
	 */
	public UartTransport(ReaderModel protocol, String port, int baudRate) {
		tag = UartTransport.class.getSimpleName();
		this.protocol = protocol;
		this.type = TransportType.UART;
		this.port = port;
		this.baudRate = baudRate;
	}

	@Override
	public boolean connect() {
		return false;
	}

	@Override
	public void disconnect() {

	}

	@Override
	public int read(byte[] buffer, int offset, int length) {
		return 0;
	}

	@Override
	public int writeRange(byte[] buffer, int offset, int length) {
		return 0;
	}

	/**
	 * Lets outside code drive the state and the listener, since connect never changes the state. A
	 * call with the current state gives no callback.
	 */
	public void updateState(ConnectionState state, Object data) {
		setState(state, data);
	}

	public int getBaudRate() {
		return baudRate;
	}

	public String getPort() {
		return this.port;
	}
}
