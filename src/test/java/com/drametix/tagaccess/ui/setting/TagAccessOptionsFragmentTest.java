/*
 * Exercises the options screen reached from settings. One test picks another installed app to
 * launch and checks that it is started after the reader disconnects and reconnects. The other test
 * checks start-on-boot and the temperature unit. openOptions navigates to settings and clicks the
 * options row. started pops Robolectric's queue of started activity intents, so each call sees
 * only launches since the previous one. Both tests read their results back from the default
 * SharedPreferences.
 */
package com.drametix.tagaccess.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.drametix.stuhfl.sim.Rp902Bluetooth;
import com.drametix.stuhfl.sim.Rp902Device;
import com.drametix.stuhfl.sim.ShadowRp902BluetoothDevice;
import com.drametix.tagaccess.AppStarter;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.service.MainService;
import com.drametix.tagaccess.ui.component.ToggleTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRp902BluetoothDevice.class)
public class TagAccessOptionsFragmentTest {
    /**
     * Package of the app registered with the package manager, so that it appears in the launch
     * chooser.
     */
    private static final String STOCK_APP = "com.example.stockcount";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    private static void openOptions(MainActivity activity) {
        activity.navigateTo(R.id.settingFragment);
        AppStarter.idle(200);
        activity.findViewById(R.id.setting_options).performClick();
        AppStarter.idle(300);
    }

    /** Whether an activity of pkg was started since the last call. */
    private static boolean started(String pkg) {
        // Pops intents until one names pkg; a match returns at once and leaves any later intents
        // queued, while a miss empties the whole queue.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            // && binds tighter than ||, so a match is either the component's package or the
            // intent's explicit package.
            if (i.getComponent() != null && pkg.equals(i.getComponent().getPackageName())
                    || pkg.equals(i.getPackage())) return true;
        }
        return false;
    }

    @Test
    public void theChosenAppIsStartedWhenTheReaderConnects() throws Exception {
        // another app with a launcher activity on the device
        ComponentName stock = new ComponentName(STOCK_APP, STOCK_APP + ".MainActivity");
        // Registering the activity together with a MAIN/LAUNCHER filter makes the package manager
        // list it as a launchable app.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(stock);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(stock, launcher);

        MainActivity activity = AppStarter.startWithRp902();
        openOptions(activity);
        activity.findViewById(R.id.auto_launch).performClick();
        AppStarter.idle(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int position = -1;
        // Scans the chooser rows for a label containing the package name; if several rows match,
        // the last one wins.
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            if (dialog.getListView().getAdapter().getItem(i).toString().contains("stockcount")) position = i;
        }
        // Requires the app to be found and not to sit in the first row.
        assertTrue(position > 0);
        dialog.getListView().setItemChecked(position, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStarter.idle(100);
        assertEquals(STOCK_APP, prefs().getString(SettingKey.AUTO_LAUNCH.getKey(), ""));
        // Discards any launch caused by the choice itself, so the later checks count only launches
        // after reconnecting.
        started(STOCK_APP);

        // back on the home screen, the reader goes out of range and comes back
        activity.onBackPressed();
        activity.onBackPressed();
        AppStarter.idle(200);
        Rp902Device device = Rp902Device.forAddress(AppStarter.RP902_ADDRESS);
        // Detaching drops the link, and the wait confirms that the service has seen the
        // disconnect.
        device.detach();
        AppStarter.await(() -> !MainService.reader.isConnected());
        // Nothing is launched while the reader is away.
        assertFalse(started(STOCK_APP));
        // A one-element array lets the lambda keep state; |= keeps true once a launch is seen,
        // because started consumes the intents it reads.
        boolean[] launched = {false};
        AppStarter.await(() -> {
            // Announces the reader again on each poll while it is detached, so the reconnect is
            // retried until it succeeds; the wait ends when the app has been launched.
            if (!device.isAttached()) Rp902Bluetooth.announce(app(), AppStarter.RP902_NAME, AppStarter.RP902_ADDRESS);
            return launched[0] |= started(STOCK_APP);
        });
    }

    @Test
    public void startOnBootAndTheTemperatureUnitAreStoredAndUsed() throws Exception {
        // Grants the draw-over-other-apps permission before the activity starts.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = AppStarter.startWithRp902();
        openOptions(activity);

        ((CompoundButton) activity.findViewById(R.id.auto_start)).setChecked(true);
        AppStarter.idle(100);
        assertTrue(prefs().getBoolean(SettingKey.AUTO_START.getKey(), false));
        // after a reboot, with the service not running, the receiver opens the app
        while (shadowOf(app()).getNextStartedActivity() != null) ;
        // The broadcast reaches the app's receivers as it would after a reboot, while the activity
        // under test is still alive.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppStarter.idle(100);
        Intent boot = shadowOf(app()).getNextStartedActivity();
        assertNotNull(boot);
        assertEquals(MainActivity.class.getName(), boot.getComponent().getClassName());

        // Celsius by default; switched to Fahrenheit, the status panel shows degrees Fahrenheit
        ToggleTextView unit = activity.findViewById(R.id.toggle_temperature_unit);
        // Checked means Celsius, the default.
        assertTrue(unit.getToggleButton().isChecked());
        unit.getToggleButton().setChecked(false);
        AppStarter.idle(100);
        // Unchecking stores false for the unit, and the status panel label switches to Fahrenheit.
        assertFalse(prefs().getBoolean(SettingKey.TEMPERATURE_UNIT.getKey(), true));
        assertEquals(activity.getString(R.string.fahrenheit), ((TextView) activity.findViewById(R.id.txt_tem_unit)).getText().toString());
    }
}
