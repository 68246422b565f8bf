/*
 * Robolectric tests of the GTIN scan-match screen. The screen first takes a barcode, from a
 * broadcast of a scan service or from a camera activity. It then reads one tag and compares the
 * tag's GTIN with the barcode's GTIN. The counters and the panel colour show the result. The
 * camera test pauses the main activity, runs the scanner activity and fires its decode callback
 * through reflection. It then resumes the main activity by hand to reproduce the system's round
 * trip.
 */
package com.drametix.tagaccess.ui.function.barcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.drametix.stuhfl.sim.ShadowRp902BluetoothDevice;
import com.drametix.tagaccess.AppStarter;
import com.drametix.tagaccess.DecoratedBarcodeActivity;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.bluetooth.TagCompareViewModel;
import com.drametix.tagaccess.ui.setting.profile.ProfileAction;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRp902BluetoothDevice.class)
public class GtinScanMatchFragmentTest {
    /** The reader of this test's start is let go, so it cannot feed the next test's screen. */
    @After
    public void disconnectReader() {
        AppStarter.newProcess();
    }

    /** GTIN of the stand-in's first tag, SGTIN-96 3074257BF7194E4000001A85 */
    private static final String GTIN = "80614141123458";

    /**
     * Runs before every test, so each app start builds a fresh profile store.
     */
    @Before
    public void forgetEarlierStart() throws Exception {
        Field settings = ProfileAction.class.getDeclaredField("settings");
        settings.setAccessible(true);
        settings.set(null, null);
    }

    /**
     * Waits until the action button is enabled, which means the reader is connected and the screen
     * is ready.
     */
    private static MainActivity openScanMatch() throws Exception {
        MainActivity activity = AppStarter.startWithRp902();
        activity.navigateTo(R.id.gtinScanMatchFragment);
        AppStarter.await(() -> activity.findViewById(R.id.gtin_scan_match_action) != null
                && activity.findViewById(R.id.gtin_scan_match_action).isEnabled());
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The action button in the tag step reads one tag, which is compared with the barcode's GTIN. */
    private static void readTag(MainActivity activity, int results) {
        activity.findViewById(R.id.gtin_scan_match_action).performClick();
        AppStarter.await(() -> text(activity, R.id.gtin_scan_match_history).equals(String.valueOf(results)));
    }

    /**
     * The barcode panel's background is expected to be a plain ColorDrawable; the tests read its
     * colour to check for a match (green) or a mismatch (red).
     */
    private static int panelColor(MainActivity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.layout_gtin_scan_match_barcode).getBackground()).getColor();
    }

    @Test
    public void scanServiceBarcodeIsComparedWithTheReadTag() throws Exception {
        // The manufacturer is set before openScanMatch, so it is already in place when the app
        // starts and builds its screens.
        ShadowBuild.setManufacturer("Drametix_Electronics");
        MainActivity activity = openScanMatch();

        // A GS1 element string: application identifier 01 carries the GTIN and 21 a serial number,
        // and only the GTIN appears in the barcode field.
        activity.sendBroadcast(new Intent("drametix.scanservice.data").putExtra("text", "(01)" + GTIN + "(21)1001"));
        AppStarter.idle(100);
        assertEquals(GTIN, text(activity, R.id.gtin_scan_match_barcode));
        readTag(activity, 1);
        assertEquals(GTIN, text(activity, R.id.gtin_scan_match_tag));
        assertEquals("1", text(activity, R.id.gtin_scan_match_ok));
        assertEquals(Color.GREEN, panelColor(activity));

        // A pause between the first result and the next scan.
        AppStarter.idle(500);
        activity.sendBroadcast(new Intent("drametix.scanservice.data").putExtra("text", "4006381333931"));
        AppStarter.idle(100);
        // A 13-digit code is shown with one leading zero, as a 14-digit GTIN: 4006381333931
        // becomes 04006381333931.
        assertEquals("04006381333931", text(activity, R.id.gtin_scan_match_barcode));
        readTag(activity, 2);
        // That GTIN is not the read tag's GTIN, so the error counter rises to 1 and the panel
        // turns red.
        assertEquals("1", text(activity, R.id.gtin_scan_match_error));
        assertEquals(Color.RED, panelColor(activity));
    }

    @Test
    public void withoutCameraPermissionTheButtonAsksForItAndARefusalIsTold() throws Exception {
        // The device is given a camera so the button goes to camera mode, while the permission is
        // denied.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        MainActivity activity = openScanMatch();
        activity.findViewById(R.id.gtin_scan_match_action).performClick();
        AppStarter.idle(100);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // Delivers the request's own code and permissions with a denied result, as the system
        // would after the user refuses.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AppStarter.idle(100);
        assertEquals(activity.getString(R.string.dialog_msg_unable_camera_access),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void cameraBarcodeReachesTheComparison() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = openScanMatch();

        // barcode step in camera mode: the button opens the camera activity
        activity.findViewById(R.id.gtin_scan_match_action).performClick();
        AppStarter.idle(100);
        // Started intents without a component, such as the permission requests made at app start,
        // are skipped until the explicit scanner intent appears.
        Intent camera;
        do {
            // (the permission requests of the app's start come first)
            camera = shadowOf(activity).getNextStartedActivity();
            assertNotNull(camera);
        } while (camera.getComponent() == null);
        assertEquals(DecoratedBarcodeActivity.class.getName(), camera.getComponent().getClassName());
        // the system pauses the app's screen for the camera and resumes it when the camera finishes
        Instrumentation system = ReflectionHelpers.getField(activity, "mInstrumentation");
        system.callActivityOnPause(activity);
        // The scanner activity is built from the captured intent, so it gets the extras the app
        // put there.
        ActivityController<DecoratedBarcodeActivity> scanner = Robolectric.buildActivity(DecoratedBarcodeActivity.class, camera).setup();

        // the camera decodes a barcode
        Field callback = DecoratedBarcodeActivity.class.getDeclaredField("barcodeCallback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(scanner.get())).barcodeResult(new BarcodeResult(
                new Result("(01)" + GTIN + "(21)1001", null, null, BarcodeFormat.DATA_MATRIX), null));
        assertEquals(true, scanner.get().isFinishing());
        system.callActivityOnResume(activity);
        // onPostResume is protected, so it is called by reflection to complete the resume.
        ReflectionHelpers.callInstanceMethod(activity, "onPostResume");
        AppStarter.await(() -> activity.findViewById(R.id.gtin_scan_match_action).isEnabled());

        // The decoded GTIN must reach the shared TagCompareViewModel as well as the barcode field.
        assertEquals(GTIN, new ViewModelProvider(activity).get(TagCompareViewModel.class).getExpectedGtin());
        assertEquals(GTIN, text(activity, R.id.gtin_scan_match_barcode));
        readTag(activity, 1);
        assertEquals("1", text(activity, R.id.gtin_scan_match_ok));
    }
}
