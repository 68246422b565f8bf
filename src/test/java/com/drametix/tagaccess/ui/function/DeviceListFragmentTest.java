/*
 * Covers choosing and dropping the home reader from the device list. The first test pairs an Rp902
 * without connecting it, opens the list from the introduction screen, and announces the reader
 * until it is listed. Tapping its row must connect it, return home and store its address. The
 * second test starts connected, deactivates that reader from the active panel, and expects the
 * introduction screen back. Each test begins as a new process.
 */
package com.drametix.tagaccess.ui.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drametix.stuhfl.sim.Rp902Bluetooth;
import com.drametix.stuhfl.sim.ShadowRp902BluetoothDevice;
import com.drametix.tagaccess.AppStarter;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.service.MainService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRp902BluetoothDevice.class)
public class DeviceListFragmentTest {

    /** A new process: no reader left over from an earlier test in this JVM. */
    @Before
    public void freshProcess() {
        AppStarter.newProcess();
    }

    /**
     * The menu counts as shown only when the function layout exists and is visible and the
     * introduction is gone; findViewById returns null when the current screen has no such view.
     */
    private static boolean menuShown(MainActivity activity) {
        View function = activity.findViewById(R.id.layout_function);
        return function != null && function.getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.layout_introduction).getVisibility() == View.GONE;
    }

    @Test
    public void discoveredRp902IsListedAndChoosingItConnectsIt() throws Exception {
        AppStarter.pairRp902();
        MainActivity activity = AppStarter.start();
        // A reader that is paired but not connected leaves the home screen on the introduction.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_introduction).getVisibility());

        activity.findViewById(R.id.hotkey_device).performClick();
        AppStarter.idle(300);
        RecyclerView list = activity.findViewById(R.id.deviecListView);
        AppStarter.await(() -> {
            // The reader is announced on every poll; the wait ends only when exactly one entry is
            // listed, so repeated announcements must not add it twice.
            Rp902Bluetooth.announce(RuntimeEnvironment.getApplication(), AppStarter.RP902_NAME, AppStarter.RP902_ADDRESS);
            return list.getAdapter().getItemCount() == 1;
        });
        // Measuring and laying the list out at 1000x2000 px makes it create row holders, so
        // findViewHolderForAdapterPosition(0) returns a row instead of null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(AppStarter.RP902_NAME, ((TextView) row.findViewById(R.id.row_name)).getText().toString());
        assertEquals(AppStarter.RP902_ADDRESS, ((TextView) row.findViewById(R.id.row_mac)).getText().toString());

        row.findViewById(R.id.btn_action).performClick();
        AppStarter.await(() -> MainService.reader.isConnected());
        // the screen goes back home, where the status panel and the menu show the connected reader
        AppStarter.await(() -> menuShown(activity));
        // The empty-string default makes a missing HOME_DEVICE_ADDRESS fail the comparison with
        // the chosen address.
        assertEquals(AppStarter.RP902_ADDRESS, PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(SettingKey.HOME_DEVICE_ADDRESS.getKey(), ""));
        AppStarter.await(() -> AppStarter.RP902_NAME.equals(((TextView) activity.findViewById(R.id.linked_device_name)).getText().toString()));
    }

    @Test
    public void deactivatingTheHomeReaderReturnsToTheIntroduction() throws Exception {
        MainActivity activity = AppStarter.startWithRp902();
        activity.findViewById(R.id.hotkey_device).performClick();
        AppStarter.idle(300);
        // With a connected reader, the device list shows it in the active layout.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.active_layout).getVisibility());
        assertEquals(AppStarter.RP902_NAME, ((TextView) activity.findViewById(R.id.active_name)).getText().toString());

        activity.findViewById(R.id.btn_active_action).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the deactivation must hide the active layout, clear the service's reader and
        // store an empty home address; the default "x" tells a stored empty value apart from a
        // missing one.
        AppStarter.idle(500);
        assertEquals(View.GONE, activity.findViewById(R.id.active_layout).getVisibility());
        assertNull(MainService.reader.getReader());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(SettingKey.HOME_DEVICE_ADDRESS.getKey(), "x"));

        // Going back from the list must land on the introduction, not on the function menu.
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppStarter.await(() -> activity.findViewById(R.id.layout_introduction) != null
                && activity.findViewById(R.id.layout_introduction).getVisibility() == View.VISIBLE);
        assertTrue(activity.findViewById(R.id.layout_function).getVisibility() != View.VISIBLE);
    }
}
