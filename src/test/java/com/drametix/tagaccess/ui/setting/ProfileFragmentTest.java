/*
 * Robolectric tests of the profile editor and of a profile's use by inventory. The @Before step
 * builds MainActivity with real spinner selection, resets ProfileAction's static store to the
 * built-in profiles and opens the profile screen. The first test drives the name and
 * inventory-time dialogs and checks that refused input keeps the dialog open with an error toast
 * and leaves the shown value unchanged. The second starts the app with an RP902, adds, renames and
 * selects a profile for inventory, and runs one inventory. It then reads the reader's chip
 * configuration by reflection to check power and session.
 */
package com.drametix.tagaccess.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.drametix.stuhfl.sim.Rp902Device;
import com.drametix.stuhfl.sim.ShadowRp902BluetoothDevice;
import com.drametix.stuhflBridge.BR_Link;
import com.drametix.tagaccess.AppStarter;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.service.MainService;
import com.drametix.tagaccess.ui.setting.profile.ProfileAction;
import com.drametix.tagaccess.util.SettingsDialogs;

import app.reader.setting.TagOperation;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRp902BluetoothDevice.class)
public class ProfileFragmentTest {
    /**
     * Replaced in the second test by an app started with the reader.
     */
    private MainActivity activity;
    /**
     * Found by destination id after navigation; tests click its binding's views directly.
     */
    private ProfileFragment fragment;

    @Before
    public void openProfiles() throws Exception {
        // Robolectric's spinner otherwise reports every setSelection at once, even an unchanged one
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Built without a reader; the first test needs only the UI.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the built-in profiles, as after a settings reset; ProfileAction keeps its store in a
        // static field, which would still point at an earlier test's activity
        java.lang.reflect.Field store = ProfileAction.class.getDeclaredField("settings");
        store.setAccessible(true);
        store.set(null, null);
        // Seeds the built-in profiles into the fresh store, so the name checks run against them.
        ProfileAction.initDefaultProfiles();
        activity.navigateTo(R.id.mainProfile);
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (ProfileFragment) activity.findFragmentById(R.id.mainProfile);
    }

    /** Types the text into the shown dialog and presses OK; returns the dialog. */
    private AlertDialog confirm(String text, int editId) {
        // Idles first so a dialog opened by the preceding click exists; returns it so the caller
        // can check that it stayed open.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(editId)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void newProfileRefusesATakenOrEmptyNameAndAnOutOfRangeTime() {
        // Add opens the name dialog straight away.
        fragment.binding.btnAdd.performClick();
        // the name the lists show for the built-in tag-operation profile is reserved
        confirm(activity.getString(R.string.profile_default_tag_operation), R.id.edittext_string);
        assertEquals(activity.getString(R.string.reserved_word), ShadowToast.getTextOfLatestToast());
        // A free name is accepted and starts the new profile.
        confirm("Dock door", R.id.edittext_string);
        // in add mode the name row asks for the name again, through ProfileNameConfirmClickListener
        fragment.binding.profileName.performClick();

        // defaultProfile is already taken, so the dialog stays open with the duplicate toast. An
        // empty name is refused next, and the row still shows Dock door.
        AlertDialog dialog = confirm(ProfileAction.defaultProfile, R.id.edittext_string);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.duplicate_profile_name), ShadowToast.getTextOfLatestToast());
        confirm("", R.id.edittext_string);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.empty_profile_name), ShadowToast.getTextOfLatestToast());
        assertEquals("Dock door", fragment.binding.profileName.getText().toString());
        // Dismissed so that getLatestDialog returns the time dialog opened next.
        dialog.dismiss();

        // ProfileNumberConfirmClickListener: inventory time is 40..500
        String before = fragment.binding.inventoryTime.getText().toString();
        fragment.binding.inventoryTime.performClick();
        // 501 is one above the 40..500 range. The toast joins value_between, the lower limit, the
        // and string and the upper limit.
        dialog = confirm("501", R.id.editTextNumber);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.value_between) + " 40 " + activity.getString(R.string.and) + " 500",
                ShadowToast.getTextOfLatestToast());
        // The row keeps its earlier value after the refusal.
        assertEquals(before, fragment.binding.inventoryTime.getText().toString());
    }

    /** A value of one of the chip configurations the RP902 stand-in keeps (BR_Link.PARAM_...). */
    @SuppressWarnings("unchecked")
    private static int chip(Rp902Device rp902, int param, String field) {
        // Reads the reader's chipConfig by reflection under its monitor, then the named field of
        // that parameter's map. An enum value becomes its ordinal and anything else must be a
        // Number. Reflection failures become AssertionError.
        try {
            Field f = Rp902Device.class.getDeclaredField("chipConfig");
            f.setAccessible(true);
            synchronized (rp902) {
                Object value = ((Map<Integer, Map<String, Object>>) f.get(rp902)).get(param).get(field);
                return value instanceof Enum ? ((Enum<?>) value).ordinal() : ((Number) value).intValue();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aNewProfileIsStoredRenamedChosenForInventoryAndSetsPowerAndSessionOnTheReader() throws Exception {
        // Replaces the @Before activity with one started with the RP902, so the chosen profile can
        // reach the reader.
        activity = AppStarter.startWithRp902();
        Rp902Device rp902 = Rp902Device.forAddress(AppStarter.RP902_ADDRESS);
        activity.navigateTo(R.id.mainProfile);
        AppStarter.idle(200);
        fragment = (ProfileFragment) activity.findFragmentById(R.id.mainProfile);

        // a new profile at 15 dBm in session S3 (the default one is 22 dBm, S0)
        fragment.binding.btnAdd.performClick();
        confirm("Dock door", R.id.edittext_string);
        // The spinner position is the dBm minus 11, so 15 dBm is position 4; session position 3 is
        // S3.
        fragment.binding.power.setSelection(15 - 11);
        fragment.binding.session.setSelection(3);
        // Confirm stores the profile, whose name then appears in PROFILE_LIST.
        fragment.binding.btnConfirm.performClick();
        AppStarter.idle(100);
        SettingsDialogs settings = new SettingsDialogs(activity);
        assertTrue(settings.getString(SettingKey.PROFILE_LIST).contains("Dock door"));

        // renamed
        fragment.binding.profileName.performClick();
        // Renaming through the name row replaces the stored name, so the old name must be gone
        // from the list.
        confirm("Gate 4", R.id.edittext_string);
        String list = settings.getString(SettingKey.PROFILE_LIST);
        assertTrue(list, list.contains("Gate 4") && !list.contains("Dock door"));

        // chosen for inventory on the inventory settings screen
        activity.onBackPressed();
        AppStarter.idle(100);
        activity.navigateTo(R.id.inventorySettingFragment);
        AppStarter.idle(200);
        activity.findViewById(R.id.active_profile).performClick();
        AppStarter.idle(0);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        int position = -1;
        // Gate 4's position is found by item text, because the list also holds the built-in
        // profiles.
        for (int i = 0; i < choice.getListView().getAdapter().getCount(); i++) {
            if ("Gate 4".equals(choice.getListView().getAdapter().getItem(i).toString())) position = i;
        }
        choice.getListView().setItemChecked(position, true);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStarter.idle(100);
        assertEquals("Gate 4", settings.getString(SettingKey.INVENTORY_PROFILE));

        // the next inventory runs with that power and session
        activity.navigateTo(R.id.inventoryFragment);
        AppStarter.await(() -> activity.findViewById(R.id.inventory_action) != null
                && activity.findViewById(R.id.inventory_action).isEnabled());
        // An inventory is started and awaited until running, then stopped and awaited until Stop,
        // before the reader's configuration is read.
        activity.findViewById(R.id.inventory_action).performClick();
        AppStarter.await(() -> MainService.reader.getReader().getState() != TagOperation.Stop);
        activity.findViewById(R.id.inventory_action).performClick();
        AppStarter.await(() -> MainService.reader.getReader().getState() == TagOperation.Stop);
        // The expected level is the dBm minus 30 as a signed byte, so 15 dBm gives -15; the cast
        // turns a stored 241 into -15 as well.
        assertEquals(15 - 30, (byte) chip(rp902, BR_Link.PARAM_TXRX_CFG, "txOutputLevel"));
        // S3 is checked as 3, the enum ordinal or number stored for the session.
        assertEquals(3, chip(rp902, BR_Link.PARAM_GEN2_INVENTORY_CFG, "queryParams_session"));
    }
}
