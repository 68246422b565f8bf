/*
 * Robolectric tests of lock actions on the User bank of one tag. lockUser opens the lock screen,
 * picks an action for the User bank and runs it. writeUser then writes to that bank through the
 * read/write screen, and each step returns its toast. The tests check that a lock makes writes
 * need the password until an unlock, and that a permanent lock refuses a later unlock.
 */
package com.drametix.tagaccess.ui.function.tag;

import static com.drametix.tagaccess.ui.function.tag.TagScreens.input;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.drametix.stuhfl.sim.ShadowRp902BluetoothDevice;
import com.drametix.tagaccess.AppStarter;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRp902BluetoothDevice.class)
public class TagLockFragmentTest {
    /**
     * Positions in the lock_state_user spinner used by these tests.
     */
    private static final int UNLOCK = 1, LOCK = 2, PERMA_LOCK = 3;

    /** On the Lock screen: sets the User bank's action and executes it with the access password. */
    private static String lockUser(MainActivity activity, String epc, String pwd, int action) {
        TagScreens.open(activity, R.id.tagLockFragment, epc, R.id.btn_execute);
        input(activity, R.id.access_pwd_l, R.id.edittext_string, pwd);
        ((Spinner) activity.findViewById(R.id.lock_state_user)).setSelection(action);
        return TagScreens.clickForToast(activity, R.id.btn_execute);
    }

    private static String writeUser(MainActivity activity, String epc, String pwd) {
        TagScreens.open(activity, R.id.tagReadWriteFragment, epc, R.id.btn_read_all);
        return TagScreens.writeUser(activity, pwd, "ABCD");
    }

    @Test
    public void lockedUserBankNeedsThePasswordUntilUnlocked() throws Exception {
        MainActivity activity = TagScreens.start();
        String epc = "3074257BF7194E4000001A86";
        assertEquals("Lock/unlock done", lockUser(activity, epc, "12345678", LOCK));
        // 00000000 is passed as the password for a write without the access password, which the
        // locked bank must refuse.
        String noPassword = writeUser(activity, epc, "00000000");
        assertTrue(noPassword, noPassword.startsWith("Write of User failed: "));
        assertEquals("Write of User done", writeUser(activity, epc, "12345678"));

        assertEquals("Lock/unlock done", lockUser(activity, epc, "12345678", UNLOCK));
        assertEquals("Write of User done", writeUser(activity, epc, "00000000"));
    }

    @Test
    public void permaLockedUserBankCannotBeUnlocked() throws Exception {
        MainActivity activity = TagScreens.start();
        String epc = "3074257BF7194E4000001A86";
        // After a permanent lock, an unlock with the right password must still fail.
        assertEquals("Permanent lock/unlock done", lockUser(activity, epc, "12345678", PERMA_LOCK));
        String unlock = lockUser(activity, epc, "12345678", UNLOCK);
        assertTrue(unlock, unlock.startsWith("Lock/unlock failed: "));
    }
}
