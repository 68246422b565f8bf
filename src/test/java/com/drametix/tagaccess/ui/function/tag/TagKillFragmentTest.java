/*
 * Robolectric tests of the kill screen. kill() enters the password, arms the button, confirms the
 * dialog and returns the toast of the result. inventory() then runs a short inventory on the
 * inventory screen to see which tags still answer. One test kills a tag with its password, and one
 * tries a wrong password and a zero password.
 */
package com.drametix.tagaccess.ui.function.tag;

import static com.drametix.tagaccess.ui.function.tag.TagScreens.input;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.drametix.stuhfl.sim.ShadowRp902BluetoothDevice;
import com.drametix.tagaccess.AppStarter;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.adapter.TagListAdapter;
import com.drametix.tagaccess.service.MainService;

import app.reader.setting.TagOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRp902BluetoothDevice.class)
public class TagKillFragmentTest {

    /** Kill screen: kill password, then the button twice and Yes in the confirmation dialog. */
    private static String kill(MainActivity activity, String epc, String killPwd) {
        TagScreens.open(activity, R.id.tagKillFragment, epc, R.id.btn_kill);
        input(activity, R.id.access_pwd_k, R.id.edittext_string, killPwd);
        activity.findViewById(R.id.btn_kill).performClick();
        assertEquals(activity.getString(R.string.btn_kill_now), TagScreens.text(activity, R.id.btn_kill));
        activity.findViewById(R.id.btn_kill).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        // Toasts are cleared before Yes, so the wait below ends on this kill's result and not on
        // an earlier toast.
        ShadowToast.reset();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStarter.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return TagScreens.toast();
    }

    private static TagListAdapter inventory(MainActivity activity) {
        MainActivity.getInstance().navigateTo(R.id.inventoryFragment);
        AppStarter.await(() -> activity.findViewById(R.id.inventory_action) != null
                && activity.findViewById(R.id.inventory_action).isEnabled());
        TagListAdapter adapter = (TagListAdapter) ((RecyclerView) activity.findViewById(R.id.tagListView)).getAdapter();
        activity.findViewById(R.id.inventory_action).performClick();
        // The wait is for at least 3 rows, since one tag may have been killed; the pause lets the
        // last tags come in before the stop.
        AppStarter.await(() -> adapter.getItemCount() >= 3);
        AppStarter.idle(500);
        activity.findViewById(R.id.inventory_action).performClick();
        AppStarter.await(() -> MainService.reader.getReader().getState() == TagOperation.Stop);
        return adapter;
    }

    @Test
    public void killedTagIsGoneFromLaterInventories() throws Exception {
        MainActivity activity = TagScreens.start();
        // 11111111 is the kill password this test uses for the tag E2003412...1234.
        assertEquals(activity.getString(R.string.kill_tag_success), kill(activity, "E20034120000000000001234", "11111111"));
        TagListAdapter adapter = inventory(activity);
        assertEquals(3, adapter.getItemCount());
        assertFalse(adapter.getTags().containsKey("E20034120000000000001234"));
    }

    @Test
    public void wrongAndZeroKillPasswordsAreRefused() throws Exception {
        MainActivity activity = TagScreens.start();
        String wrong = kill(activity, "E20034120000000000001234", "22222222");
        String zero = kill(activity, "E20034120000000000001234", "00000000");
        assertTrue(wrong, wrong.startsWith(activity.getString(R.string.kill_tag_fail)));
        // A zero password is refused with the fail text followed by "Zero Kill Password".
        assertEquals(activity.getString(R.string.kill_tag_fail) + "Zero Kill Password", zero);
        // Neither refused attempt removed the tag, so all four still answer.
        assertEquals(4, inventory(activity).getItemCount());
    }
}
