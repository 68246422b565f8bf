package com.drametix.tagaccess;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import app.filectrl.FileCtrl;
import app.keymap.KeymapConfigWriter;
import app.keymap.KeymapCtrl;

import com.drametix.stuhfl.sim.Rp902Bluetooth;
import com.drametix.stuhfl.sim.Rp902Device;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.service.MainService;
import com.drametix.tagaccess.ui.setting.profile.ProfileAction;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import device.flags.DeviceModelFlags;
import reader.uhf.st25ru3993.St25ru3993UhfReader;

/**
 * The host's part of a start: the launcher opens MainActivity and the system starts the service that
 * it asks for. The RP902 stand-in can be paired and saved as the home device first, as the Devices
 * screen leaves it. Test classes that use the RP902 need @Config(shadows = ShadowRp902BluetoothDevice.class).
 */
public final class AppStarter {
    public static final String RP902_NAME = "RP902-0001";
    public static final String RP902_ADDRESS = "00:11:22:33:44:55";
    public static final String RP902_SERIAL = "RP902A0001";

    private AppStarter() {
    }

    public static MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        newProcess();
        // the device's own battery, which the app reads through BatteryManager
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);
        idle(300);
        return activity;
    }

    /**
     * A new process: the app's statics start empty, and an earlier run's reader link is gone. Tests
     * share one JVM, in which an earlier test's reader, singletons and the application they hold live on.
     */
    public static void newProcess() {
        if (MainService.reader != null && MainService.reader.getReader() != null) {
            // the earlier service must not hear its Disconnected: arriving late, it would make the
            // new start's reader (the same static) connect a second time
            MainService.reader.active = false;
            MainService.reader.getReader().removeListener(MainService.getInstance());
            MainService.reader.getReader().disconnect();
            idle(100);
        }
        MainService.reader = null;
        // the earlier start's screens stay registered with the process's LocalBroadcastManager, and
        // the singletons keep the earlier test's application and the services bound through it
        setStaticField(ProfileAction.class, "settings", null);
        setStaticField(LocalBroadcastManager.class, "mInstance", null);
        setStaticField(KeymapCtrl.class, "instance", null);
        setStaticField(KeymapCtrl.class, "keymapService", null);
        setStaticField(KeymapConfigWriter.class, "instance", null);
        setStaticField(FileCtrl.class, "instance", null);
        // the RSSI offset is read from the RP902's chip when a reader starts
        setStaticField(St25ru3993UhfReader.class, "rssiOffset", 0.0);
        // the model flags are set once, from the device that the process starts on
        DeviceModelFlags.isHt730 = Build.DEVICE.toLowerCase().equals("ht730");
    }

    /** Pairs the RP902 stand-in, saves it as the home device and starts the app until it is connected. */
    public static MainActivity startWithRp902() throws Exception {
        Rp902Device device = pairRp902();
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(SettingKey.HOME_DEVICE_NAME.getKey(), RP902_NAME)
                .putString(SettingKey.HOME_DEVICE_ADDRESS.getKey(), RP902_ADDRESS).commit();
        MainActivity activity = start();
        // the reader answers the discovery that the service starts for its home device
        await(() -> {
            if (!device.isAttached()) {
                Rp902Bluetooth.announce(app, RP902_NAME, RP902_ADDRESS);
            }
            return MainService.reader.isConnected() && MainService.reader.getReader().getFirmwareVersion() != null;
        });
        idle(500);
        return activity;
    }

    public static Rp902Device pairRp902() throws Exception {
        return Rp902Bluetooth.pair(RP902_NAME, RP902_ADDRESS, RP902_SERIAL);
    }

    /** Runs the main looper while the reader threads work, for about ms milliseconds. */
    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap at the view's place on screen: it reaches whatever lies there. */
    public static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    /** Runs call off the main thread (service binding must), running the main looper meanwhile. */
    public static <T> T offMain(Callable<T> call) throws Exception {
        Future<T> future = Executors.newSingleThreadExecutor().submit(call);
        while (!future.isDone()) {
            idle(0);
            Thread.sleep(10);
        }
        return future.get();
    }

    /** Waits up to 30 s for condition, running the main looper. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            idle(0);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
