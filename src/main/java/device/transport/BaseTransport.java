/*
 * Holds what every reader connection shares: state, transport type, reader model, name, address, a
 * state listener and a byte queue. Subclasses supply connect, disconnect, read and writeRange, and
 * readAll and write forward to them. Every state change goes through setState, which tells the
 * listener on a new thread, so the caller never waits on the callback.
 */
package device.transport;

import app.bluetooth.state.ConnectionState;
import app.bluetooth.state.TransportType;
import app.buffer.ByteQueue;
import app.connection.listener.ConnectionStateListener;
import app.reader.setting.ReaderModel;

import java.util.Locale;

public abstract class BaseTransport {
	/**
	 * Subclasses overwrite this with their own class name for log messages.
	 */
	protected String tag = BaseTransport.class.getSimpleName();
	protected volatile ConnectionState state = ConnectionState.Disconnected;
	protected volatile TransportType type = TransportType.Unknown;
	protected volatile ReaderModel protocol = ReaderModel.Unknown;
	protected volatile String name = "";
	protected volatile String info = "";
	protected volatile String address = "";
	private ConnectionStateListener listener;

	private int bytesIn, bytesOut;
	protected ByteQueue buffer;

	public BaseTransport() {
		name = "";
		info = "";
		address = "";
		listener = null;
		bytesIn = 0;
		bytesOut = 0;
		buffer = new ByteQueue();
	}

	/**
	 * type and state keep their defaults, Unknown and Disconnected, until a subclass sets type.
	 */
	public BaseTransport(ReaderModel protocol, String name, String address) {

		this.protocol = protocol;
		this.name = name;
		this.info = "";
		this.address = address;
		listener = null;
		bytesIn = 0;
		bytesOut = 0;
		buffer = new ByteQueue();
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return this.name;
	}
	public String getAddress() {
		return this.address;
	}
	public ReaderModel getProtocol() {
		return this.protocol;
	}

	public ConnectionState getConnectionState() {
		return this.state;
	}
	protected void setState(ConnectionState state, final Object data) {
		// A repeated state is ignored, so Connecting followed by Connecting gives one callback,
		// not two.
		if (this.state == state) return;
		this.state = state;
		if (listener != null)	{
			new Thread(new Runnable() {
				@Override
				public void run() {
					listener.onStateChanged(state, data);
				}
			}).start();
		}
	}

	public void setListener(ConnectionStateListener  listener) {
		this.listener = listener;
	}

	public abstract int read(byte[] buffer, int offset, int length);

	public int readAll(byte[] buffer)	{
		return read(buffer, 0, buffer.length);
	}

	public int write(byte[] buffer, int length){
		return writeRange(buffer, 0, length);
	}
	public abstract int writeRange(byte[] buffer, int offset, int length);

	public abstract boolean connect();

	public abstract void disconnect();

	/**
	 * A hook with no default action. The Bluetooth receive thread calls it with the count of bytes
	 * it has just queued.
	 */
	public void onDataReceived(int size) {

	}

	@Override
	public String toString()	{
		String info = String.format(Locale.US, "[%s], [%s], [%s], %s, %s, %s",
				name, this.info, address, protocol, type, state);
		return info;
	}

}
