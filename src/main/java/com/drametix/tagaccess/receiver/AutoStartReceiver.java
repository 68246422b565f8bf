/*
 * Boot-style broadcast handler that reopens the app's main screen when the auto-start preference
 * is on and the main service is not already running.
 */
package com.drametix.tagaccess.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.service.MainService;

import org.tinylog.Logger;

public class AutoStartReceiver extends BroadcastReceiver {

    /**
     * Walks the running-service list and matches MainService by its full class name; the first
     * match returns true.
     */
    private boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MainService.class.getName().equals(service.service.getClassName())) {
                Logger.debug(MainService.class.getName() + " is running");
                return true;
            }
        }
        return false;
    }

    /**
     * The preference is read with its declared default, so a never-set option falls back to that
     * default.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        Logger.debug("Get intent = " + intent);
        SettingKey key = SettingKey.AUTO_START;
        // Both conditions must hold; a running service or a disabled preference makes this
        // broadcast do nothing.
        if (sharedPref.getBoolean(key.getKey(), (Boolean) key.getDefaultValue()) && !isServiceRunning(context)) {
            Logger.info("Start Service: " + MainService.class.getName());
            // MainActivity is started, not the service, and FLAG_ACTIVITY_NEW_TASK is required
            // because a receiver context has no task of its own.
            context.startActivity(new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
