package app.reader.channel;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.bluetooth.support.Logger;
import app.reader.core.AbstractReader;
import app.reader.listener2.EventListener;
import device.transport.BaseTransport;

/**
 * Runs listener callbacks on one dedicated looper thread, so events are delivered one at a time in
 * posting order and never on the caller's thread.
 */
public class ThreadedReaderChannel extends AbstractReader {
    private EventListener listener;
    private EventThread eventThread;
    private final Object lock = new Object();

    private class EventThread extends HandlerThread implements Handler.Callback {
        /**
         * Assigned only inside run(), after the new thread has prepared its looper; postEvent and
         * quitLooper wait for it through readyHandler.
         */
        private Handler handler = null;

        public EventThread() {
            super("EventThread");
        }

        public void quitLooper() {
            readyHandler().getLooper().quit();
        }

        public void postEvent(int arg1, int arg2, Object data) {
            Handler handler = readyHandler();
            handler.sendMessage(handler.obtainMessage(1000, arg1, arg2, data));
        }

        /** Waits, as HandlerThread.getLooper does, until run has made the handler. */
        private synchronized Handler readyHandler() {
            boolean interrupted = false;
            while (handler == null && isAlive()) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            return handler;
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 1000:
                if (listener != null) {
                    listener.dispatchEvent(msg.arg1, msg.arg2, msg.obj);
                }
                return true;

            default:
                break;
            }
            return false;
        }

        @Override
        public void run() {
            Looper.prepare();
            synchronized (this) {
                handler = new Handler(this);
                notifyAll();
            }
            Looper.loop();
        }
    }

    public ThreadedReaderChannel(BaseTransport device, EventListener listener) {
        super(device);

        tag = ThreadedReaderChannel.class.getSimpleName();

        this.listener = listener;
        this.eventThread = null;
    }

    @Override
    public void dispatchEvent(int type, int code, Object params) {
        // Events are dropped silently until start has created the thread, and again after stop.
        if ((listener != null) && (eventThread != null)) {
            eventThread.postEvent(type, code, params);
        }
    }

    @Override
    public boolean start() {
        // Calling start again while a thread exists does nothing and still returns true.
        if (eventThread != null) {
            Logger.infoAt(tag, 7, "INFO, start() - Already Thread starting.");
            return true;
        }

        synchronized (lock) {
            eventThread = new EventThread();
            eventThread.start();
        }

        Logger.infoAt(tag, 7, "INFO, start()");
        return true;
    }

    @Override
    public void stop() {
        if (eventThread != null) {
            synchronized (lock) {
                if (eventThread.isAlive()) {
                    // Quitting the looper and then joining means no dispatch is still running once
                    // stop returns, unless the join is interrupted. The reference is cleared
                    // either way.
                    eventThread.quitLooper();
                    try {
                        eventThread.join();
                    } catch (InterruptedException e) {
                        Logger.error(tag, e, "ERROR. stop() - Failed to wait terminate event thread");
                    }
                }
                eventThread = null;
            }
            Logger.infoAt(tag, 7, "INFO, stop()");
        }
    }

    @Override
    public int read(byte[] buffer, int timeout) {
        return 0;
    }

    @Override
    public int write(byte[] buffer, int timeout) {
        return 0;
    }
}
