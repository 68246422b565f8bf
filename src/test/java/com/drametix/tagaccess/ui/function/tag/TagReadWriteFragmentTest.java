/*
 * Robolectric tests of the tag read/write screen against the Rp902Device reader behind the
 * shadowed Bluetooth device. Each test starts the app through TagScreens.start, navigates to the
 * screen with a tag's EPC and waits until the Read All button is enabled before acting. Reads are
 * confirmed by polling the User bank field until it has text, and writes by the toast the screen
 * shows. Input checks are confirmed by the dialog staying open with an error toast. One test holds
 * the device's monitor from a second thread to check that clicking Read All does not block the
 * calling thread.
 */
package com.drametix.tagaccess.ui.function.tag;

import static com.drametix.tagaccess.ui.function.tag.TagScreens.input;
import static com.drametix.tagaccess.ui.function.tag.TagScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.drametix.stuhfl.sim.Rp902Device;
import com.drametix.stuhfl.sim.ShadowRp902BluetoothDevice;
import com.drametix.tagaccess.AppStarter;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.config2.SettingKey;

import rfid.reader.service.ThreadUtil;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRp902BluetoothDevice.class)
public class TagReadWriteFragmentTest {

    /**
     * Starts a fresh app with the RP902 connected and opens the read/write screen for epc. It
     * returns only once btn_read_all is enabled, so callers may click it at once.
     */
    private static MainActivity open(String epc) throws Exception {
        MainActivity activity = TagScreens.start();
        TagScreens.open(activity, R.id.tagReadWriteFragment, epc, R.id.btn_read_all);
        return activity;
    }

    /**
     * Clicks Read All, then polls until the User bank field holds any text, which is where the
     * read result lands.
     */
    private static void readAll(MainActivity activity) {
        activity.findViewById(R.id.btn_read_all).performClick();
        AppStarter.await(() -> text(activity, R.id.edit_user).length() > 0);
    }

    @Test
    public void readAllShowsTheBanksAndAWrittenUserBankReadsBack() throws Exception {
        // The assertions below pin the exact EPC, TID and User values the reader returns for this
        // tag.
        MainActivity activity = open("3074257BF7194E4000001A85");
        readAll(activity);
        assertEquals("3074257BF7194E4000001A85", text(activity, R.id.edit_epc));
        assertEquals("E2801160200074CF085B0A1F", text(activity, R.id.edit_tid));
        assertEquals("0011223344556677", text(activity, R.id.edit_user));

        // writeUser enters 00000000 as the access password and the User data, clicks Write User
        // and returns the toast text; "Write of User done" is the success message.
        assertEquals("Write of User done", TagScreens.writeUser(activity, "00000000", "CAFE0001BEEF0002"));
        readAll(activity);
        assertEquals("CAFE0001BEEF0002", text(activity, R.id.edit_user));
    }

    @Test
    public void readAllLeavesTheScreenFreeWhileTheReaderIsSlowToAnswer() throws Exception {
        MainActivity activity = open("3074257BF7194E4000001A85");
        Rp902Device device = Rp902Device.forAddress(AppStarter.RP902_ADDRESS);
        CountDownLatch busy = new CountDownLatch(1);
        // This thread takes the device's monitor, counts down busy once it holds it and keeps it
        // for 1500 ms. busy.await makes sure the lock is held before the click below.
        Thread slowReader = new Thread(() -> {
            synchronized (device) {
                busy.countDown();
                ThreadUtil.pause(1500);
            }
        });
        slowReader.start();
        busy.await();

        // Only the time performClick takes on this thread is measured. With the device locked for
        // 1.5 s, the click must still return in under 1000 ms, so it cannot wait for the reader on
        // this thread.
        long start = System.currentTimeMillis();
        activity.findViewById(R.id.btn_read_all).performClick();
        long blocked = System.currentTimeMillis() - start;
        // join waits until the monitor is free again; after that the read can finish and the User
        // bank shows the tag's usual value.
        slowReader.join();
        assertTrue("the click held the UI thread " + blocked + " ms", blocked < 1000);
        AppStarter.await(() -> text(activity, R.id.edit_user).length() > 0);
        assertEquals("0011223344556677", text(activity, R.id.edit_user));
    }

    @Test
    public void writeWithAWrongPasswordToALockedBankFailsWithTheReadersError() throws Exception {
        // A different tag; the write with password 11111111 must fail, and only the prefix is
        // checked because the rest is the reader's own error text.
        MainActivity activity = open("3074257BF7194E4000001A86");
        String result = TagScreens.writeUser(activity, "11111111", "11112222");
        assertTrue(result, result.startsWith("Write of User failed: "));
    }

    @Test
    public void writeAllWritesTheEpcWithTheNewAsciiAccessPassword() throws Exception {
        // The screen reads these before it opens: User excluded and access password included for
        // Write All, with ENCODING_ACCESS on. commit writes them synchronously, so the app started
        // by open sees them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(SettingKey.CHECKED_USER.getKey(), false)
                .putBoolean(SettingKey.CHECKED_ACCESS.getKey(), true)
                .putBoolean(SettingKey.ENCODING_ACCESS.getKey(), true).commit();
        MainActivity activity = open("3074257BF7194E4000001A85");
        // ABCD is entered as the new access password; with the encoding setting on, the test name
        // treats it as ASCII text rather than hex.
        input(activity, R.id.edit_access, R.id.edit_tag_data, "ABCD");
        input(activity, R.id.edit_epc, R.id.edit_tag_data, "3074257BF7194E4000009999");
        // Clears earlier toasts so the wait below can only match the Write All result.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_write_all).performClick();
        // Waits for any toast starting "Write of EPC", then asserts the exact success text, so a
        // failure message shows up in the assertion.
        AppStarter.await(() -> TagScreens.toast().startsWith("Write of EPC"));

        assertEquals("Write of EPC done", TagScreens.toast());
    }

    @Test
    public void editDialogRefusesOddLengthAndNonHexInput() throws Exception {
        MainActivity activity = open("3074257BF7194E4000001A85");
        // ABC has odd length, so the dialog must stay open with the length_be_even toast. The same
        // dialog object is reused for the next two entries.
        AlertDialog dialog = input(activity, R.id.edit_user, R.id.edit_tag_data, "ABC");
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.length_be_even), TagScreens.toast());
        ((EditText) dialog.findViewById(R.id.edit_tag_data)).setText("12G4");
        // 12G4 has even length but a non-hex G; the field stays empty because nothing has been
        // accepted yet.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStarter.idle(50);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.hex_data_character_error), TagScreens.toast());
        assertEquals("", text(activity, R.id.edit_user));
        ((EditText) dialog.findViewById(R.id.edit_tag_data)).setText("12a4");
        // Lowercase hex is accepted and closes the dialog; the field shows it upper-cased, so 12a4
        // becomes 12A4.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStarter.idle(50);
        assertFalse(dialog.isShowing());
        assertEquals("12A4", text(activity, R.id.edit_user));
    }
}
