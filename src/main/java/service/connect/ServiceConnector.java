/*
 * Binds an Android service on demand and unbinds it once no work is outstanding. bind blocks a
 * background thread for up to three seconds until the connection callback reports the service
 * connected. Callers take a ticket per task and release it when done. Releasing the last ticket
 * schedules an unbind one second later on the main-thread handler, and acquiring a ticket or
 * binding again cancels that pending unbind. lock guards the connection state and the wait,
 * ticketLock guards the ticket set, and the unbind task takes them in that order.
 */
package service.connect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class ServiceConnector {
    private Context context;
    private Intent intent;
    private ComponentName componentName;
    private String action, packageName;
    private ServiceListener listener;
    private ServiceConnectionHandler connection;
    private ReentrantLock lock, ticketLock;
    private Condition connectedCondition;
    private Set<Long> tickets;
    /**
     * bound becomes true only in onServiceConnected; it is cleared on disconnect, binding death,
     * null binding or unbind. bindRequested records that bindService succeeded and unbindService
     * is still owed. Both are volatile because they are read outside the locks.
     */
    private volatile boolean bound;
    private volatile boolean bindRequested;
    /**
     * Built on the main looper; it runs the delayed unbind and the ticket timeouts on that thread.
     */
    private Handler handler;

    public ServiceConnector(Context context, ComponentName componentName, ServiceListener listener) {
        this.context = context.getApplicationContext();
        this.componentName = componentName;
        this.packageName = componentName.getPackageName();

        intent = new Intent();
        intent.setComponent(this.componentName);

        this.listener = listener;
        handler = new Handler(this.context.getMainLooper());
        lock = new ReentrantLock();
        connectedCondition = lock.newCondition();

        ticketLock = new ReentrantLock();
        tickets = new HashSet<>();

        this.bound = false;
        this.connection = new ServiceConnectionHandler();
    }

    public ServiceConnector(Context context, ComponentName componentName, String action, ServiceListener listener) {
        this.context = context.getApplicationContext();
        this.componentName = componentName;
        this.packageName = componentName.getPackageName();

        intent = new Intent();
        intent.setAction(action);
        intent.setComponent(this.componentName);

        this.listener = listener;
        handler = new Handler(this.context.getMainLooper());
        lock = new ReentrantLock();
        connectedCondition = lock.newCondition();

        ticketLock = new ReentrantLock();
        tickets = new HashSet<>();

        this.bound = false;
        this.connection = new ServiceConnectionHandler();
    }

    /**
     * The service is matched by action within a package and componentName stays null, so bind logs
     * the action instead of a component.
     */
    public ServiceConnector(Context context, String packageName, String action, ServiceListener listener) {
        this.context = context.getApplicationContext();
        this.packageName = packageName;
        this.action = action;

        intent = new Intent();
        intent.setAction(this.action);
        intent.setPackage(this.packageName);

        this.listener = listener;
        handler = new Handler(this.context.getMainLooper());
        lock = new ReentrantLock();
        connectedCondition = lock.newCondition();

        ticketLock = new ReentrantLock();
        tickets = new HashSet<>();

        this.bound = false;
        this.connection = new ServiceConnectionHandler();
    }

    /**
     * Refuses the main looper because bind then waits for onServiceConnected, which is delivered
     * on that thread; the wait there would run out its full timeout without the callback.
     */
    private void checkNotMainThread(Context context) {
        Looper myLooper = Looper.myLooper();
        if (myLooper != null && myLooper == context.getMainLooper()) {
            throw new IllegalStateException("calling this from your main thread can lead to deadlock");
        }
    }

    /**
     * Returns true at once when already connected. Otherwise it requests the binding and returns
     * bound as it stands after at most three seconds, so a slow service gives false even if the
     * connection arrives later.
     */
    public boolean bind() {
        // Removes any pending delayed unbind so that it cannot undo this binding; this is skipped
        // when another thread holds lock.
        cancelUnbind();

        lock.lock();

        if (bound) {
            Log.d("USDK.SrvHdlr", "Service has bound and connected");
            lock.unlock();
            return true;
        }

        // A main-thread call is caught here and reported as false, not thrown.
        try {
            checkNotMainThread(this.context);
        } catch (Exception e) {
            e.printStackTrace();
            lock.unlock();
            return false;
        }

        try {
            Log.i("USDK.SrvHdlr", String.format(
                    "Binding %s - %s",
                    intent.getPackage(),
                    intent.getComponent() != null ?
                            intent.getComponent().toShortString() :
                            intent.getAction()));
            boolean bindRes = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            // bindRequested is set only on success so that the unbind task knows unbindService is
            // needed; when bindService returns false, the wait is skipped and false is returned.
            if (bindRes)
                bindRequested = true;
            Log.d("USDK.SrvHdlr", "Locker wait for 3 sec.");
            if (bindRes)
                connectedCondition.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }

        return bound;
    }

    public interface ServiceListener {
        void onServiceConnected(ComponentName name, IBinder service);

        void onServiceDisconnected(ComponentName name);

        void onBindingDied(ComponentName name);
    };

    /**
     * Returns false and leaves any scheduled unbind in place when lock is held elsewhere, for
     * example during a bind wait or a running unbind.
     */
    private boolean cancelUnbind() {
        if (lock.tryLock()) {
            handler.removeCallbacks(unbindRunnable);
            lock.unlock();
            return true;
        } else {
            Log.i("USDK.SrvHdlr", "stop unbindService failed. locker is locked");
            return false;
        }
    }

    /**
     * Does nothing when neither bound nor bindRequested is set. Otherwise it replaces any pending
     * unbind with one due in 1000 ms, so the service stays bound across short gaps between
     * tickets.
     */
    private boolean scheduleUnbind() {
        if (!bound && !bindRequested) {
            Log.i("USDK.SrvHdlr", "Service has disconnected");
            return true;
        }

        handler.removeCallbacks(unbindRunnable);
        handler.postDelayed(unbindRunnable, 1000);

        return false;
    }

    // Unbinds the service once no tickets are outstanding
    private Runnable unbindRunnable = new Runnable() {
        @Override
        public void run() {
            lock.lock();
            ticketLock.lock();

            if (!tickets.isEmpty()) {
                Log.w("USDK.SrvHdlr",
                        String.format("Still has %d task working", tickets.size()));
            } else {
                // Unbinds only if bindService succeeded. Clearing both flags makes the next bind
                // call bind afresh; if unbindService throws, both flags keep their values.
                if (bindRequested) {
                    try {
                        context.unbindService(connection);
                        Log.i("USDK.SrvHdlr", String.format("Service %s unbound", packageName));
                        bound = false;
                        bindRequested = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e("USDK.SrvHdlr", "unbind service failed, service is disconnected");
                }
            }
            ticketLock.unlock();
            lock.unlock();
        }
    };


    /**
     * For example, if the set holds 1000 and 1001 and the clock reads 1000, add fails twice and
     * the ticket is 1002. Every ticket must reach releaseTicket, or the service is never unbound.
     */
    public long acquireTicket() {
        cancelUnbind();

        ticketLock.lock();
        // The ticket starts from the time in milliseconds and is moved past any value already
        // held, so each acquisition gets its own ticket.
        long ticket = System.currentTimeMillis();
        while (!tickets.add(ticket))
            ticket++;
        ticketLock.unlock();

        return ticket;
    }

    /**
     * Works like acquireTicket but also posts a check that releases the ticket after 30 seconds if
     * the caller has not.
     */
    public long acquireTicketWithTimeout() {
        cancelUnbind();

        ticketLock.lock();
        long value = System.currentTimeMillis();
        while (!tickets.add(value))
            value++;
        final long ticket = value;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Releases ticketLock before calling releaseTicket; if the caller releases the
                // ticket in between, releaseTicket just returns false.
                ticketLock.lock();
                if (tickets.contains(ticket)) {
                    ticketLock.unlock();
                    Log.i("USDK.SrvHdlr", String.format("Auto release ticket %d", ticket));
                    releaseTicket(ticket);
                } else {
                    ticketLock.unlock();
                }
            }
        }, 30000);
        ticketLock.unlock();

        return ticket;
    }

    /**
     * Returns whether the ticket was held. An unknown or already released ticket gives false, but
     * an empty set still calls scheduleUnbind, which pushes any pending unbind back by another
     * second.
     */
    public boolean releaseTicket(long ticket) {
        ticketLock.lock();
        boolean removed = tickets.remove(ticket);
        if (tickets.isEmpty())
            scheduleUnbind();
        ticketLock.unlock();

        return removed;
    }

    /**
     * Each callback forwards to listener when one was supplied and then updates bound, so the
     * listener sees the service before bind's wait is signalled.
     */
    public class ServiceConnectionHandler implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("USDK.SrvHdlr", String.format("Service %s is connected", name.getClassName()));
            if (listener != null) {
                listener.onServiceConnected(name, service);
            }
            // signal wakes one waiting bind; any other concurrent bind still returns true once its
            // own wait ends, because it reads bound.
            lock.lock();
            bound = true;
            Log.v("USDK.SrvHdlr", "Locker notify at connected");
            connectedCondition.signal();
            lock.unlock();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("USDK.SrvHdlr", String.format("Service %s is disconnected", name.getClassName()));
            if (listener != null) {
                listener.onServiceDisconnected(name);
            }
            // bindRequested is left set, so the binding stays registered and the unbind task will
            // still call unbindService; the platform may later call onServiceConnected again.
            bound = false;
        }

        @Override
        public void onBindingDied(ComponentName name) {
            Log.i("USDK.SrvHdlr", String.format("Service binder %s is died", name.getClassName()));
            if (listener != null) {
                listener.onBindingDied(name);
            }
            bound = false;
        }

        /**
         * Nothing signals connectedCondition here and the listener is not told, so a waiting bind
         * returns false after its timeout.
         */
        @Override
        public void onNullBinding(ComponentName name) {
            Log.i("USDK.SrvHdlr", String.format("Service %s is bound to null", name.getClassName()));

            bound = false;
        }
    }
}
