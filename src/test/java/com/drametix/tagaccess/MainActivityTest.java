/*
 * Exercises MainActivity under Robolectric: its start and the service it asks for, a toast shown
 * from another thread, the document save flow, and the data wedge toggled by leaving and returning
 * to the foreground. Each test begins from newProcess, so statics such as MainService.reader start
 * empty despite earlier tests in the shared JVM. Robolectric only records started services, so the
 * last test builds and starts MainService itself before moving the activity through its states.
 */
package com.drametix.tagaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.drametix.tagaccess.service.MainService;
import com.drametix.tagaccess.util.TagUtils;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** A new process: no reader left over from an earlier test in this JVM. */
    @Before
    public void freshProcess() {
        // Resets MainService.reader, the LocalBroadcastManager instance and other singletons that
        // an earlier test's application would otherwise keep.
        AppStarter.newProcess();
    }

    @Test
    public void startShowsIntroductionAndStartsMainService() {
        // setup takes the activity through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertSame(activity, MainActivity.getInstance());
        // The service is only recorded as started, not run; the recorded intent names the class
        // the activity asked for.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());
        // no reader connected: the home screen shows the introduction, not the menu
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_introduction).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_function).getVisibility());
    }

    @Test
    public void toastFromAnotherThreadIsShownThroughTheHandler() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();

        // The toast is requested from a worker thread. It only appears once the main looper runs
        // what was posted to it, which happens after join.
        Thread worker = new Thread(() -> MainActivity.showToast("reader connected", Toast.LENGTH_LONG));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("reader connected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenDocumentReceivesTheSavedText() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The text stored under saveData is what is expected to reach the chosen document.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("saveData", "E2801160\n3074257B\n").commit();
        Uri uri = Uri.parse("content://documents/TagAccess1.txt");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // Anything the app writes to this uri through the content resolver lands in file.
        shadowOf(activity.getContentResolver()).registerOutputStream(uri, file);

        TagUtils.saveFile(activity, "TagAccess1.txt");
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());
        // Delivers the user's choice of uri back to the activity, which then writes the saved text
        // to it.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));

        assertEquals("E2801160\n3074257B\n", file.toString());
    }

    @Test
    public void backgroundDataWedgeRunsOnlyWhileTheAppIsInTheBackground() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Without this, MainService.getInstance would have no service for the assertions below.
        Robolectric.buildService(MainService.class, start).create().startCommand(0, 1);

        // With the activity paused and stopped, the service holds a data wedge, and that same
        // object is the activity's current fragment.
        controller.pause().stop();
        assertNotNull(MainService.getInstance().dataWedge);
        assertSame(MainService.getInstance().dataWedge, MainActivity.currentFragment);

        // Back in the foreground, the service drops its data wedge.
        controller.start().resume();
        assertNull(MainService.getInstance().dataWedge);
    }
}
