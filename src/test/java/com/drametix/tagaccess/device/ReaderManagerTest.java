/*
 * Starts the app on an HT730 or a PA768 with the device-manager service installed, then waits
 * through AppStarter.await for the shared MainService.reader to reach each state. The built-in
 * radio reports the four EPCS, which every inventory run must list. Each test begins in a new
 * process by way of startOn, and the @After method disconnects the reader on its own thread while
 * idling, so the next test starts with no reader still powered on.
 */
package com.drametix.tagaccess.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import com.drametix.tagaccess.AppStarter;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.adapter.TagListAdapter;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.service.MainService;

import app.reader.rfid.RfidReader;
import app.reader.setting.TagOperation;
import app.rfid.pogo.PogoRfidReader;
import dmservice.DmService;
import dmservice.DmServiceInstaller;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** The built-in readers of the HT730 and of the RG768 gun on a PA768, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ReaderManagerTest {
    /**
     * The tags each inventory must list; item counts are compared with this array's length.
     */
    private static final String[] EPCS = {"3074257BF7194E4000001A85", "3074257BF7194E4000001A86",
            "3074257BF71A4E4000000C41", "E20034120000000000001234"};

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the app on this handheld, with its device-manager service and built-in radio. The earlier
     * start is dropped first, so that none of its key-map calls still under way reach the new service.
     */
    public static MainActivity startOn(String device) throws Exception {
        ShadowBuild.setDevice(device);
        AppStarter.newProcess();
        DmServiceInstaller.install(RuntimeEnvironment.getApplication());
        return AppStarter.start();
    }

    /**
     * Shuts the reader down as the service does at power off, so that nothing of this start powers
     * the shared device-manager stand-in off under the next test.
     */
    @After
    public void shutDown() throws Exception {
        // Skipped when no start made a reader; active is cleared first, then disconnect runs on
        // its own thread while the main looper is idled in 20 ms steps, so main-thread work keeps
        // running while disconnect is under way.
        if (MainService.reader != null && MainService.reader.getReader() != null) {
            MainService.reader.active = false;
            Thread off = new Thread(MainService.reader.getReader()::disconnect);
            off.start();
            while (off.isAlive()) AppStarter.idle(20);
        }
        // One more second of idling lets callbacks left by the disconnect run before the next
        // test.
        AppStarter.idle(1000);
    }

    /**
     * Waits until the reader is connected and of the given class, e.g. RfidReader on an HT730 or
     * PogoRfidReader on a PA768.
     */
    private MainActivity startOn(String device, Class<?> readerClass) throws Exception {
        MainActivity activity = startOn(device);
        AppStarter.await(() -> MainService.reader.isConnected() && readerClass.isInstance(MainService.reader.getReader()));
        return activity;
    }

    private static TagListAdapter openInventory(MainActivity activity) {
        // Navigation goes through the static MainActivity instance; the adapter is read only once
        // the inventory button exists and is enabled, taken as the fragment being ready.
        MainActivity.getInstance().navigateTo(R.id.inventoryFragment);
        AppStarter.await(() -> activity.findViewById(R.id.inventory_action) != null
                && activity.findViewById(R.id.inventory_action).isEnabled());
        return (TagListAdapter) ((RecyclerView) activity.findViewById(R.id.tagListView)).getAdapter();
    }

    private static boolean stopped() {
        // A run counts as finished when the underlying reader reports the Stop operation.
        return MainService.reader.getReader().getState() == TagOperation.Stop;
    }

    @Test
    public void ht730StartConnectsTheBuiltInReaderAndItsInventoryListsTheTags() throws Exception {
        MainActivity activity = startOn("HT730", RfidReader.class);
        TagListAdapter adapter = openInventory(activity);

        // The first click starts the inventory and the second stops it; the adapter's tags must
        // hold every EPC once the reader is back at Stop.
        activity.findViewById(R.id.inventory_action).performClick();
        AppStarter.await(() -> adapter.getItemCount() == EPCS.length);
        activity.findViewById(R.id.inventory_action).performClick();
        AppStarter.await(ReaderManagerTest::stopped);
        for (String epc : EPCS) assertTrue(epc, adapter.getTags().containsKey(epc));
    }

    @Test
    public void pa768GunDetachDisconnectsAndAttachReconnects() throws Exception {
        startOn("PA768", PogoRfidReader.class);

        // attachGun false must drop the connection, and true must bring back a connected
        // PogoRfidReader.
        DmService.attachGun(app, false);
        AppStarter.await(() -> !MainService.reader.isConnected());
        DmService.attachGun(app, true);
        AppStarter.await(() -> MainService.reader.isConnected() && MainService.reader.getReader() instanceof PogoRfidReader);
    }

    @Test
    public void pa768GunScanKeyStartsAndStopsInventory() throws Exception {
        MainActivity activity = startOn("PA768", PogoRfidReader.class);
        TagListAdapter adapter = openInventory(activity);
        // the app maps the gun's scan key (294) to its RFID_GUN broadcasts once connected
        AppStarter.await(() -> DmService.mappedAction("294", true) != null);

        // The service must accept both the press and the release of key 294; the press must start
        // an inventory that reaches all four tags and the release must stop it.
        assertTrue(DmService.pressKey(app, "294", true));
        AppStarter.await(() -> adapter.getItemCount() == EPCS.length);
        assertTrue(DmService.pressKey(app, "294", false));
        AppStarter.await(ReaderManagerTest::stopped);
        for (String epc : EPCS) assertTrue(epc, adapter.getTags().containsKey(epc));
    }

    @Test
    public void ht730DevicesScreenListsTheBuiltInReaderAndChoosingItConnectsIt() throws Exception {
        // the home device is an RP902 chosen earlier and now out of range
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(SettingKey.HOME_DEVICE_NAME.getKey(), AppStarter.RP902_NAME)
                .putString(SettingKey.HOME_DEVICE_ADDRESS.getKey(), AppStarter.RP902_ADDRESS).commit();
        // Started without a reader class, so the start does not wait for a connection that the
        // saved RP902 cannot give.
        MainActivity activity = startOn("HT730");
        activity.findViewById(R.id.hotkey_device).performClick();
        AppStarter.idle(300);
        RecyclerView list = activity.findViewById(R.id.deviecListView);
        AppStarter.await(() -> list.getAdapter().getItemCount() == 1);
        // Zero measure specs and a 1000 by 2000 layout make the RecyclerView bind its first row,
        // so its view holder exists.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("HT730UHF", ((TextView) row.findViewById(R.id.row_name)).getText().toString());

        // Choosing the row must connect an RfidReader and store the built-in reader's name as the
        // home device.
        row.findViewById(R.id.btn_action).performClick();
        AppStarter.await(() -> MainService.reader.isConnected() && MainService.reader.getReader() instanceof RfidReader);
        assertEquals("HT730UHF", PreferenceManager.getDefaultSharedPreferences(app).getString(SettingKey.HOME_DEVICE_NAME.getKey(), ""));
    }
}
