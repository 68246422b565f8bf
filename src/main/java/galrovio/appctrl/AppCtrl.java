/*
 * Gives a client blocking access to a control service in another package, which it binds on
 * demand, and reports every outcome as a Bundle with errorCode and errorMsg. Connection state is
 * kept in static fields, so all instances share it. A public call first validates its arguments,
 * then waitForBind runs bindAppCtrlService on a BindWaiter thread. That thread waits on the lock
 * monitor until the connection callback notifies it or a timeout passes. When the service
 * disconnects, an unbind is posted to the main thread one second later, which clears the
 * connection so the next call binds anew. On devices where DeviceModelFlags.isTb85 is set, the
 * constructor also sets up a second, general service through ServiceConnector.
 */
package galrovio.appctrl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import appctrl.aidl.AppCtrlAidl;
import device.flags.DeviceModelFlags;
import dmservice.aidl.GeneralCtrlAidl;
import service.connect.ServiceConnector;

public class AppCtrl {
   /**
    * Guards the connection fields. It is also the monitor that the binding thread waits on and
    * that the connection callbacks notify.
    */
   private static final Object lock = new Object();
   private static ServiceConnection connection;
   private static boolean connected;
   private static AppCtrlAidl appCtrlService;
   private static GeneralCtrlAidl generalService;
   private static ServiceConnector dmServiceHelper;
   // -1: not checked yet, 0: package missing, 1: package installed
   private static int appCtrlState = -1;
   /**
    * Uses the same -1/0/1 encoding as appCtrlState, for the com.drametix.dmservice package.
    */
   private static int dmServiceState = -1;
   /**
    * Static, so each new AppCtrl replaces it with its own application context.
    */
   private static Context context;
   private static Handler mainHandler;
   /**
    * Set true on connect and false on disconnect; scheduleUnbind reads it.
    */
   private static boolean inUse;
   /**
    * Runs on the main handler. It unbinds, then resets connection, connected and appCtrlService,
    * so the next bind starts from scratch. generalService is left untouched.
    */
   private static Runnable unbindRunnable = new Runnable() {
      public void run() {
         synchronized(AppCtrl.lock) {
            if(AppCtrl.connection != null) {
               try {
                  AppCtrl.context.unbindService(AppCtrl.connection);
               } catch (Exception e) {
                  e.printStackTrace();
               }
               AppCtrl.connection = null;
               AppCtrl.connected = false;
               AppCtrl.appCtrlService = null;
            } else {
               Log.e("DrametixSDK", "AppCtrl, unbind service failed, servConn is null");
            }

         }
      }
   };

   public AppCtrl(Context ctx) {
      context = ctx.getApplicationContext();
      // The handler runs on the main looper, which is where the delayed unbind is executed.
      mainHandler = new Handler(context.getMainLooper());
      // The package scan runs only while the cached state is -1, so later instances reuse the
      // stored answer.
      if(appCtrlState == -1) {
         this.checkAppCtrlInstalled();
      }

      if(DeviceModelFlags.isTb85) {
         if(dmServiceHelper == null) {
            // The helper is created once per process, and its listener stores the general service
            // binder in generalService.
            dmServiceHelper = new ServiceConnector(context, "com.drametix.dmservice", "com.drametix.dmservice.action.general", this.createGeneralCallback());
         }

         if(dmServiceState == -1) {
            this.checkDmServiceInstalled();
         }
      }

   }

   static void onBound() {
      markInUse();
   }

   /**
    * Holds the class monitor, so only one bind attempt runs at a time, and also holds lock while
    * it inspects the connection fields.
    */
   private static synchronized void bindAppCtrlService() {
      boolean needWait = false;
      synchronized(lock) {
         // Binds only when there is no connection and none is marked connected. Otherwise a
         // leftover connection without a service is unbound and dropped, so the next call binds
         // anew.
         if(connection == null && !connected) {
            connection = new ServiceConnection() {
               public void onServiceConnected(ComponentName className, IBinder service) {
                  Log.i("DrametixSDK", String.format("AppCtrl, Service %s is connected", new Object[]{className.getShortClassName()}));
                  AppCtrl.appCtrlService = AppCtrlAidl.AppCtrlAidlStub.asInterface(service);
                  AppCtrl.connected = true;
                  AppCtrl.onBound();
                  synchronized(AppCtrl.lock) {
                     Log.v("DrametixSDK", "AppCtrl, Locker notify at connected");
                     AppCtrl.lock.notify();
                  }
               }

               // Clears the service fields, then schedules an unbind that also drops the
               // connection, so the next bind starts from scratch.
               public void onServiceDisconnected(ComponentName className) {
                  Log.i("DrametixSDK", String.format("AppCtrl, Service %s is disconnected", new Object[]{className.getShortClassName()}));
                  AppCtrl.connected = false;
                  AppCtrl.appCtrlService = null;
                  AppCtrl.markReleased();
                  synchronized(AppCtrl.lock) {
                     Log.v("DrametixSDK", "AppCtrl, Locker notify at disconnected");
                     AppCtrl.lock.notify();
                  }
               }
            };
            if(appCtrlService == null) {
               Intent intent = new Intent("com.drametix.appctrlapi.aidl");
               intent.setPackage("com.drametix.appctrlservice");
               Log.i("DrametixSDK", "AppCtrl, Binding AppCtrlService");
               // Flag 1 is BIND_AUTO_CREATE. needWait is true only when the system accepts the
               // bind, so a rejected bind returns without waiting.
               needWait = context.bindService(intent, connection, 1);
            }

            try {
               Log.i("DrametixSDK", "AppCtrl, Locker wait for 3 sec.");
               if(needWait) {
                  synchronized(lock) {
                     // wait releases lock, which lets the callback enter its synchronized block
                     // and call notify. The wait ends on connect, on disconnect, or after 3000 ms,
                     // whichever comes first.
                     lock.wait(3000L);
                  }
               }
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         } else {
            Log.e("DrametixSDK", String.format("AppCtrl, Not bind, isSrvConnNull=%b, isSrvConned=%b", new Object[]{Boolean.valueOf(connection == null), Boolean.valueOf(connected)}));
            if(appCtrlService == null) {
               // Cancels any pending delayed unbind, so it cannot run against the connection that
               // is dropped on the next lines.
               mainHandler.removeCallbacks(unbindRunnable);
               try {
                  context.unbindService(connection);
               } catch (Exception e) {
                  e.printStackTrace();
               }
               connection = null;
            }
         }

      }
   }

   private void checkDmServiceInstalled() {
      if(dmServiceState == -1) {
         boolean exists = false;
         // Scans every installed application for an exact package-name match and stops at the
         // first hit.
         List packages = context.getPackageManager().getInstalledApplications(0);
         Iterator iterator = packages.iterator();

         while(iterator.hasNext()) {
            ApplicationInfo app = (ApplicationInfo)iterator.next();
            if(app.packageName.equals("com.drametix.dmservice")) {
               exists = true;
               break;
            }
         }

         if(exists) {
            Log.i("DrametixSDK", "GeneralCtrl, package com.drametix.dmservice is found.");
            dmServiceState = 1;
         } else {
            Log.e("DrametixSDK", "GeneralCtrl, package com.drametix.dmservice is not found");
            dmServiceState = 0;
         }

      }
   }

   private void checkAppCtrlInstalled() {
      if(appCtrlState == -1) {
         boolean exists = false;
         List packages = context.getPackageManager().getInstalledApplications(0);
         Iterator iterator = packages.iterator();

         while(iterator.hasNext()) {
            ApplicationInfo app = (ApplicationInfo)iterator.next();
            if(app.packageName.equals("com.drametix.appctrlservice")) {
               exists = true;
               break;
            }
         }

         if(exists) {
            Log.i("DrametixSDK", "AppCtrl, package com.drametix.appctrlservice is found.");
            appCtrlState = 1;
         } else {
            Log.e("DrametixSDK", "AppCtrl, package com.drametix.appctrlservice is not found");
            appCtrlState = 0;
         }

      }
   }

   /**
    * Keeps generalService in step with the binder that the ServiceConnector listener reports. A
    * disconnect and a dead binding both clear it.
    */
   private ServiceConnector.ServiceListener createGeneralCallback() {
      return new ServiceConnector.ServiceListener() {
         public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("DrametixSDK", String.format("GeneralCtrl, Service %s is connected", new Object[]{name.getShortClassName()}));
            GeneralCtrlAidl service1 = GeneralCtrlAidl.GeneralCtrlStub.asInterface(service);
            AppCtrl.generalService = service1;
         }

         public void onServiceDisconnected(ComponentName name) {
            Log.i("DrametixSDK", String.format("GeneralCtrl, Service %s is disconnected", new Object[]{name.getShortClassName()}));
            AppCtrl.generalService = null;
         }

         public void onBindingDied(ComponentName name) {
            AppCtrl.generalService = null;
         }
      };
   }

   /**
    * Throws only when the current thread's looper is the main looper. Threads without a looper
    * pass. Binding waits for callbacks that are delivered on the main thread, so waiting there
    * would block the very callback it needs.
    */
   private static void checkNotMainThread(Context context) {
      Looper myLooper = Looper.myLooper();
      if(myLooper != null && myLooper == context.getMainLooper()) {
         throw new IllegalStateException("calling this from your main thread can lead to deadlock");
      }
   }

   private static void markInUse() {
      inUse = true;
   }

   private static boolean isInUse() {
      return inUse;
   }

   /**
    * inUse is cleared first, so scheduleUnbind always posts the delayed unbind.
    */
   private static void markReleased() {
      inUse = false;
      scheduleUnbind();
   }

   /**
    * In this class, code 0 means success and 1 means any failure.
    */
   private Bundle buildResult(int code, String msg) {
      Bundle ret = new Bundle();
      ret.putInt("errorCode", code);
      ret.putString("errorMsg", msg);
      return ret;
   }

   // Binds on a worker thread and waits up to 5 seconds for it to finish
   private void waitForBind() {
      try {
         checkNotMainThread(context);
      } catch (IllegalStateException e) {
         e.printStackTrace();
         return;
      }

      BindWaiter waiter = new BindWaiter(context);
      waiter.start();

      try {
         synchronized(waiter) {
            waiter.join(5000L);
         }
      } catch (InterruptedException e) {
         e.printStackTrace();
      }

   }

   private static void scheduleUnbind() {
      // Removing the earlier posting first collapses repeated calls into a single unbind, 1000 ms
      // after the last one.
      if(!isInUse()) {
         mainHandler.removeCallbacks(unbindRunnable);
         mainHandler.postDelayed(unbindRunnable, 1000L);
      }
   }

   public Bundle grantAppPermission(String packageName, String[] permissions) {
      Log.i("DrametixSDK", String.format("AppCtrl, grantAppPermission(%s)", new Object[]{packageName}));
      // An empty or null packageName fails with code 1 and does not bind.
      if(TextUtils.isEmpty(packageName)) {
         return this.buildResult(1, "AppCtrl, grantAppPermission failed: packageName cannot be empty.");
      } else {
         this.waitForBind();
         // Copied into a local, because a disconnect or unbind on the main thread can null the
         // field while this call runs.
         AppCtrlAidl service = appCtrlService;
         String errMsg = "AppCtrlAidl is null";
         if(service != null) {
            try {
               // Only a true result counts as success. A false result and a thrown exception both
               // return code 1, and the exception's message is placed in errorMsg.
               boolean granted = service.checkAccess(packageName, permissions);
               if(granted) {
                  return this.buildResult(0, "AppCtrl, grantAppPermission executed");
               } else {
                  return this.buildResult(1, "AppCtrl, grantAppPermission failed");
               }
            } catch (Exception e) {
               e.printStackTrace();
               errMsg = String.format("AppCtrl, grantAppPermission failed: %s", new Object[]{e.getMessage()});
            }
         }

         return this.buildResult(1, errMsg);
      }
   }

   public Bundle resolveActivity(String action, String[] categories, String attributes) {
      Log.i("DrametixSDK", String.format("AppCtrl, resolveActivityName(%s, %s)", new Object[]{categories.toString(), attributes}));
      // Checks run in order: action, then a categories array with at least one element, then
      // attributes. The first failing check returns code 1 before any bind is attempted.
      if(TextUtils.isEmpty(action)) {
         return this.buildResult(1, "AppCtrl, resolveActivity failed: action cannot be empty.");
      } else if(categories.length < 1) {
         return this.buildResult(1, "AppCtrl, resolveActivity failed: categories is Empty.");
      } else if(TextUtils.isEmpty(attributes)) {
         return this.buildResult(1, "AppCtrl, resolveActivity failed: packageName cannot be empty.");
      } else {
         this.waitForBind();
         AppCtrlAidl service = appCtrlService;
         String errMsg = "AppCtrlAidl is null";
         if(service != null) {
            try {
               Map result = service.queryInfo(action, categories, attributes);
               if(result != null) {
                  Bundle ret = this.buildResult(0, "AppCtrl, resolveActivity success");
                  // Every entry of the returned map is copied into the success Bundle next to
                  // errorCode and errorMsg. A map key equal to either of those names overwrites
                  // it.
                  Iterator iterator = result.entrySet().iterator();

                  while(iterator.hasNext()) {
                     Map.Entry entry = (Map.Entry)iterator.next();
                     // A key or value that is not a String throws ClassCastException. The catch
                     // below turns that into code 1 with the exception message.
                     ret.putString((String)entry.getKey(), (String)entry.getValue());
                  }

                  return ret;
               }

               // A null map from the service counts as failure.
               return this.buildResult(1, "AppCtrl, resolveActivity failed");
            } catch (Exception e) {
               e.printStackTrace();
               errMsg = String.format("AppCtrl, resolveActivity failed: %s", new Object[]{e.getMessage()});
            }
         }

         return this.buildResult(1, errMsg);
      }
   }

   /**
    * Runs the static bind on its own thread, so the caller can bound its wait with join.
    */
   class BindWaiter extends Thread {
      private Context context;

      public BindWaiter(Context context) {
         this.context = context;
      }

      void bindService() {
         AppCtrl.bindAppCtrlService();
      }

      public void run() {
         this.bindService();
         // Wakes any thread waiting on this waiter's monitor as soon as the bind attempt returns.
         synchronized(this) {
            this.notify();
         }
      }
   }
}
