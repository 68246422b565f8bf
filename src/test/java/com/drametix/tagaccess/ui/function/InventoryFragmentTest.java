/*
 * Robolectric tests of the inventory screen, run against a connected reader device whose tags are
 * the four EPCs below. Each test clears the profile store that ProfileAction holds in a static
 * field, starts the app, opens the screen and waits until its start button is enabled. It then
 * drives the screen through clicks or the device's trigger and polls the tag list and the reader
 * state until the expected result appears. The tests cover the list and its counters, saving to a
 * document, clearing, opening read/write for a tag, and the screen with no reader attached.
 */
package com.drametix.tagaccess.ui.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drametix.stuhfl.sim.Rp902Device;
import com.drametix.stuhfl.sim.ShadowRp902BluetoothDevice;
import com.drametix.tagaccess.AppStarter;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.adapter.TagListAdapter;
import com.drametix.tagaccess.service.MainService;

import com.drametix.tagaccess.ui.setting.profile.ProfileAction;

import app.reader.setting.TagOperation;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRp902BluetoothDevice.class)
public class InventoryFragmentTest {
    /** The reader of this test's start is let go, so it cannot feed the next test's screen. */
    @After
    public void disconnectReader() {
        AppStarter.newProcess();
    }

    /**
     * The tags the device reports; its length is the expected number of distinct rows.
     */
    private static final String[] EPCS = {"3074257BF7194E4000001A85", "3074257BF7194E4000001A86",
            "3074257BF71A4E4000000C41", "E20034120000000000001234"};

    /** A new app per test: the profile store that ProfileAction keeps from an earlier start is dropped. */
    static void forgetEarlierStart() throws Exception {
        // ProfileAction.settings is static, so it outlives a single test run in the same JVM;
        // setting it to null forces the next start to build a fresh store.
        Field settings = ProfileAction.class.getDeclaredField("settings");
        settings.setAccessible(true);
        settings.set(null, null);
    }

    /**
     * forgetEarlierStart must come before the start, or the new app would pick up the previous
     * store. The wait on isEnabled holds until the screen's button exists and is switched on, so a
     * click made afterwards is not lost.
     */
    private static MainActivity openInventory() throws Exception {
        forgetEarlierStart();
        MainActivity activity = AppStarter.startWithRp902();
        MainActivity.getInstance().navigateTo(R.id.inventoryFragment);
        // the module is set up for inventory, then the start button turns on
        AppStarter.await(() -> activity.findViewById(R.id.inventory_action) != null
                && activity.findViewById(R.id.inventory_action).isEnabled());
        return activity;
    }

    private static TagListAdapter tags(Activity activity) {
        return (TagListAdapter) ((RecyclerView) activity.findViewById(R.id.tagListView)).getAdapter();
    }

    /**
     * Reads the reader's current operation from MainService; the tests poll this after a stop
     * click, because stopping finishes later than the click.
     */
    private static boolean stopped() {
        return MainService.reader.getReader().getState() == TagOperation.Stop;
    }

    @Test
    public void buttonListsEachTagOnceWithRisingCountsAndStopClearAndSaveWork() throws Exception {
        MainActivity activity = openInventory();
        TagListAdapter adapter = tags(activity);
        // Sums itemCount over every insert notification, so a later check can tell real inserts
        // apart from change notifications.
        AtomicInteger inserted = new AtomicInteger();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.addAndGet(itemCount);
            }
        });

        // The first click starts inventory. The test waits for all four rows, then for the first
        // tag's count to grow, which shows that repeated reads raise a count instead of adding
        // rows. The second click stops inventory.
        activity.findViewById(R.id.inventory_action).performClick();
        AppStarter.await(() -> adapter.getItemCount() == EPCS.length);
        int first = adapter.getTags().get(EPCS[0]).getCount();
        AppStarter.await(() -> adapter.getTags().get(EPCS[0]).getCount() > first);
        activity.findViewById(R.id.inventory_action).performClick();
        AppStarter.await(InventoryFragmentTest::stopped);
        // The pause lets any UI updates still queued after the stop run before the asserts.
        AppStarter.idle(300);

        assertEquals(EPCS.length, adapter.getItemCount());
        // each new tag is a row inserted into the list, not a change of a row that is not there
        assertEquals(EPCS.length, inserted.get());
        for (String epc : EPCS) assertTrue(epc, adapter.getTags().containsKey(epc));
        // After the stop, the total must stay the same for another 500 ms, which shows that no
        // reads are still arriving.
        int total = adapter.getTotalCount();
        AppStarter.idle(500);
        assertEquals(total, adapter.getTotalCount());
        assertEquals(String.valueOf(EPCS.length), ((TextView) activity.findViewById(R.id.unique_tags)).getText().toString());
        assertEquals(String.valueOf(total), ((TextView) activity.findViewById(R.id.total_tags)).getText().toString());

        // save: the chosen document gets the listed tags
        activity.findViewById(R.id.tab_save).performClick();
        // The save button starts a create-document request, which Robolectric records instead of
        // launching. The output stream is registered for the URI before the result is delivered,
        // so the app's write goes into the byte buffer that is checked below.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());
        Uri uri = Uri.parse("content://docs/inventory.txt");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(uri, file);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        String saved = file.toString(StandardCharsets.UTF_8);
        for (String epc : EPCS) assertTrue(saved, saved.contains(epc));

        // clear empties the list
        activity.findViewById(R.id.tab_clear).performClick();
        AppStarter.idle(100);
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void triggerRunsInventoryWhileHeld() throws Exception {
        MainActivity activity = openInventory();
        TagListAdapter adapter = tags(activity);
        // The device registered at the address the app connected to; pressing and releasing its
        // trigger must start and stop inventory without any screen click.
        Rp902Device device = Rp902Device.forAddress(AppStarter.RP902_ADDRESS);

        device.pressTrigger();
        AppStarter.await(() -> adapter.getItemCount() == EPCS.length);
        device.releaseTrigger();
        AppStarter.await(InventoryFragmentTest::stopped);

        for (String epc : EPCS) assertTrue(epc, adapter.getTags().containsKey(epc));
    }

    @Test
    public void longPressOnATagOpensReadWriteWithItsEpc() throws Exception {
        MainActivity activity = openInventory();
        TagListAdapter adapter = tags(activity);
        activity.findViewById(R.id.inventory_action).performClick();
        AppStarter.await(() -> adapter.getItemCount() == EPCS.length);
        activity.findViewById(R.id.inventory_action).performClick();
        AppStarter.await(InventoryFragmentTest::stopped);
        AppStarter.idle(300);

        RecyclerView list = activity.findViewById(R.id.tagListView);
        // Without a measure and a layout pass, the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // The EPC is taken from the bound row itself, so the assert compares with what the user
        // saw, whichever tag sorted first.
        String epc = ((TagListAdapter.TagViewHolder) row).epc.getText().toString();
        row.itemView.performLongClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.to_tag_read_write).performClick();
        AppStarter.idle(300);
        // The long-press dialog's link must navigate to the read/write screen and pass that row's
        // EPC as the "tagEpc" argument.
        Bundle args = activity.findFragmentById(R.id.tagReadWriteFragment).getArguments();
        assertEquals(epc, args.getString("tagEpc"));
    }

    @Test
    public void withNoReaderTheStartButtonStaysOffAndNothingIsListed() throws Exception {
        forgetEarlierStart();
        // AppStarter.start connects no reader, unlike startWithRp902.
        MainActivity activity = AppStarter.start();
        activity.navigateTo(R.id.inventoryFragment);
        // A fixed wait, since the state being tested is an absence: if the button were going to
        // turn on, it would have had 1.5 s to do so.
        AppStarter.idle(1500);

        View action = activity.findViewById(R.id.inventory_action);
        assertFalse(action.isEnabled());
        action.performClick();
        AppStarter.idle(500);
        assertEquals(0, tags(activity).getItemCount());
    }
}
