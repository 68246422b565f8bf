package rfid.reader.service;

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

// Binds a service by action and package and waits for the connection.

public class ServiceBinder
{
	private static final String TAG = "c";
	
	public interface ServiceListener
	{
		void onServiceConnected(ComponentName name, IBinder service);
		void onServiceDisconnected(ComponentName name);
	}
	
	private Context context;
	private String servicePackage;
	private String action;
	private ServiceListener listener;
	private Connection connection;
	
	private boolean bound;
	private Set<Long> boundTasks;
	private ReentrantLock stateLock;
	
	private ReentrantLock connectLock;
	private Condition connected;
	
	private Handler handler;
	
	public ServiceBinder(Context context, String servicePackage, String action, ServiceListener listener)
	{
		// Keeps the application context rather than the caller's, so a short-lived context is not
		// held alive.
		this.context = context.getApplicationContext();
		this.servicePackage = servicePackage;
		this.action = action;
		this.listener = listener;
		this.handler = new Handler(this.context.getMainLooper());
		connectLock = new ReentrantLock();
		connected = connectLock.newCondition();
		stateLock = new ReentrantLock();
		boundTasks = new HashSet<Long>();
		bound = false;
		connection = new Connection();
	}
	
	/**
	 * Threads without a looper pass; only the main looper is rejected.
	 */
	private void ensureNotMainThread(final Context context) // make sure not run this function in Main-Thread
	{
		Looper looper = Looper.myLooper(); // see the thread is in MainThread or not
		
		if(looper != null && looper == context.getMainLooper())
			throw new IllegalStateException("calling this from your main thread can lead to deadlock");
	}
	
	/**
	 * Bind the service
	 * */
	public boolean bind()
	{
		if(bound)
			return true;
		try
		{
			ensureNotMainThread(context); // Bind service in MainThread is not allowed
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		
		int retryMax = 1; // max bind retry count is 1
		for(int i = 0; i <= retryMax; ++i)
		{
			try
			{
				Log.v(TAG, "bindService: " + i);
				// Holding the lock before starting BindThread means await below is what releases
				// it, letting BindThread or the connection callback take it and signal.
				connectLock.lock();
				new BindThread().start();
				// The timeout result is ignored; success is judged only by bound.
				connected.await(5, TimeUnit.SECONDS);
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}
			finally
			{
				connectLock.unlock();
			}
			if(bound) break;
			Log.e(TAG, "bindService retry");
		}
		if(!bound)
			Log.e(TAG, "bindService fail");
		return bound;
	}
	
	/**
	 * Takes connectLock before stateLock; any other path holding both must use the same order. It
	 * unbinds only when boundTasks is empty.
	 */
	private Runnable unbindTask = new Runnable() // unbinds the service when no task is working
	{
		@Override
		public void run()
		{
			connectLock.lock();
			stateLock.lock();
			
			if(boundTasks.isEmpty())
			{
				if(bound)
				{
					try
					{
						context.unbindService(connection);
						Log.i(TAG, String.format("Service %s unbound", servicePackage));
						bound = false;
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				else
					Log.e(TAG, "unbind service failed, service is disconnected");
			}
			else
				Log.w(TAG, String.format("Still has %d task working", boundTasks.size()));
			stateLock.unlock();
			connectLock.unlock();
		}
	};
	
	class BindThread extends Thread
	{
		@Override
		public void run()
		{
			// Waits until bind() reaches await and releases the lock.
			connectLock.lock(); // Lock connect-to-service-progress to make sure only one service connection
			{
				if(!bound) // not bound yet, start to bind service
				{
					Intent intent = new Intent(action);
					intent.setPackage(servicePackage);
					
					Log.i(TAG, String.format("Binding %s - %s", servicePackage, action));
					context.bindService(intent, connection, Context.BIND_AUTO_CREATE); // the result arrives in Connection below
					
					try
					{
						Log.i(TAG, "Locker wait for 3 sec.");
						connected.await(3, TimeUnit.SECONDS); // releases the lock while waiting
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				else
					Log.v(TAG, String.format("Not bind, serviceConn=%b, isSrvConned=%b", connection == null, bound));
				// Wakes bind() whether the service connected or the wait timed out, so bind() need
				// not sit out its full 5 seconds.
				connected.signalAll();
				connectLock.unlock();
			}
		}
	}
	
	public class Connection implements ServiceConnection
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			Log.i(TAG, String.format("Service %s is connected", name.getClassName()));
			
			if(listener != null)
			{
				// The listener runs before bound becomes true.
				listener.onServiceConnected(name, service);
			}
			
			// Set before signalling, so a woken bind() sees true.
			bound = true;
			connectLock.lock();
			Log.v(TAG, "Locker notify at connected");
			connected.signal(); // wake up the waiting bind
			connectLock.unlock();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			Log.i(TAG, String.format("Service %s is disconnected", name.getClassName()));
			
			if(listener != null)
			{
				listener.onServiceDisconnected(name);
			}
			// Does not unbind; with BIND_AUTO_CREATE the system may reconnect later and call
			// onServiceConnected again.
			bound = false;
		}
	}
}
