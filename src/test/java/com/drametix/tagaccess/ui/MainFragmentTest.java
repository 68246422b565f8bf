/*
 * Checks the home menu grid: each menu row must open its screen, and the about row must show a
 * dialog with the app name and version. start builds the launcher activity, creates and starts the
 * service from the exact intent the activity requested, and then drains the main looper.
 * clickMenuItem finds a row by its label by binding each adapter position into a fresh view
 * holder, so it does not depend on the RecyclerView laying out rows.
 */
package com.drametix.tagaccess.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.adapter.MainItemAdapter;
import com.drametix.tagaccess.service.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    /** Starts the app as the system does: the launcher activity, then the service it asked for. */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The recorded intent is passed on to buildService, so the service receives whatever
        // extras the activity put in it; startCommand(0, 1) means flags 0 and start id 1.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void eachMenuItemOpensItsScreen() {
        MainActivity activity = start();
        NavController nav = ((NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainerView)).getNavController();
        // Each pair maps a menu label's string resource to the navigation destination it must
        // open; both are int resource ids.
        int[][] items = {
                {R.string.menu_inventory, R.id.inventoryFragment},
                {R.string.menu_gtin_inventroy, R.id.gtinInventoryFragment},
                {R.string.menu_gtin_scan_match, R.id.gtinScanMatchFragment},
                {R.string.menu_tag_read_write, R.id.tagReadWriteFragment},
                {R.string.menu_tag_find, R.id.tagFindFragment},
                {R.string.menu_tag_lock, R.id.tagLockFragment},
                {R.string.menu_tag_kill, R.id.tagKillFragment},
                {R.string.menu_data_wedge, R.id.dataWedgeFragment},
                {R.string.menu_Devices, R.id.deviceListFragment},
                {R.string.menu_settings, R.id.settingFragment},
        };
        for (int[] item : items) {
            // Every row must start from mainFragment, so a popBackStack that fails to return home
            // fails the next row's check.
            assertEquals(R.id.mainFragment, nav.getCurrentDestination().getId());
            clickMenuItem(activity, activity.getString(item[0]));
            // The label is the assertion message, so a failure names the row that opened the wrong
            // screen.
            assertEquals(activity.getString(item[0]), item[1], nav.getCurrentDestination().getId());
            nav.popBackStack();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aboutShowsTheAppVersion() {
        MainActivity activity = start();

        clickMenuItem(activity, activity.getString(R.string.menu_about));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
        // The message must contain the version string written here.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("1.0.5"));
    }

    /** Binds a menu row the way the grid does and taps its button. */
    private static void clickMenuItem(MainActivity activity, String label) {
        RecyclerView grid = activity.findViewById(R.id.recyclerView_main);
        MainItemAdapter adapter = (MainItemAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position is bound into a new holder created with view type 0, and its label
            // text is compared with the wanted one.
            MainItemAdapter.MainItemViewHolder holder = adapter.onCreateViewHolder(grid, 0);
            adapter.onBindViewHolder(holder, i);
            if (holder.label.getText().toString().equals(label)) {
                holder.button.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no position's label matched.
        throw new AssertionError("no menu item " + label);
    }
}
