/*
 * Robolectric test that the EPC filter on the inventory settings screen keeps tags out of the
 * inventory list by signal level. It switches the filter on and sets its level to -66 through the
 * text dialog. It then runs an inventory until the nearest tag has been read more than twice,
 * stops it and checks that only that tag is listed. The @Before step clears ProfileAction's static
 * store so the app started in the test seeds its profiles into the current application.
 */
package com.drametix.tagaccess.ui.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.drametix.stuhfl.sim.ShadowRp902BluetoothDevice;
import com.drametix.tagaccess.AppStarter;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.adapter.TagListAdapter;
import com.drametix.tagaccess.service.MainService;
import com.drametix.tagaccess.ui.setting.profile.ProfileAction;

import app.reader.setting.TagOperation;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRp902BluetoothDevice.class)
public class InventorySettingFragmentTest {
    // the stand-in's tags, nearest first; at the default profile's power the nearest reads at
    // -65 dBm or stronger and the two farthest at -67 dBm or weaker
    private static final String NEAR = "3074257BF7194E4000001A85";
    /**
     * -66 lies between NEAR's level and the FAR tags' levels, so the filter must keep NEAR and
     * drop both FAR entries.
     */
    private static final String[] FAR = {"3074257BF71A4E4000000C41", "E20034120000000000001234"};

    @Before
    public void forgetTheLastTestsProfileStore() throws Exception {
        // ProfileAction keeps its store in a static field, which would still point at an earlier
        // test's application; MainActivity then seeds the profiles into that one
        Field store = ProfileAction.class.getDeclaredField("settings");
        store.setAccessible(true);
        // The field is static, so the receiver is null.
        store.set(null, null);
    }

    @Test
    public void theEpcFilterLimitsTheInventoryToTagsAboveItsLevel() throws Exception {
        MainActivity activity = AppStarter.startWithRp902();
        activity.navigateTo(R.id.settingFragment);
        AppStarter.idle(200);
        activity.findViewById(R.id.setting_inventory).performClick();
        AppStarter.idle(200);

        ((CompoundButton) activity.findViewById(R.id.inventory_epc_filter)).setChecked(true);
        // With the filter on, the level row opens a text dialog; idle(0) lets it show before
        // getLatestDialog.
        activity.findViewById(R.id.epc_filter_variable).performClick();
        AppStarter.idle(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_string)).setText("-66");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStarter.idle(100);

        // The adapter is taken before the inventory starts and its map is read live by the waits
        // below.
        activity.navigateTo(R.id.inventoryFragment);
        AppStarter.await(() -> activity.findViewById(R.id.inventory_action) != null
                && activity.findViewById(R.id.inventory_action).isEnabled());
        TagListAdapter tags = (TagListAdapter) ((RecyclerView) activity.findViewById(R.id.tagListView)).getAdapter();
        activity.findViewById(R.id.inventory_action).performClick();
        // More than two reads of NEAR gives the far tags several rounds in which they could have
        // been listed.
        AppStarter.await(() -> tags.getTags().containsKey(NEAR) && tags.getTags().get(NEAR).getCount() > 2);
        activity.findViewById(R.id.inventory_action).performClick();
        // The second click stops the inventory; waiting for Stop settles the list before the
        // checks.
        AppStarter.await(() -> MainService.reader.getReader().getState() == TagOperation.Stop);

        assertTrue(tags.getTags().containsKey(NEAR));
        // The EPC is the failure message, naming the far tag that got through.
        for (String epc : FAR) assertFalse(epc, tags.getTags().containsKey(epc));
    }
}
