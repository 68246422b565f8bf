/*
 * Moves reader events onto the Android main thread and hands each one to a single listener. The
 * post methods wrap their arguments in an immutable event object and enqueue it on a Handler bound
 * to the main Looper. The handler callback routes on the message code to a notify method. That
 * method picks the most recently added listener and logs, rather than propagates, any exception
 * the listener throws. The listener list has no synchronization. It is checked for emptiness both
 * before enqueuing and again at delivery, because it can change while a message waits in the
 * queue.
 */
package app.reader.listener3;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.reader.AbstractReader;
import app.reader.setting.ResultCode;
import app.reader.setting.TagOperation;
import app.bluetooth.support.Logger;

import java.util.ArrayList;
import java.util.Locale;

public class ListenerRegistry {
    /**
     * Logging tag passed to Logger.exception when a listener callback throws.
     */
    private static final String tag = "c";
    private Handler.Callback callback = new Handler.Callback() {
        public boolean handleMessage(Message inMessage) {
            // Codes 4000 and 4001 equal READER_READ_TAG and READER_STATE_CHANGE below. Returning
            // false for any other code lets the Handler fall back to its own handleMessage.
            switch (inMessage.what) {
                case 4000:
                    ListenerRegistry.this.notifyReaderReadTag((ReadTagEvent) inMessage.obj);
                    return true;
                case 4001:
                    ListenerRegistry.this.notifyReaderStateChange((ReaderStateEvent) inMessage.obj);
                    return true;
                default:
                    return false;
            }
        }
    };
    /**
     * Binding to the main Looper makes listener callbacks run on the UI thread, whatever thread
     * called a post method.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this.callback);

    /**
     * Order matters here, because only the last element receives events. For example, after adding
     * A and then B, B gets events; after B is removed, A gets them again.
     */
    private ArrayList<ReaderStateListener> listeners = new ArrayList<>();

    public static final int READER_READ_TAG = 4000;

    public static final int READER_STATE_CHANGE = 4001;

    // The most recently added listener receives the events.
    private ReaderStateListener peekListener() {
        int last = listeners.size() - 1;
        return last < 0 ? null : listeners.get(last);
    }


    public void addListener(ReaderStateListener readerStateListener) {
       // Duplicates are not checked. If the same listener is added twice and removed once, one
       // copy stays registered.
       listeners.add(readerStateListener);
    }


    private void notifyReaderReadTag(ReadTagEvent ReadTagEvent) {
        ReaderStateListener peekListener = peekListener();
        // The list may have been emptied between posting and delivery, so the event is discarded
        // here.
        if (peekListener == null) {
            return;
        }
        try {
            peekListener.onReaderReadTag(ReadTagEvent.reader, ReadTagEvent.tag, ReadTagEvent.data);
        } catch (Exception e) {
            // Catching the exception keeps a failing listener from crashing the main-thread
            // looper. The event's toString is logged for context.
            Logger.exception(tag, e, "ERROR. onReaderReadTag([%s])", ReadTagEvent);
        }
    }

    private void notifyReaderStateChange(ReaderStateEvent ReaderStateEvent) {
        ReaderStateListener peekListener = peekListener();
        if (peekListener == null) {
            return;
        }
        try {
            peekListener.onReaderStateChange(ReaderStateEvent.reader, ReaderStateEvent.card, ReaderStateEvent.cardState, ReaderStateEvent.previousState, ReaderStateEvent.currentState, ReaderStateEvent.data);
        } catch (Exception e) {
            Logger.exception(tag, e, "ERROR. onReaderStateChange([%s])", ReaderStateEvent);
        }
    }

    public void postReaderReadTag(AbstractReader reader, String tagValue, Object data) {
        // Skips creating the event and enqueuing the message when nobody is listening.
        if (this.listeners.isEmpty()) {
            return;
        }
        ReadTagEvent readTagEvent = new ReadTagEvent(reader, tagValue, data);
        Handler handler = this.handler;
        // obtainMessage takes a Message from the Handler's pool. sendMessage only enqueues it, so
        // this returns at once.
        handler.sendMessage(handler.obtainMessage(READER_READ_TAG, readTagEvent));
    }

    public void postReaderStateChange(AbstractReader reader, ResultCode resultCode, TagOperation tagOperation, String previousState, String currentState, Object data) {
        if (this.listeners.isEmpty()) {
            return;
        }
        ReaderStateEvent readerStateEvent = new ReaderStateEvent(reader, resultCode, tagOperation, previousState, currentState, data);
        Handler handler = this.handler;
        handler.sendMessage(handler.obtainMessage(READER_STATE_CHANGE, readerStateEvent));
    }

    public void removeListener(ReaderStateListener readerStateListener) {
        // ArrayList.remove deletes only the first equal entry. Removing a listener that is not
        // present does nothing.
        this.listeners.remove(readerStateListener);
    }

    private class ReadTagEvent {
        private final Object data;
        private final AbstractReader reader;
        private final String tag;

        protected ReadTagEvent(AbstractReader reader, String tagValue, Object data) {
            this.reader = reader;
            this.tag = tagValue;
            this.data = data;
        }

        public String toString() {
            Object[] objArr = new Object[3];
            objArr[0] = this.reader;
            objArr[1] = this.tag;
            Object obj = this.data;
            // Null data is shown as the text NULL instead of "null", so the log line stays
            // readable.
            if (obj == null) {
                obj = "NULL";
            }
            objArr[2] = obj;
            return String.format(Locale.US, "[%s], [%s], [%s]", objArr);
        }
    }

    private class ReaderStateEvent {
        private final String currentState;
        private final ResultCode card;
        private final TagOperation cardState;
        private final Object data;
        private final AbstractReader reader;
        private final String previousState;

        protected ReaderStateEvent(AbstractReader reader, ResultCode resultCode, TagOperation tagOperation, String previousState, String currentState, Object data) {
            this.reader = reader;
            // The result code is stored as card and the tag operation as cardState. The notify
            // method passes them to the listener's resultCode and tagOperation parameters in that
            // order.
            this.card = resultCode;
            this.cardState = tagOperation;
            this.previousState = previousState;
            this.currentState = currentState;
            this.data = data;
        }

        public String toString() {
            Object[] objArr = new Object[6];
            objArr[0] = this.reader;
            objArr[1] = this.card;
            objArr[2] = this.cardState;
            objArr[3] = this.previousState;
            objArr[4] = this.currentState;
            Object obj = this.data;
            if (obj == null) {
                obj = "NULL";
            }
            objArr[5] = obj;
            // The result code and operation are printed without brackets, for example "[reader],
            // OK, READ, [epc], [data], [NULL]" when data is null.
            return String.format(Locale.US, "[%s], %s, %s, [%s], [%s], [%s]", objArr);
        }
    }
}
