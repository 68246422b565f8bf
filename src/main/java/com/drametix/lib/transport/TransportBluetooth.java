/*
 * Carries a byte stream over a Bluetooth RFCOMM socket, either by dialling the remote address
 * (connect) or by accepting an incoming connection (listen), with each of these running on its own
 * worker thread. Once a socket is connected, startReceiveThread hands it to a ReceiveThread that
 * owns the socket and its streams. That thread pushes incoming bytes into the shared _byteQueue
 * from the base class and notifies readers waiting on the queue's monitor. Writes go straight to
 * that thread's output stream. State moves from Connecting or Listen to Connected (set by the
 * receive thread) and back to Disconnected when the receive loop ends.
 */
package com.drametix.lib.transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.drametix.lib.transport.types.ConnectState;
import com.drametix.lib.transport.types.ConnectType;
import com.drametix.lib.types.DeviceType;
import com.drametix.lib.util.SysUtil;
import com.drametix.lib.util.diagnotics.Dump;
import com.drametix.lib.util.diagnotics.UniLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class TransportBluetooth extends BaseTransport {
    /**
     * Service record UUID used both when dialling out and when registering the listening server
     * socket, so both ends must agree on it.
     */
    final private static UUID VCP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    final private static String NAME = "BluetoothDevice";
    /**
     * Size of the receive thread's read buffer; one read from the input stream enqueues at most
     * 4096 bytes.
     */
    final private static int MAX_BUF_SIZE = 4 * 1024;

    /**
     * Calls on the adapter are made while holding its monitor, so device lookup, discovery cancel
     * and server socket creation from this class's threads do not run at the same time.
     */
    private BluetoothAdapter _adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * The thread fields are written under the transport's lock but read and cleared from worker
     * threads, hence volatile; null means no thread of that kind is active.
     */
    private volatile ConnectThread _connectThread = null;
    private volatile ListenThread _listenThread = null;
    private volatile ReceiveThread _receiveThread = null;

    public TransportBluetooth() {
        super();
        TAG = TransportBluetooth.class.getSimpleName();
        _connType = ConnectType.Bluetooth;
    }

    /**
     * _address set here is what ConnectThread resolves into a remote device.
     */
    public TransportBluetooth(final DeviceType dev, final String dname, final String addr){
        super(dev,dname, addr);
        TAG = TransportBluetooth.class.getSimpleName();
        _connType = ConnectType.Bluetooth;
        _devType = dev;
        _devName = dname;
        _address = addr;
    }

    @Override
    public void destroy() {
        // Stops all three worker threads without setting a new connection state, unlike
        // disconnect.
        stopListenThread();
        stopConnectThread();
        stopReceiveThread();
    }

    @Override
    public boolean connect() {
        // Returns true at once when already connected; a pending attempt is cancelled and
        // restarted, and any existing receive thread is stopped first.
        synchronized (this) {
            if (_connState == ConnectState.Connected) {
                UniLog.i(TAG, 9, "DUMP. connect() - Already bluetooth is connected");
                return true;
            } else if (_connState == ConnectState.Connecting)
                stopConnectThread();

            stopReceiveThread();

            // Connecting is set before the thread starts because startReceiveThread only accepts a
            // socket in Listen or Connecting state.
            setState(ConnectState.Connecting, null);
            try {
                _connectThread = new ConnectThread();
                _connectThread.start();
                // Polls in 100 ms steps until the thread runs; true here means the attempt was
                // launched, not that the socket connected.
                while (!_connectThread.isAlive())
                    SysUtil.sleep(100);
                UniLog.i(TAG, 7, "INFO. connect()");
            } catch (Exception e) {
                // Reached when ConnectThread's constructor throws, for example when the address
                // cannot be resolved or the socket cannot be created.
                UniLog.e(TAG, e, "ERROR. connect() - Failed to create connect thread");
                setState(ConnectState.Disconnected, null);
                _connectThread = null;
                return false;
            }
            return true;
        }
    }

    @Override
    public synchronized void listen() {
        stopConnectThread();
        stopReceiveThread();
        if (_listenThread == null) {
            _listenThread = new ListenThread();
            _listenThread.start();
        }
        while (!_listenThread.isAlive())
            SysUtil.sleep(100);
        UniLog.i(TAG, 7, "INFO. listen()");
        setState(ConnectState.Listen, null);
    }

    @Override
    public synchronized void disconnect() {
        // The receive thread is stopped first; its cancel closes the socket and joins the thread,
        // whose own exit path also sets Disconnected.
        stopReceiveThread();
        stopConnectThread();
        stopListenThread();
        setState(ConnectState.Disconnected, null);
        UniLog.i(TAG, 7, "INFO. disconnect()");
    }

    @Override
    public int write(byte[] buf, int offset, int count ) {
        synchronized (this) {
            if (_receiveThread == null) {
                UniLog.e(TAG, "ERROR. write(%s) - Failed to invalid receive thread", Dump.dump(buf, offset, count));
                return 0;
            } else return _receiveThread.write(buf, offset, count);
        }
    }

    @Override
    public int write(byte[] buf, int offset, int count, int timeout ) {
        synchronized (this) {
            if (_receiveThread == null) {
                UniLog.e(TAG, "ERROR. write(%s) - Failed to invalid receive thread", Dump.dump(buf, offset, count));
                return 0;
            }

            return _receiveThread.write(buf, offset, count, timeout);
        }
    }


    @Override
    public int available() {
        // Counts bytes already queued by the receive thread; the socket itself is not queried.
        return _byteQueue.getSize();
    }

    @Override
    public int read(byte[] buf, int offset, int count, int timeout ) {
        final ByteQueue q = _byteQueue;
        int read_count = 0;

        final long tick = System.currentTimeMillis();
        int sz;
        while (read_count < count) {
            synchronized (q) {
                // The wait ends either on the receive thread's notify or when timeout ms expire,
                // so the size is checked again below; with a timeout of 0 the wait blocks until
                // notified.
                if (q.getSize() == 0) {
                    try {
                        q.wait(timeout);
                    } catch (InterruptedException e) {
                        UniLog.e(TAG, e,"ERROR. read(%d) - Failed to read data , Interrupted ExceptIon", count);
                        return -2;
                    }
                }
                try {
                    sz = 0;
                    if (q.getSize() > 0)
                        sz = q.dequeue(buf, offset + read_count, (count - read_count));
                    else { // queue size is 0 ( timeout exception )
                        // Elapsed time is measured from the start of the call, not from this wait.
                        if(System.currentTimeMillis()- tick >= timeout) {
                            UniLog.e(TAG, "ERROR. read(%d) - Failed to read data , timeout[%d]", count, timeout);
                            return read_count;
                        }
                    }
                } catch (Exception e) {
                    UniLog.e(TAG, e, "ERROR. read(%d) - Failed to read data", count);
                    return -1;
                }
            }
            // sz stays 0 on an empty pass that has not reached the deadline, so the loop waits
            // again.
            read_count += sz;
        }
        return read_count;
    }

    @Override
    public int read(byte[] buf, int offset, int count ){
        final ByteQueue q = _byteQueue;
        synchronized (q) {
            // The wait is re-entered while the queue is still empty, so a wakeup without data does
            // not return 0.
            while (q.getSize() == 0) {
                try {
                    q.wait();
                } catch (InterruptedException e) {
                    UniLog.e(TAG, e,"ERROR. read(%d) - Failed to read data , Interrupted ExceptIon", count);
                    return -2;
                }
            }
            try {
                int sz = 0;
                if (q.getSize() > 0)
                    sz = q.dequeue(buf, offset + 0, (count + 0));
                return sz;
            } catch (Exception e) {
                UniLog.e(TAG, e, "ERROR. read(%d) - Failed to read data , Exception", count);
                return -1;
            }
        }
    }

    /**
     * Owns one outgoing RFCOMM socket for _address; the constructor resolves the device and
     * creates the socket so those failures surface in connect() rather than on the thread.
     */
    public class ConnectThread extends Thread {
        private BluetoothSocket mSock;

        public ConnectThread() throws Exception {
            try {
                BluetoothDevice dev;
                synchronized (_adapter) {
                    dev = _adapter.getRemoteDevice(_address);
                }
                try {
                    // The insecure variant does not require an authenticated link key for the
                    // connection.
                    mSock = dev.createInsecureRfcommSocketToServiceRecord(VCP_UUID);
                } catch (Exception e) {
                    UniLog.e(TAG, e,"ERROR. $ConnectThread.Constructor() - Failed to create bluetooth socket [%s]", _address);
                    throw e;
                }
            } catch (Exception e) {
                UniLog.e(TAG, e,"ERROR. $ConnectThread.Constructor() - Failed to get remote bluetooth device [%s]", _address);
                throw e;
            }
        }

        @Override
        public void run() {
            UniLog.i(TAG, 7, "+++ INFO. $ConnectThread.run()");
            try {
                // Discovery is cancelled first because an ongoing inquiry slows connection
                // attempts; a failure here is only logged and the connect still goes ahead.
                synchronized (_adapter) {
                    if (_adapter.isDiscovering())
                        _adapter.cancelDiscovery();
                }
            } catch (Exception e) {
                UniLog.e(TAG, e, "--- ERROR. $ConnectThread.run() - Failed to process bluetooth adaptor");
            }

            try {
                if (mSock != null)
                    synchronized (mSock) {
                        // Blocks until the remote side accepts or the attempt fails; cancel()
                        // closing the socket from another thread makes this throw.
                        mSock.connect();
                    }

                // The reference is cleared before the hand-off, so the stopConnectThread call
                // inside startReceiveThread does not cancel this thread and close the socket it
                // just connected.
                synchronized (TransportBluetooth.this) {
                    _connectThread = null;
                }
                // Hands over the socket; startReceiveThread closes it instead if the state is no
                // longer Connecting or Listen.
                startReceiveThread(mSock);
                UniLog.i(TAG, 7, "--- INFO. $ConnectThread.run()");
            } catch (Exception e) {
                // Any failure, including one caused by cancel closing the socket, closes the
                // socket and ends with Disconnected.
                try {
                    if (mSock != null) {
                        synchronized (mSock) {
                            mSock.close();
                            mSock = null;
                        }
                    }
                } catch (Exception e1) {
                    UniLog.e(TAG, e1, "--- ERROR. $ConnectThread.run() - Failed to close bluetooth socket [%s]", _address);
                } finally {
                    setState(ConnectState.Disconnected, null);
                }
                UniLog.e(TAG, e, "--- ERROR. $ConnectThread.run() - Failed to connect bluetooth socket [%s]", _address);
            }
        }

        /**
         * Closing the socket aborts a blocking connect() in run; this does not wait for the thread
         * to finish.
         */
        public void cancel() {
            try {
                if (mSock != null) {
                    synchronized (mSock) {
                        mSock.close();
                        mSock = null;
                    }
                }
                UniLog.i(TAG, 7, "INFO. $ConnectThread.cancel()");
            } catch (Exception e) {
                UniLog.e(TAG, e, "ERROR. $ConnectThread.cancel() - Failed to close bluetooth socket");
            }
        }
    }

    /**
     * Each stop method runs under the transport lock and clears the reference after cancelling, so
     * a second call does nothing.
     */
    private synchronized void stopListenThread() {
        if (_listenThread != null) {
            _listenThread.cancel();
            _listenThread = null;
            UniLog.i(TAG, 7, "INFO. stopListenThread()");
        }
    }

    private synchronized void stopConnectThread() {
        if (_connectThread != null) {
            _connectThread.cancel();
            _connectThread = null;
            UniLog.i(TAG, 7, "INFO. stopConnectThread()");
        }
    }

    /**
     * Called from ConnectThread after connect and from ListenThread after accept. A socket
     * arriving in any state other than Listen or Connecting is closed, for example one that
     * completes after disconnect() has already set Disconnected.
     */
    private synchronized void startReceiveThread(final BluetoothSocket sock) {
        if (ConnectState.Listen != _connState
                && ConnectState.Connecting != _connState) {
            try {
                sock.close();
                UniLog.e(TAG, "ERROR. startReceiveThread() - Failed to invalid connect state [%s]", _connState);
            } catch (Exception e) {
                UniLog.e(TAG, e, "ERROR. startReceiveThread() - Failed to close bluetooth socket");
            }
        } else {
            // Stopping the listener closes its server socket, which makes its next accept fail and
            // ends the listen loop; a socket already returned by accept is not closed by this.
            stopListenThread();
            stopConnectThread();
            stopReceiveThread();

            try {
                _receiveThread = new ReceiveThread(sock);
                _receiveThread.start();

                // Polls until the thread runs; the thread itself sets Connected.
                while (!_receiveThread.isAlive())
                    SysUtil.sleep(100);
                UniLog.i(TAG, 7, "INFO. startReceiveThread()");
            } catch (Exception e) {
                UniLog.e(TAG, e, "ERROR. startReceiveThread() - Failed to start receive thread");
                // ReceiveThread's constructor tries to close the socket when it cannot get the
                // streams, so only the state needs resetting here.
                setState(ConnectState.Disconnected, null);
            }
        }
    }

    private synchronized void stopReceiveThread() {
        if (_receiveThread != null) {
            _receiveThread.cancel();
            _receiveThread = null;
            UniLog.i(TAG, 7, "INFO. stopReceiveThread()");
        }
    }

    /**
     * The server socket is created in the constructor; if that fails mListenSock stays null, so
     * the first accept in run throws and the thread ends at once.
     */
    public class ListenThread extends Thread {
        private BluetoothServerSocket mListenSock = null;

        public ListenThread() {
            BluetoothServerSocket listenSocket = null;
            try {
                synchronized (_adapter) {
                    listenSocket = _adapter.listenUsingRfcommWithServiceRecord(NAME, VCP_UUID);
                }
            } catch (Exception e) {
                UniLog.e(TAG, "ERROR. $ListenThread.Constructor() - Failed to get listen bluetooth server socket");
            }
            mListenSock = listenSocket;
        }

        @Override
        public void run() {
            UniLog.i(TAG, 7, "+++ INFO. $ListenThread.run()");
            // Keeps accepting while not Connected; after a hand-off the server socket is closed
            // through stopListenThread, so the next accept throws and the loop breaks.
            while (_connState != ConnectState.Connected) {
                try {
                    startReceiveThread(mListenSock.accept());
                } catch (Exception e) {
                    // Any accept failure, including one caused by cancel, closes the server socket
                    // if still open and ends the thread.
                    if (mListenSock != null) {
                        try {
                            mListenSock.close();
                            mListenSock = null;
                        } catch (IOException ignore) {
                            UniLog.e(TAG, e, "ERROR. $ListenThread.cancel() - Failed to close listen bluetooth server socket");
                        }
                    }
                    UniLog.e(TAG, e, "ERROR. $ListenThread.run() - Failed to accept client socket");
                    break;
                }
            }
            UniLog.i(TAG, 7, "--- INFO. $ListenThread.run()");
        }

        /**
         * Closing the server socket unblocks a pending accept in run.
         */
        public void cancel() {
            try {
                if (mListenSock != null) {
                    mListenSock.close();
                    mListenSock = null;
                }
                UniLog.i(TAG, 7, "INFO. $ListenThread.cancel()");
            } catch (Exception e) {
                UniLog.e(TAG, e, "ERROR. $ListenThread.cancel() - Failed to close listen bluetooth server socket");
            }
        }
    }

    /**
     * Owns the connected socket and its two streams: run moves incoming bytes into _byteQueue,
     * while write sends on the output stream from the caller's thread.
     */
    public class ReceiveThread extends Thread {
        private BluetoothSocket mSock = null;
        private InputStream mInput = null;
        private OutputStream mOutput = null;

        public ReceiveThread(final BluetoothSocket sock) throws Exception {
            InputStream input = null;
            OutputStream output = null;
            try {
                input = sock.getInputStream();
                output = sock.getOutputStream();
            } catch (Exception e) {
                try {
                    sock.close();
                    UniLog.e(TAG, e,"ERROR $ReceiveThread.Constructor() - Failed to get input/output stream");
                    throw e;
                } catch (Exception _e) {
                    UniLog.e(TAG, _e, "ERROR $ReceiveThread.Constructor() - Failed to close bluetooth socket");
                    throw _e;
                }
            }
            // The fields are set only after both streams were obtained.
            mSock = sock;
            mInput = input;
            mOutput = output;
        }

        @Override
        public void run() {
            final byte [] buf = new byte[MAX_BUF_SIZE];
            UniLog.i(TAG, 7, "+++ INFO. $ReceiveThread.run()");
            // Connected is set from this thread once it runs, which is also the condition that
            // stops ListenThread's loop.
            setState(ConnectState.Connected, null);

            int count;
            while (true) {
                try {
                    // Blocks until data arrives; an exception, such as the one raised when cancel
                    // or the remote end closes the socket, ends the loop.
                    count = mInput.read(buf);
                    if (UniLog.isLogging(9))
                        UniLog.i(TAG, 9, "RECV. [%4d] [%s]", count, Dump.dump(buf, count));
                } catch (Exception e) {
                    break;
                }

                try {
                    int sz;
                    // Enqueue and notify happen under the queue's monitor, the same one both read
                    // methods wait on, so one waiting reader wakes after each chunk.
                    synchronized (_byteQueue) {
                        sz = _byteQueue.enqueue(buf, 0, count);
                        _byteQueue.notify();
                    }
                    checkBufferSize(sz);
                } catch (Exception e) {
                    UniLog.e(TAG, e, "ERROR. $ReceiveThread.run() - Failed to enqueue");
                }
            }
            // Cleanup after the loop mirrors cancel(); fields already set to null by cancel are
            // skipped.
            try {
                if (mSock != null) {
                    synchronized (mSock) {
                        mSock.close();
                        mSock = null;
                    }
                }
            } catch (Exception e) {
                UniLog.e(TAG, e, "ERROR. $ReceiveThread.run() - Failed to close bluetooth socket");
            }
            try {
                if (mInput != null) {
                    synchronized (mInput) {
                        mInput.close();
                        mInput = null;
                    }
                }
            } catch (Exception e) {
                UniLog.e(TAG, e, "ERROR. $ReceiveThread.run() - Failed to close input stream");
            }
            try {
                if (mOutput != null) {
                    synchronized (mOutput) {
                        mOutput.close();
                        mOutput = null;
                    }
                }
            } catch (Exception e) {
                UniLog.e(TAG, e, "ERROR. $ReceiveThread.run() - Failed to close output stream");
            } finally {
                // In a finally block, so once the loop ends the transport reports Disconnected
                // even if closing the output stream fails.
                _receiveThread = null;
                setState(ConnectState.Disconnected, null);
            }
            UniLog.i(TAG, 7, "--- INFO. $ReceiveThread.run()");
        }

        /**
         * Closes the socket and streams from the calling thread, which makes the blocking read in
         * run throw, then joins until run has finished its cleanup.
         */
        public void cancel() {
            try {
                if (mSock != null) {
                    synchronized (mSock) {
                        mSock.close();
                        mSock = null;
                    }
                }
            } catch (Exception e) {
                UniLog.e(TAG, e, "ERROR. $ReceiveThread.cancel() - Failed to close bluetooth socket");
            }
            try {
                if (mInput != null) {
                    synchronized (mInput) {
                        mInput.close();
                        mInput = null;
                    }
                }
            } catch (Exception e) {
                UniLog.e(TAG, e, "ERROR. $ReceiveThread.cancel() - Failed to close input stream");
            }
            try {
                if (mOutput != null) {
                    synchronized (mOutput) {
                        mOutput.close();
                        mOutput = null;
                    }
                }
            } catch (Exception e) {
                UniLog.e(TAG, e, "ERROR. $ReceiveThread.cancel() - Failed to close output stream");
            }

            if (isAlive()) {
                try {
                    join();
                } catch (InterruptedException e) {
                    UniLog.e(TAG, e, "ERROR. $ReceiveThread.cancel() - Failed to wait terminate receive thread");
                }
            }
            UniLog.i(TAG, 7, "INFO. $ReceiveThread.cancel()");
        }

        /**
         * Returns count on success, 0 for a null buffer, -1 once the output stream has been
         * closed, and -2 when the stream write throws.
         */
        public int write(byte[] buf, int offset, int count) {
            if (buf == null) {
                UniLog.e(TAG, "ERROR. write() - Data is null");
                return 0;
            }
            if (mOutput == null) {
                UniLog.e(TAG, "ERROR. write(%s, %d, %d) - Failed to initialize the bluetooth", Dump.dump(buf, offset, count), offset, count);
                return -1;
            }

            try {
                mOutput.write(buf, offset, count);

                if (UniLog.isLogging(9))
                    UniLog.i(TAG, 9, "SEND.[%s<%s>] [%4d] [%s]",getDeviceType(),getAddress(), count, Dump.dump(buf, offset, count));
                return count;
            } catch (IOException e) {
                UniLog.e(TAG, e, "ERROR. write(%s, %d, %d) - Failed to write data", Dump.dump(buf, offset, count), offset, count);
            }
            return -2;
        }

        /**
         * The timeout appears only in log messages; the write blocks exactly like the
         * three-argument form.
         */
        public int write(byte[] buf, int offset, int count, int timeout) {
            if (buf == null) {
                UniLog.e(TAG, "ERROR. write() - Data is null");
                return 0;
            }
            if (mOutput == null) {
                UniLog.e(TAG, "ERROR. write(%s, %d, %d, %d) - Failed to initialize the bluetooth", Dump.dump(buf, offset, count), offset, count, timeout);
                return -1;
            }

            try {
                mOutput.write(buf, offset, count);

                if (UniLog.isLogging(9))
                    UniLog.i(TAG, 9, "SEND.[%s<%s>] [%4d] [%s]",getDeviceType(),getAddress(), count, Dump.dump(buf, offset, count));
                return count;
            } catch (IOException e) {
                UniLog.e(TAG, e, "ERROR. write(%s, %d, %d, %d) - Failed to write data", Dump.dump(buf, offset, count), offset, count, timeout);
            }
            return -2;
        }
    }
}
