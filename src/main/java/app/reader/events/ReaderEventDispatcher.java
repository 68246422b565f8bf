/*
 * Moves reader events from whatever thread reports them onto the Android main thread and hands
 * each one to a single listener. Each notify method wraps its arguments in an immutable event
 * object and posts it as a Message with a fixed code. The callback turns the code back into a
 * dispatch method, which passes the fields to the listener. Only the last entry of the shared
 * listener list receives events, and it is looked up at delivery time rather than when the event
 * is posted.
 */
package app.reader.events;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.bluetooth.state.ConnectionState;
import app.bluetooth.support.Logger;
import app.reader.base.AbstractReader;
import app.reader.setting.ResultCode;
import app.reader.setting.TagOperation;
import app.reader.types.KeyState;
import app.reader.types.KeyType;
import app.reader.types.ReaderAlertType;

import java.util.ArrayList;
import java.util.Locale;

public class ReaderEventDispatcher {
    private static final String TAG = "b";
    /**
     * Each case casts m.obj to the event class that the matching notify method posts (1000 state,
     * 1001 action, 1003 battery, 1004 key, 1006 notification, 1007 temperature), so each code and
     * its class must stay paired. Returning false for any other code lets the Handler fall back to
     * its own handleMessage.
     */
    private Handler.Callback callback = new Handler.Callback() {
        public boolean handleMessage(Message m) {
            switch(m.what) {
                case 1000:
                    ReaderEventDispatcher.this.dispatchReaderStateChange((ReaderEventDispatcher.ReaderStateEvent)m.obj);
                    return true;
                case 1001:
                    ReaderEventDispatcher.this.dispatchReaderAction((ReaderEventDispatcher.ReaderActionEvent)m.obj);
                    return true;
                case 1003:
                    ReaderEventDispatcher.this.dispatchBatteryState((ReaderEventDispatcher.BatteryEvent)m.obj);
                    return true;
                case 1004:
                    ReaderEventDispatcher.this.dispatchKeyChanged((ReaderEventDispatcher.KeyEvent2)m.obj);
                    return true;
                case 1006:
                    ReaderEventDispatcher.this.dispatchNotificationState((ReaderEventDispatcher.NotificationEvent)m.obj);
                    return true;
                case 1007:
                    ReaderEventDispatcher.this.dispatchTemperatureState((ReaderEventDispatcher.TemperatureEvent)m.obj);
                    return true;
                default:
                    return false;
            }
        }
    };
    // Events are delivered to listeners on the main thread.
    private Handler handler = new Handler(Looper.getMainLooper(), callback);
    /**
     * Kept in the order listeners were added, with duplicates and nulls kept as given. Only the
     * last element is ever called.
     */
    private ArrayList<ReaderListener> listeners = new ArrayList<>();

    /**
     * The index is size minus one, so an empty list gives -1 and null. For example, after adding A
     * then B the result is B.
     */
    private ReaderListener getActiveListener() {
        if (this.listeners == null) {
            return null;
        }
        int index = this.listeners.size() - 1;
        return index < 0 ? null: this.listeners.get(index);
    }

    /**
     * Every dispatch method runs on the main thread and re-reads the active listener at that
     * point. A listener removed after posting therefore gets nothing, and the one below it in the
     * list gets the event instead. A listener exception is logged with the event's toString and
     * swallowed, so the Handler keeps serving later messages.
     */
    private void dispatchBatteryState(BatteryEvent e) {
        ReaderListener lr = this.getActiveListener();
        if (lr != null) {
            try {
                lr.onBatteryState(e.reader, e.batteryLevel, e.payload);
            } catch (Exception x) {
                Logger.exception(TAG, x, "ERROR. onBatteryState([%s])", new Object[]{e});
            }
        }

    }

    /**
     * KeyEvent2 does not override toString, so its failure log shows the default Object text.
     */
    private void dispatchKeyChanged(KeyEvent2 e) {
        ReaderListener lr = this.getActiveListener();
        if (lr != null) {
            try {
                lr.onKeyChanged(e.reader, e.key, e.keyState, e.payload);
            } catch (Exception x) {
                Logger.exception(TAG, x, "ERROR. onKeyChanged([%s])", new Object[]{e});
            }
        }

    }

    /**
     * The listener gets the alert type and payload but not the reader, even though the event
     * stores it.
     */
    private void dispatchNotificationState(NotificationEvent e) {
        ReaderListener lr = this.getActiveListener();
        if (lr != null) {
            try {
                lr.onNotificationState(e.type, e.payload);
            } catch (Exception r) {
                Logger.exception(TAG, r, "ERROR. onNotificationState([%s])", new Object[]{e});
            }
        }

    }

    private void dispatchReaderAction(ReaderActionEvent e) {
        ReaderListener lr = this.getActiveListener();
        if (lr != null) {
            try {
                lr.onReaderAction(e.reader, e.status, e.actionState, e.payload);
            } catch (Exception r) {
                Logger.exception(TAG, r, "ERROR. onReaderActionChanged([%s])", new Object[]{e});
            }
        }

    }

    private void dispatchReaderStateChange(ReaderStateEvent e) {
        ReaderListener lr = this.getActiveListener();
        if (lr != null) {
            try {
                lr.onReaderStateChange(e.reader, e.deviceState, e.payload);
            } catch (Exception r) {
                Logger.exception(TAG, r, "ERROR. onReaderStateChange([%s])", new Object[]{e});
            }
        }

    }

    private void dispatchTemperatureState(TemperatureEvent e) {
        ReaderListener lr = this.getActiveListener();
        if (lr != null) {
            try {
                lr.onTemperatureState(e.reader, e.temperature, e.payload);
            } catch (Exception r) {
                Logger.exception(TAG, r, "ERROR. onTemperatureState([%s])", new Object[]{e});
            }
        }

    }

    /**
     * An event is posted only while at least one listener is registered. With none it is dropped,
     * not held for a listener added later. The list can change between this check and delivery,
     * which is why the dispatch side handles a null listener.
     */
    public void notifyTemperatureState(AbstractReader reader, double temperature, Object payload) {
        if (this.listeners != null && !this.listeners.isEmpty()) {
            this.handler.sendMessage(this.handler.obtainMessage(1007, new TemperatureEvent(reader, temperature, payload)));
        }

    }

    public void notifyKeyChanged(AbstractReader reader, KeyType key, KeyState keyState, Object payload) {
        if (this.listeners != null && !this.listeners.isEmpty()) {
            this.handler.sendMessage(this.handler.obtainMessage(1004, new KeyEvent2(reader, key, keyState, payload)));
        }

    }

    public void notifyNotificationState(AbstractReader reader, ReaderAlertType type, Object payload) {
        if (this.listeners != null && !this.listeners.isEmpty()) {
            this.handler.sendMessage(this.handler.obtainMessage(1006, new NotificationEvent(reader, type, payload)));
        }

    }

    /**
     * The battery level is forwarded unchanged, with no range check.
     */
    public void notifyBatteryState(AbstractReader reader, int batteryLevel, Object payload) {
        if (this.listeners != null && !this.listeners.isEmpty()) {
            this.handler.sendMessage(this.handler.obtainMessage(1003, new BatteryEvent(reader, batteryLevel, payload)));
        }

    }

    public void notifyReaderAction(AbstractReader reader, ResultCode status, TagOperation actionState, Object payload) {
        if (this.listeners != null && !this.listeners.isEmpty()) {
            this.handler.sendMessage(this.handler.obtainMessage(1001, new ReaderActionEvent(reader, status, actionState, payload)));
        }

    }

    public void notifyReaderStateChange(AbstractReader reader, ConnectionState deviceState, Object payload) {
        if (this.listeners != null && !this.listeners.isEmpty()) {
            this.handler.sendMessage(this.handler.obtainMessage(1000, new ReaderStateEvent(reader, deviceState, payload)));
        }

    }

    /**
     * The new listener becomes the active one at once, replacing the previous one for delivery
     * without unregistering it.
     */
    public void addListener(ReaderListener listener) {
        if (this.listeners != null) {
            this.listeners.add(listener);
        }

    }

    /**
     * ArrayList.remove drops only the first equal entry. For example, [A, B, A] becomes [B, A], so
     * A stays active. Removing an absent listener changes nothing.
     */
    public void removeListener(ReaderListener listener) {
        if (this.listeners != null) {
            this.listeners.remove(listener);
        }

    }

    /**
     * The event classes are snapshots of notify arguments carried in Message.obj. They are
     * non-static inner classes, so each holds a reference to its dispatcher.
     */
    public class BatteryEvent {
        private final AbstractReader reader;
        private final int batteryLevel;
        private final Object payload;

        protected BatteryEvent(AbstractReader reader, int batteryLevel, Object payload) {
            this.reader = reader;
            this.batteryLevel = batteryLevel;
            this.payload = payload;
        }

        public String toString() {
            // Locale.US fixes number formatting, and a null payload is printed as "NULL".
            return String.format(Locale.US, "[%s], %d, [%s]", new Object[]{this.reader, this.batteryLevel, this.payload == null ? "NULL" : this.payload});
        }
    }

    public class TemperatureEvent {
        private final double temperature;
        private final AbstractReader reader;
        private final Object payload;

        protected TemperatureEvent(AbstractReader reader, double temperature, Object payload) {
            this.reader = reader;
            this.temperature = temperature;
            this.payload = payload;
        }

        public String toString() {
            // %f prints six decimals with a dot separator, so 36.5 appears as "36.500000".
            return String.format(Locale.US, "[%s], %f, [%s]", new Object[]{this.reader, this.temperature, this.payload == null ? "NULL" : this.payload});
        }
    }

    /**
     * Without a toString override, logs show the default Object text.
     */
    public class NotificationEvent {
        private final AbstractReader reader;
        private final ReaderAlertType type;
        private final Object payload;

        protected NotificationEvent(AbstractReader reader, ReaderAlertType type, Object payload) {
            this.reader = reader;
            this.type = type;
            this.payload = payload;
        }
    }

    public class KeyEvent2 {
        private final KeyType key;
        private final AbstractReader reader;
        private final KeyState keyState;
        private final Object payload;

        protected KeyEvent2(AbstractReader reader, KeyType key, KeyState keyState, Object payload) {
            this.reader = reader;
            this.key = key;
            this.keyState = keyState;
            this.payload = payload;
        }
    }

    public class ReaderActionEvent {
        private final AbstractReader reader;
        private final ResultCode status;
        private final TagOperation actionState;
        private final Object payload;

        protected ReaderActionEvent(AbstractReader reader, ResultCode status, TagOperation actionState, Object payload) {
            this.reader = reader;
            this.status = status;
            this.actionState = actionState;
            this.payload = payload;
        }

        public String toString() {
            // The payload is left out of the log text.
            return String.format(Locale.US, "[%s], %s, %s", new Object[]{this.reader, this.status, this.actionState});
        }
    }

    public class ReaderStateEvent {
        private final AbstractReader reader;
        private final ConnectionState deviceState;
        private final Object payload;

        protected ReaderStateEvent(AbstractReader reader, ConnectionState deviceState, Object payload) {
            this.reader = reader;
            this.deviceState = deviceState;
            this.payload = payload;
        }

        public String toString() {
            // As with ReaderActionEvent, the payload is not printed.
            return String.format(Locale.US, "[%s], %s", new Object[]{this.reader, this.deviceState});
        }
    }
}
