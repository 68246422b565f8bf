/*
 * Robolectric test of the GTIN inventory screen. The test starts the app with a reader, runs one
 * inventory and stops it. It then checks that SGTIN tags are grouped by GTIN and that other tags
 * are left out. A long press on a group opens that group's detail list in the same RecyclerView,
 * and saving that list writes a CSV through a create-document request.
 */
package com.drametix.tagaccess.ui.function.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.drametix.stuhfl.sim.ShadowRp902BluetoothDevice;
import com.drametix.tagaccess.AppStarter;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.adapter.GtinDetailAdapter;
import com.drametix.tagaccess.adapter.GtinListAdapter;
import com.drametix.tagaccess.service.MainService;
import com.drametix.tagaccess.ui.setting.profile.ProfileAction;

import app.reader.setting.TagOperation;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRp902BluetoothDevice.class)
public class GtinInventoryFragmentTest {
    /** The reader of this test's start is let go, so it cannot feed the next test's screen. */
    @After
    public void disconnectReader() {
        AppStarter.newProcess();
    }

    /** GTIN of the stand-in's SGTIN-96 tags ...1A85 and ...1A86 */
    private static final String GTIN = "80614141123458";

    @Test
    public void groupsSgtinTagsByGtinShowsDetailsAndExportsCsv() throws Exception {
        // Clears ProfileAction's static profile store before the start, the same reset as
        // InventoryFragmentTest.forgetEarlierStart.
        Field settings = ProfileAction.class.getDeclaredField("settings");
        settings.setAccessible(true);
        settings.set(null, null);
        MainActivity activity = AppStarter.startWithRp902();
        activity.navigateTo(R.id.gtinInventoryFragment);
        AppStarter.await(() -> activity.findViewById(R.id.gtin_inventory_action) != null
                && activity.findViewById(R.id.gtin_inventory_action).isEnabled());
        RecyclerView list = activity.findViewById(R.id.gtin_tagListView);
        GtinListAdapter groups = (GtinListAdapter) list.getAdapter();

        activity.findViewById(R.id.gtin_inventory_action).performClick();
        // Three of the four tags are SGTIN, so 3 is the scan count once every tag has been seen;
        // the extra pause lets the list settle before the stop.
        AppStarter.await(() -> groups.getScannedCount() == 3);
        AppStarter.idle(300);
        activity.findViewById(R.id.gtin_inventory_action).performClick();
        AppStarter.await(() -> MainService.reader.getReader().getState() == TagOperation.Stop);
        AppStarter.idle(300);

        // three SGTIN tags in two GTIN groups; the tag whose EPC is no SGTIN is left out
        assertEquals(2, groups.getGroupCount());
        assertEquals(2, groups.getFilteredItems().get(GTIN).size());
        assertFalse(groups.getScannedGtins().contains("E20034120000000000001234"));
        // The total label shows the number of groups, 2, not the number of tags.
        assertEquals("2", ((android.widget.TextView) activity.findViewById(R.id.gtin_total_count)).getText().toString());

        // long press on the GTIN's row, then the dialog's detail link: the tags of that GTIN
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder row = null;
        // The rows are searched by their GTIN text, so the test does not depend on the order of
        // the groups.
        for (int i = 0; i < groups.getItemCount(); i++) {
            GtinListAdapter.GtinListViewHolder holder = (GtinListAdapter.GtinListViewHolder) list.findViewHolderForAdapterPosition(i);
            if (holder.gtin.getText().toString().equals(GTIN)) row = holder;
        }
        assertEquals("2", ((GtinListAdapter.GtinListViewHolder) row).count.getText().toString());
        row.itemView.performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.layout_show_detail).performClick();
        AppStarter.idle(100);
        // The detail link puts a GtinDetailAdapter on the same list view, so the list's adapter is
        // read again after the click.
        GtinDetailAdapter details = (GtinDetailAdapter) list.getAdapter();
        assertEquals(2, details.getItemCount());

        // save: the detail list goes to the chosen file as CSV
        activity.findViewById(R.id.tab_save).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());
        Uri uri = Uri.parse("content://docs/gtin.csv");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(uri, file);
        // The output stream is registered before the result is delivered, so the CSV lands in the
        // buffer.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        String csv = file.toString(StandardCharsets.UTF_8);
        assertTrue(csv, csv.startsWith("EPC,GTIN,Serial Number\n"));
        assertTrue(csv, csv.contains("\"3074257BF7194E4000001A85\",\"" + GTIN + "\","));
        assertTrue(csv, csv.contains("\"3074257BF7194E4000001A86\",\"" + GTIN + "\","));
        // A header plus one row for each of the two tags gives three lines; a line from any other
        // tag would make it four.
        assertEquals(csv, 3, csv.split("\n").length);
    }
}
