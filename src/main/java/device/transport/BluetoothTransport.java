/*
 * Connects to a remote device by address over an RFCOMM socket and moves bytes both ways. connect
 * builds a ConnectThread, which opens the socket off the caller's thread and hands it to
 * startReceiveThread. The ReceiveThread then reports Connected and pushes each chunk it reads into
 * the inherited queue, waking a waiting read, while writeRange sends through that thread's output
 * stream. A failed connect or a read error reports Disconnected, and the thread fields change
 * under this instance's lock.
 */
package device.transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import app.bluetooth.state.ConnectionState;
import app.bluetooth.state.TransportType;
import app.bluetooth.support.HexDump;
import app.bluetooth.support.Logger;
import app.reader.setting.ReaderModel;
import rfid.reader.service.ThreadUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothTransport extends BaseTransport {
	private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * The adapter also serves as a lock around device lookup and discovery calls.
	 */
	private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

	/**
	 * A ConnectThread compares itself with this field to learn whether it is still the current
	 * attempt or has been cancelled.
	 */
	private volatile ConnectThread connectThread=null;
	private volatile ReceiveThread receiveThread=null;
	private volatile ListenThread listenThread = null;

	public BluetoothTransport()	{
		super();
		tag = BluetoothTransport.class.getSimpleName();
		this.type = TransportType.Bluetooth;
	}

	public BluetoothTransport(ReaderModel protocol, String name, String address)	{
		super(protocol, name, address);
		tag = BluetoothTransport.class.getSimpleName();
		type = TransportType.Bluetooth;
		this.protocol = protocol;
		this.name = name;
		this.address = address;
	}

	@Override
	public boolean connect() {
		// Returns true once the attempt has started, not once the socket is open; the outcome
		// arrives later as Connected or Disconnected through the listener. An attempt still
		// Connecting is cancelled and replaced. If the ConnectThread constructor throws, for
		// example on a bad address, the state goes back to Disconnected and false is returned.
		synchronized (this) {
			if (state == ConnectionState.Connected) {
				Logger.log(tag, 9, "DUMP. connect() - Already bluetooth is connected");
				return true;
			}
			if (state == ConnectionState.Connecting)	{
				stopConnectThread();
			}
			stopReceiveThread();

			setState(ConnectionState.Connecting, null);

			try {
				connectThread = new ConnectThread();
				connectThread.start();
				// This loop ends because run cannot finish without taking this instance's lock,
				// which connect holds until it returns.
				while(true) {
					if (connectThread.isAlive()) break;
					ThreadUtil.pause(100);
				}
				Logger.log(tag, 7, "INFO. connect()");
				return true;
			} catch (Exception ex) {
				Logger.logException(tag, ex, "ERROR. connect() - Failed to create connect thread");
				setState(ConnectionState.Disconnected, null);
				connectThread = null;
				return false;
			}
		}
	}

	@Override
	public synchronized  void disconnect() {
		stopReceiveThread();
		stopConnectThread();
		stopListenThread();
		setState(ConnectionState.Disconnected, null);
		Logger.log(tag, 7, "INFO. disconnect()");
	}

	@Override
	public int read(byte[] buffer, int offset, int length) {
		synchronized (this.buffer)	{
			// A loop, not an if, so a wakeup that finds the queue still empty waits again. wait
			// releases the queue lock so the receive thread can enqueue.
			while (this.buffer.size()== 0)	{
				try {
					this.buffer.wait();
				}
				catch (InterruptedException ex)	{
					Logger.logException(tag, ex, "ERROR. read(%d) - Failed to read data , Interrupted ExceptIon", length);
					return -2;
				}
			}
			try {
				int dequeue = 0;
				if (this.buffer.size() > 0)
					dequeue = this.buffer.dequeue(buffer, offset + 0, length + 0);
				return dequeue;
			} catch (Exception ex)	{
				Logger.logException(tag, ex, "ERROR. read(%d) - Failed to read data , Exception", length);
				return -1;
			}
		}
	}

	@Override
	public int writeRange(byte[] buffer, int offset, int length) {
		int ret = 0;
		synchronized (this)	{
			if (receiveThread == null)
			{
				Logger.logErrorFormat(tag, "ERROR. write(%s) - Failed to invalid receive thread",
						HexDump.dumpRange(buffer, offset, length));
				return ret;
			}
			ret = receiveThread.writeBytes(buffer, offset, length);
		}
		return ret;
	}

	private class ListenThread extends Thread	{
	}

	private class ConnectThread extends Thread {
		private BluetoothSocket socket;

		/**
		 * Runs on the caller's thread inside connect, so a lookup or socket failure surfaces there
		 * and makes connect return false. A socket failure is logged by both handlers before it
		 * leaves.
		 */
		public ConnectThread() throws IOException {
			try {
				BluetoothDevice device = null;
				synchronized (adapter) {
					device = adapter.getRemoteDevice(address);
				}
				try {

					socket = device.createInsecureRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
				} catch (Exception ex) {
					Logger.logException(tag, ex, "ERROR. $ConnectThread.Constructor() - Failed to create bluetooth socket [%s]", address);
					throw ex;
				}
			} catch (Exception ex) {
				Logger.logException(tag, ex, "ERROR. $ConnectThread.Constructor() - Failed to get remote bluetooth device [%s]", address);
				throw ex;
			}
		}

		/**
		 * Clears the field before closing, so a second cancel does nothing. Closing during
		 * socket.connect makes that call throw. run then finds socket null and, once
		 * stopConnectThread has cleared connectThread, leaves the state alone.
		 */
		public void cancel() {
			try {
				BluetoothSocket s = socket;
				if (s != null) {
					socket = null;
					s.close();
				}
				Logger.log(tag, 7, "INFO. $ConnectThread.cancel()");
			} catch (Exception ex) {
				Logger.logException(tag, ex, "ERROR. $ConnectThread.cancel() - Failed to close bluetooth socket");
			}
		}

		@Override
		public void run() {
			Logger.log(tag, 7, "+++ INFO. $ConnectThread.run()");
			try {
				synchronized (adapter) {
					if (adapter.isDiscovering())
						adapter.cancelDiscovery();
				}
			} catch (Exception ex1) {
				Logger.logException(tag, ex1, "--- ERROR. $ConnectThread.run() - Failed to process bluetooth adaptor");
			}
			try {
				if (socket != null) {
					synchronized (socket) {
						socket.connect();
					}
				}
				// Cleared before the handover. Otherwise the stopConnectThread call in
				// startReceiveThread would cancel this thread and close the socket it is passing
				// on.
				synchronized (BluetoothTransport.this) {
					if (connectThread != this) return;
					connectThread = null;
				}

				startReceiveThread(socket);
				Logger.log(tag, 7, "--- INFO. $ConnectThread.run()");
			} catch (Exception ex) {
				try {
					if (socket != null) {
						synchronized (socket) {
							socket.close();
							socket = null;
						}
					}
				} catch (Exception ex2) {
					Logger.logException(tag, ex2, "--- ERROR. $ConnectThread.run() - Failed to close bluetooth socket [%s]", address);
				} finally {
					// On any failure the socket is closed. If this is still the current attempt,
					// the state returns to Disconnected, even when the close throws.
					synchronized (BluetoothTransport.this) {
						if (connectThread == this)
							setState(ConnectionState.Disconnected, null);
					}
				}
				Logger.logException(tag, ex, "--- ERROR. $ConnectThread.run() - Failed to connect bluetooth socket [%s]", address);
			}
		}
	}

	/**
	 * Owns the connected socket and its streams: run reads, writeBytes writes, and cancel or a
	 * read error closes all three.
	 */
	private class ReceiveThread extends Thread {
		private InputStream inputStream = null;
		private OutputStream outputStream = null;

		private BluetoothSocket socket = null;

		/**
		 * If the streams cannot be obtained, the socket is closed and the exception is rethrown.
		 * startReceiveThread then reports Disconnected.
		 */
		public ReceiveThread(BluetoothSocket socket) throws IOException {
			try {
				InputStream tmpIn = socket.getInputStream();
				OutputStream tmpOut = socket.getOutputStream();
				this.socket = socket;
				this.inputStream = tmpIn;
				this.outputStream = tmpOut;
			} catch (Exception ex) {
				try {
					socket.close();
					Logger.logException(tag, ex, "ERROR $ReceiveThread.Constructor() - Failed to get input/output stream");
					throw ex;
				} catch (Exception ex2) {
					Logger.logException(tag, ex2, "ERROR $ReceiveThread.Constructor() - Failed to close bluetooth socket");
					throw ex2;
				}
			}
		}

		/**
		 * Each close has its own try, so one failure still lets the others run. The join waits for
		 * run to exit. run treats any exception as the end, including one from a stream this
		 * method has already set to null.
		 */
		public void cancel() {
			try {
				if (this.socket != null) {
					synchronized (this.socket) {
						this.socket.close();
						this.socket = null;
					}
				}
			} catch (Exception ex) {
				Logger.logException(tag, ex, "ERROR. $ReceiveThread.cancel() - Failed to close bluetooth socket");
			}
			try {
				if (this.inputStream != null) {
					synchronized (this.inputStream) {
						inputStream.close();
						inputStream = null;
					}
				}
			} catch (Exception ex) {
				Logger.logException(tag, ex, "ERROR. $ReceiveThread.cancel() - Failed to close input stream");
			}
			try {
				if (this.outputStream != null) {
					synchronized (this.outputStream) {
						outputStream.close();
						outputStream = null;
					}
				}
			} catch (Exception ex) {
				Logger.logException(tag, ex, "ERROR. $ReceiveThread.cancel() - Failed to close output stream");
			}
			if (this.isAlive()) {
				try {
					this.join();
				} catch (InterruptedException ex) {
					Logger.logException(tag, ex, "ERROR. $ReceiveThread.cancel() - Failed to wait terminate receive thread");
				}
			}
			Logger.log(tag, 7, "INFO. $ReceiveThread.cancel()");
		}

		/**
		 * Returns length when the whole range is written, 0 for a null buffer, -1 once the output
		 * stream has been closed and cleared, and -2 on an IOException. For example, writing 5
		 * bytes from offset 2 returns 5.
		 */
		public int writeBytes(byte[] buffer, int offset, int length)
		{
			if (buffer==null)
			{
				Logger.logError(tag, "ERROR. write() - Data is null");
				return 0;
			}
			if (outputStream == null)
			{
				Logger.logErrorFormat(tag, "ERROR. write(%s, %d, %d) - Failed to initialize the bluetooth",
						HexDump.dumpRange(buffer, offset, length), offset, length );
				return -1;
			}
			try	{
				outputStream.write(buffer, offset, length);
				Logger.logFormat(BluetoothTransport.this.tag, 9, "SEND.[%s<%s>] [%4d] [%s]",
						getProtocol(), getAddress(), length, HexDump.dumpRange(buffer, offset, length));
				return length;
			} catch (IOException ex)	{
				Logger.logException(tag, ex, "ERROR. write(%s, %d, %d) - Failed to write data",
						HexDump.dumpRange(buffer, offset, length), offset, length);
				return -2;
			}
		}

		@Override
		public void run() {
			byte[] buffer = new byte[4*1024];
			Logger.log(tag, 7, "+++ INFO. $ReceiveThread.run()");
			// Reporting Connected here, after the streams exist, is how a connect caller learns
			// that the attempt worked.
			setState(ConnectionState.Connected, null);
			while (true) {
				try {
					int bytes = inputStream.read(buffer);
					Logger.logFormat(BluetoothTransport.this.tag, 9, "RECV. [%4d] [%s]",
							bytes, HexDump.dumpUpTo(buffer, bytes));
					int length = 0;
					try {
						// The notify must happen under the queue's lock to wake a reader waiting
						// in read. It wakes a single waiter.
						synchronized (BluetoothTransport.this.buffer) {
							length = BluetoothTransport.this.buffer.enqueueRange(buffer, 0, bytes);
							BluetoothTransport.this.buffer.notify();
						}

						// Called outside the queue lock, so a slow hook does not hold up read.
						onDataReceived(length);
					} catch (Exception ex) {
						Logger.logException(tag, ex, "ERROR. $ReceiveThread.run() - Failed to enqueue");
					}
				} catch (Exception ex) {
					try {
						if (this.socket != null) {
							synchronized (this.socket) {
								socket.close();
								socket = null;
							}
						}
					} catch (Exception ex2) {
						Logger.logException(tag, ex2, "ERROR. $ReceiveThread.run() - Failed to close bluetooth socket");
					}
					try {
						if (this.inputStream != null) {
							synchronized (inputStream) {
								this.inputStream.close();
								this.inputStream = null;
							}
						}
					} catch (Exception ex2) {
						Logger.logException(tag, ex2, "ERROR. $ReceiveThread.run() - Failed to close input stream");
					}
					try {
						if (this.outputStream != null) {
							synchronized (this.outputStream) {
								outputStream.close();
								outputStream = null;
							}
						}
					} catch (Exception ex2) {
						Logger.logException(tag, ex2, "ERROR. $ReceiveThread.run() - Failed to close output stream");
					}
					receiveThread = null;
					setState(ConnectionState.Disconnected, null);
					Logger.log(tag, 7, "--- INFO. $ReceiveThread.run()");
					break;
				}
			}
		}
	}

	/**
	 * A socket is accepted only while the state is Listen or Connecting. If disconnect ran in the
	 * meantime, the socket is closed and dropped. All other threads are stopped before the receive
	 * thread starts.
	 */
	private synchronized void startReceiveThread(BluetoothSocket socket) {
		if (state != ConnectionState.Listen && state != ConnectionState.Connecting) {
			try {
				socket.close();
				Logger.logErrorFormat(tag, "ERROR. startReceiveThread() - Failed to invalid connect state [%s]", state);
			} catch (Exception ex1)	{
				Logger.logException(tag, ex1, "ERROR. startReceiveThread() - Failed to close bluetooth socket");
			}
			return;
		}

		stopListenThread();
		stopConnectThread();
		stopReceiveThread();

		try {
			receiveThread = new ReceiveThread(socket);
			receiveThread.start();

			while (true) {
				if (receiveThread.isAlive()) break;
				ThreadUtil.pause(100);
			}
			Logger.log(tag, 7, "INFO. startReceiveThread()");
		} catch (Exception ex)	{
			Logger.logException(tag, ex, "ERROR. startReceiveThread() - Failed to start receive thread");
			setState(ConnectionState.Disconnected, null);
		}
	}
	/**
	 * Cancelling closes the attempt's socket. Clearing the field tells that attempt, at its own
	 * checks, that it was superseded, so it neither hands over a socket nor reports Disconnected.
	 */
	private synchronized void stopConnectThread() {
		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
			Logger.log(tag, 7, "INFO. stopConnectThread()");
		}
	}
	/**
	 * Because cancel joins the thread, this normally returns only after the receive thread has
	 * exited.
	 */
	private synchronized void stopReceiveThread() {
		if (receiveThread != null) {
			receiveThread.cancel();
			receiveThread = null;
			Logger.log(tag, 7, "INFO. stopReceiveThread()");
		}
	}
	private synchronized void stopListenThread() {
		if (listenThread != null) {
			// listenThread is never assigned, so this is not reached
			throw null;
		}
	}
}
