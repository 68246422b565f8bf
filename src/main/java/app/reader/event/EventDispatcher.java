/*
 * Delivers reader events to a listener on a dedicated background thread named "EventThread".
 * dispatchEvent wraps each (cmd, event, param) in a message for LooperThread's handler, and
 * handleMessage unpacks it and calls the listener on that thread. start creates and starts the
 * thread, and stop quits its looper and joins it, so events are delivered only between these two
 * calls. read and write move no data and return 0.
 */
package app.reader.event;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.bluetooth.support.Logger;
import app.reader.core.AbstractReader;
import app.reader.listener2.EventListener;
import device.transport.BaseTransport;

public class EventDispatcher extends AbstractReader {
	private EventListener listener;
	private LooperThread thread;
	/**
	 * Guards creating and clearing the thread reference in start and stop.
	 */
	private final Object lock = new Object(); 

	public EventDispatcher(BaseTransport device, EventListener listener) {
		super(device);

		this.tag = EventDispatcher.class.getSimpleName();
		this.listener = listener;
		this.thread = null;
	}

	@Override
	public void dispatchEvent(int cmd, int event, Object param) {
		// Events are handed to the looper thread, so callbacks run on "EventThread" in arrival
		// order. Before start or after stop, events are dropped.
		if (listener != null && thread != null)
			thread.post(cmd, event, param);
	}

	@Override
	public boolean start() {
		String msg;

		// A repeated start keeps the running thread and still returns true.
		if (thread != null)
			msg = "INFO, start() - Already Thread starting.";
		else {
			synchronized (lock) {
				thread = new LooperThread();
				thread.start();}

			msg = "INFO, start()";
		}

		Logger.print(tag, 7, msg);

		return true;
	}

	@Override
	public void stop() {
		if (thread != null) {

			synchronized (lock) {
				// A thread that has already ended is neither quit nor joined, but the reference is
				// still cleared so a later start builds a new one.
				if (thread.isAlive()) {
					// Quitting the looper discards pending messages. Join waits for run to return,
					// so no callback runs after stop returns.
					thread.quitLooper();

					try {
						thread.join();
					} catch (InterruptedException e) {
						// If interrupted, the wait is abandoned and logged, and the reference is
						// still cleared below.
						Logger.error(tag, e, "ERROR. stop() - Failed to wait terminate event thread");
					}
				}

				thread = null;
			}

			Logger.print(tag, 7, "INFO, stop()");
		}
	}
	
	@Override
	public int read(byte[] data, int nLength) {
		return 0;
	}

	@Override
	public int write(byte[] data, int nLength) {
		return 0;
	}

	/* *************************************
	 * Private extends Classes
	 */

	private class LooperThread extends HandlerThread implements Handler.Callback {
		/**
		 * Tags this class's messages; handleMessage returns false for any other what value.
		 */
		private static final int EVENT_MSG = 1000;

		private Handler handler = null;
		
		public LooperThread() {
			super("EventThread");
		}

		public void quitLooper() {
			readyHandler().getLooper().quit();
		}

		public void post(int cmd, int event, Object param) {
			Handler handler = readyHandler();
			handler.sendMessage(handler.obtainMessage(EVENT_MSG, cmd, event, param));
		}

		/** Waits, as HandlerThread.getLooper does, until run has made the handler. */
		private synchronized Handler readyHandler() {
			boolean interrupted = false;
			// The loop re-checks after spurious wakeups and gives up if the thread ends first. An
			// interrupt during wait is recorded and restored afterwards, so the caller still sees
			// it.
			while (handler == null && isAlive()) {
				try {
					wait();
				} catch (InterruptedException e) {
					interrupted = true;
				}
			}
			if (interrupted)
				Thread.currentThread().interrupt();

			return handler;
		}

		@Override
		public boolean handleMessage(Message msg) {
			// arg1 carries cmd, arg2 event and obj param, in the order post passed them to
			// obtainMessage.
			if (msg.what == EVENT_MSG) {
				if (listener != null)
					listener.dispatchEvent(msg.arg1, msg.arg2, msg.obj);

				return true;
			}

			return false;
		}

		@Override
		public void run() {
			Looper.prepare();

			// The handler is set and waiters are notified under the monitor that readyHandler
			// waits on, so every blocked caller wakes once it exists.
			synchronized (this) {
				handler = new Handler(this);
				notifyAll();
			}

			Looper.loop();
		}
	}
}
