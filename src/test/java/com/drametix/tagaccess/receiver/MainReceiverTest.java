/*
 * Exercises the app's broadcast API the way another package would use it. Each request is an
 * action under the shared prefix that carries the asker's package name, and each answer is looked
 * up among the broadcasts the app addressed to that package. send builds and sends a request, then
 * idles briefly. reply scans every recorded broadcast and keeps the last match, so a later answer
 * to the same action replaces an earlier one. The tests cover receiver export flags, name and
 * state queries, trigger keys, reader state notifications, and settings export, reset and import.
 */
package com.drametix.tagaccess.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drametix.stuhfl.sim.Rp902Bluetooth;
import com.drametix.stuhfl.sim.Rp902Device;
import com.drametix.stuhfl.sim.ShadowRp902BluetoothDevice;
import com.drametix.tagaccess.AppStarter;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.service.MainService;

import app.reader.setting.TagOperation;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRp902BluetoothDevice.class)
public class MainReceiverTest {

    /** A new process: no reader left over from an earlier test in this JVM. */
    @Before
    public void freshProcess() {
        AppStarter.newProcess();
    }
    /**
     * Package name that each request gives as its sender; replies count only if they are addressed
     * to this package.
     */
    private static final String OTHER = "com.example.other";
    /**
     * Prefix joined to every request and reply action; matching is exact and case-sensitive.
     */
    private static final String API = "com.drametix.tagAccess.";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * extras must come in name/value pairs: send("export", "filepath", path) adds one string extra
     * named filepath.
     */
    private static void send(String action, String... extras) {
        Intent intent = new Intent(API + action).putExtra("packageName", OTHER);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        app().sendBroadcast(intent);
        AppStarter.idle(100);
    }

    /** The last broadcast with action that went to the other package. */
    private static Intent reply(String action) {
        // found is overwritten on each match, so the newest broadcast wins; with no match it stays
        // null, and callers that chain getXxxExtra then fail with a NullPointerException.
        Intent found = null;
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if ((API + action).equals(intent.getAction()) && OTHER.equals(intent.getPackage())) found = intent;
        }
        return found;
    }

    @Test
    public void nameAndStateQueriesAreAnsweredToTheAskingPackageOnExportedReceivers() throws Exception {
        AppStarter.startWithRp902();
        int exported = 0;
        int own = 0;
        // Receivers are sorted by filter action: the name-query and extended-port receivers must
        // carry RECEIVER_EXPORTED, and the data receiver must be not-exported. The counts after
        // the loop must be exactly two and one.
        for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(API + "get_device_name") || w.intentFilter.hasAction("com.drametix.EXTENDED_PORT")) {
                assertTrue(w.intentFilter.toString(), (w.flags & Context.RECEIVER_EXPORTED) != 0);
                exported++;
            }
            // the wedge text that is typed into the foreground app comes from this app alone
            if (w.intentFilter.hasAction("drametix.service.data")) {
                // assertEquals on the whole flags value allows no other flag bits beside
                // RECEIVER_NOT_EXPORTED.
                assertEquals(w.intentFilter.toString(), Context.RECEIVER_NOT_EXPORTED, w.flags);
                own++;
            }
        }
        assertEquals(2, exported);
        assertEquals(1, own);

        send("get_device_name");
        assertEquals(AppStarter.RP902_NAME, reply("get_device_name_reply").getStringExtra("name"));
        send("get_connection_state");
        // Right after startWithRp902 the state must be 1; -1 is only the default used when the
        // extra is missing.
        assertEquals(1, reply("get_connection_state_reply").getIntExtra("data", -1));
    }

    @Test
    public void triggerBroadcastsStartAndStopTheCurrentScreensRead() throws Exception {
        MainActivity activity = AppStarter.startWithRp902();
        activity.navigateTo(R.id.inventoryFragment);
        AppStarter.await(() -> activity.findViewById(R.id.inventory_action) != null
                && activity.findViewById(R.id.inventory_action).isEnabled());
        RecyclerView list = activity.findViewById(R.id.tagListView);

        // Trigger down must start a read that fills the tag list, and trigger up must stop it.
        send("triggerKey_down");
        AppStarter.await(() -> list.getAdapter().getItemCount() > 0);
        send("triggerKey_up");
        AppStarter.await(() -> MainService.reader.getReader().getState() == TagOperation.Stop);
        // The count is taken once the reader reports Stop and checked again after 500 ms of
        // idling, so any tag added after the stop fails the test.
        int count = list.getAdapter().getItemCount();
        AppStarter.idle(500);
        assertEquals(count, list.getAdapter().getItemCount());
    }

    @Test
    public void aPackageOnTheRequestListIsToldWhenTheReaderDropsAndReturns() throws Exception {
        AppStarter.startWithRp902();
        send("add_to_request_list", "name", OTHER);
        // Joining the request list must answer result 0 and also send a reader_state_change with
        // status 1, because the reader is already connected at that point.
        assertEquals(0, reply("add_to_request_list_reply").getIntExtra("result", -1));
        assertEquals(1, reply("reader_state_change").getIntExtra("status", -1));

        // the reader goes out of range
        Rp902Device device = Rp902Device.forAddress(AppStarter.RP902_ADDRESS);
        device.detach();
        // After the device detaches, the latest state change must carry status 0 together with the
        // reader's name.
        AppStarter.await(() -> reply("reader_state_change").getIntExtra("status", -1) == 0);
        assertEquals(AppStarter.RP902_NAME, reply("reader_state_change").getStringExtra("name"));

        // and comes back: the service's discovery finds it again
        AppStarter.await(() -> {
            // The reader is announced again on every poll while it is detached; once it is
            // attached, polling only waits for status 1.
            if (!device.isAttached()) Rp902Bluetooth.announce(app(), AppStarter.RP902_NAME, AppStarter.RP902_ADDRESS);
            return reply("reader_state_change").getIntExtra("status", -1) == 1;
        });
        assertEquals(AppStarter.RP902_ADDRESS, reply("reader_state_change").getStringExtra("address"));
    }

    @Test
    public void exportResetAndImportAnswerWithTheirResult() throws Exception {
        // External storage is set up as mounted before AppStarter.start runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir(app().getExternalFilesDir(null).getPath());
        AppStarter.start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        String key = SettingKey.BEEP_ON_READ.getKey();
        // BEEP_ON_READ is set to false so the reset can be seen turning it back to true and the
        // import can be seen restoring false.
        prefs.edit().putBoolean(key, false).commit();
        File file = new File(app().getFilesDir(), "export/TagAccess.conf");

        send("export", "filepath", file.getPath());
        assertEquals(0, reply("export_reply").getIntExtra("result", -1));
        assertTrue(file.isFile());

        // Reset is sent with an empty passcode and must answer result 0.
        send("reset", "passcode", "");
        assertEquals(0, reply("reset_reply").getIntExtra("result", -1));
        assertTrue(prefs.getBoolean(key, false));

        send("import", "filepath", file.getPath());
        assertEquals(0, reply("import_reply").getIntExtra("result", -1));
        assertFalse(prefs.getBoolean(key, true));

        // Importing a file that doesn't exist must answer result 1 with a non-null message.
        send("import", "filepath", new File(app().getFilesDir(), "missing.conf").getPath());
        Intent failed = reply("import_reply");
        assertEquals(1, failed.getIntExtra("result", -1));
        assertNotNull(failed.getStringExtra("message"));
    }
}
