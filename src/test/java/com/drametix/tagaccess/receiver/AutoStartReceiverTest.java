/*
 * Checks that a boot-completed broadcast opens the app only when the auto-start setting is on.
 * boot writes the setting, sends the broadcast, drains the main looper and returns the first
 * recorded activity start, or null if there was none. The positive test then builds that activity
 * from the returned intent and checks which service it asks to start.
 */
package com.drametix.tagaccess.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.service.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoStartReceiverTest {

    private static Intent boot(boolean autoStart) {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(SettingKey.AUTO_START.getKey(), autoStart).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered on the main looper, so idling it runs the receiver before the
        // recorded activity start is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void bootWithAutoStartOpensTheAppWhichStartsItsService() {
        Intent start = boot(true);
        assertNotNull(start);
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());

        // setup() takes the activity through create, start and resume, after which its service
        // request is the next one recorded.
        Robolectric.buildActivity(MainActivity.class, start).setup();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MainService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void bootWithoutAutoStartDoesNothing() {
        // With the setting off, no activity start and no service start may be recorded.
        assertNull(boot(false));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
