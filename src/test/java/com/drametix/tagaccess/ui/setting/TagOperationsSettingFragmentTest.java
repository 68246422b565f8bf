/*
 * Checks that the tag-operation and tag-finder profiles chosen in settings are stored, and that
 * the read/write and find screens run the reader at each profile's transmit power. It also checks
 * that a settings reset restores both defaults. The power is read by reflection from the device
 * object's private chipConfig map, where the level is kept as dBm minus 30. chooseProfile and
 * openTagScreen drive navigation. The @Before hook clears a static store so that each test's
 * application seeds its own profiles.
 */
package com.drametix.tagaccess.ui.setting;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.drametix.stuhfl.sim.Rp902Device;
import com.drametix.stuhfl.sim.ShadowRp902BluetoothDevice;
import com.drametix.stuhflBridge.BR_Link;
import com.drametix.tagaccess.AppStarter;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.service.MainService;
import com.drametix.tagaccess.ui.component.TitleTextView;
import com.drametix.tagaccess.ui.setting.profile.ProfileAction;
import com.drametix.tagaccess.util.SettingsDialogs;

import app.reader.setting.TagOperation;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRp902BluetoothDevice.class)
public class TagOperationsSettingFragmentTest {
    /**
     * Tag ID handed to the tag screens as the "tagEpc" argument.
     */
    private static final String EPC = "3074257BF7194E4000001A85";

    private MainActivity activity;
    private Rp902Device rp902;

    /** The stand-in's transmit level (power - 30 dBm). */
    @SuppressWarnings("unchecked")
    private int txLevel() {
        try {
            // chipConfig maps a parameter group to its named values; the TX/RX group holds
            // txOutputLevel.
            Field f = Rp902Device.class.getDeclaredField("chipConfig");
            f.setAccessible(true);
            // Reads under the device's monitor so the read does not interleave with code that
            // holds the same lock.
            synchronized (rp902) {
                return ((Number) ((Map<Integer, Map<String, Object>>) f.get(rp902)).get(BR_Link.PARAM_TXRX_CFG)
                        .get("txOutputLevel")).intValue();
            }
        } catch (ReflectiveOperationException e) {
            // A missing field or refused access fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    /** Opens a Settings row and picks the profile on its screen. */
    private void chooseProfile(int settingsRow, String profile) {
        activity.navigateTo(R.id.settingFragment);
        AppStarter.idle(200);
        activity.findViewById(settingsRow).performClick();
        AppStarter.idle(200);
        activity.findViewById(R.id.active_profile).performClick();
        AppStarter.idle(0);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Collects every label, separated by '|', so a failing assertion shows what the list held.
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < choice.getListView().getAdapter().getCount(); i++) {
            items.append(choice.getListView().getAdapter().getItem(i)).append('|');
            // Checks the row whose label equals profile exactly; if no row matches, nothing is
            // checked and the assertion on the shown text fails.
            if (profile.equals(choice.getListView().getAdapter().getItem(i).toString())) {
                choice.getListView().setItemChecked(i, true);
            }
        }
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStarter.idle(100);
        // The row's own text is read back to confirm that the choice took effect.
        TextView shown = ((TitleTextView) activity.findViewById(R.id.active_profile)).getTextView();
        assertEquals(items.toString(), profile, shown.getText().toString());
    }

    private void openTagScreen(int destination, int readyId) {
        Bundle args = new Bundle();
        args.putString("tagEpc", EPC);
        activity.navigateTo(destination, args);
        // The screen counts as ready once its action button exists and is enabled.
        AppStarter.await(() -> activity.findViewById(readyId) != null && activity.findViewById(readyId).isEnabled());
    }

    @Before
    public void forgetTheLastTestsProfileStore() throws Exception {
        // ProfileAction keeps its store in a static field, which would still point at an earlier
        // test's application; MainActivity then seeds the profiles into that one
        Field store = ProfileAction.class.getDeclaredField("settings");
        store.setAccessible(true);
        // A static field takes a null target; setting it to null makes the next start create a
        // fresh store.
        store.set(null, null);
    }

    @Test
    public void tagOperationAndFinderProfilesAreStoredUsedByTheirScreensAndReset() throws Exception {
        activity = AppStarter.startWithRp902();
        rp902 = Rp902Device.forAddress(AppStarter.RP902_ADDRESS);
        // Reads stored values by SettingKey so they can be compared with what the screens chose.
        SettingsDialogs settings = new SettingsDialogs(activity);

        // RP902 profiles: Long Range 27 dBm, Rapid Read 22 dBm
        chooseProfile(R.id.setting_tag_operation, ProfileAction.longRangeProfile);
        chooseProfile(R.id.setting_tag_finder, ProfileAction.rapidReadProfile);
        assertEquals(ProfileAction.longRangeProfile, settings.getString(SettingKey.TAG_OPERATION_PROFILE));
        assertEquals(ProfileAction.rapidReadProfile, settings.getString(SettingKey.TAG_FINDER_PROFILE));

        // reading a tag runs at the tag-operation profile's power
        openTagScreen(R.id.tagReadWriteFragment, R.id.btn_read_all);
        activity.findViewById(R.id.btn_read_all).performClick();
        // Long Range is 27 dBm, so the level waited for is 27 - 30 = -3.
        AppStarter.await(() -> txLevel() == 27 - 30);
        // the read runs off the UI thread: it has ended once the last bank, User, is shown and
        // read-all is on again
        AppStarter.await(() -> ((TextView) activity.findViewById(R.id.edit_user)).getText().length() > 0
                && activity.findViewById(R.id.btn_read_all).isEnabled());

        // finding it runs at the finder profile's power
        openTagScreen(R.id.tagFindFragment, R.id.action_run);
        activity.findViewById(R.id.action_run).performClick();
        // Once the finder's inventory is running, the level must be 22 - 30 = -8, the Rapid Read
        // power.
        AppStarter.await(() -> MainService.reader.getReader().getState() == TagOperation.Inventory6c);
        assertEquals(22 - 30, txLevel());
        // A second click stops the run; waiting for Stop leaves the reader idle before the reset.
        activity.findViewById(R.id.action_run).performClick();
        AppStarter.await(() -> MainService.reader.getReader().getState() == TagOperation.Stop);

        // the settings reset gives both screens their default profiles again
        activity.navigateTo(R.id.settingFragment);
        AppStarter.idle(200);
        activity.findViewById(R.id.setting_function).performClick();
        AppStarter.idle(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.action_reset).performClick();
        // Reset is asynchronous; once the operation profile is no longer Long Range, both keys are
        // compared with their defaults.
        AppStarter.await(() -> !ProfileAction.longRangeProfile.equals(settings.getString(SettingKey.TAG_OPERATION_PROFILE)));
        assertEquals(SettingKey.TAG_OPERATION_PROFILE.getDefaultValue(), settings.getString(SettingKey.TAG_OPERATION_PROFILE));
        assertEquals(SettingKey.TAG_FINDER_PROFILE.getDefaultValue(), settings.getString(SettingKey.TAG_FINDER_PROFILE));
    }
}
