/*
 * Tests the connection-status panel on the home screen with an Rp902 connected at start. It checks
 * the shown name, firmware and battery icon, the info, ping and disconnect hotkeys, and that each
 * of the panel's views stays whole inside it when expanded and when collapsed. tap routes through
 * AppStarter.tap. collect walks the visible view tree and gathers its texts. assertShownWithin
 * maps each view's bounds into the panel's coordinates before comparing them with the panel's
 * size. The class runs in Robolectric's native graphics mode.
 */
package com.drametix.tagaccess.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drametix.stuhfl.sim.Rp902Device;
import com.drametix.stuhfl.sim.ShadowRp902BluetoothDevice;
import com.drametix.tagaccess.AppStarter;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.service.MainService;
import com.drametix.tagaccess.util.DimensionUtils;
import com.drametix.tagaccess.util.TagUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRp902BluetoothDevice.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConnectionStatusFragmentTest {

    @Test
    public void homeRp902ConnectsAtStartAndThePanelAndMenuShowIt() throws Exception {
        MainActivity activity = AppStarter.startWithRp902();
        AppStarter.await(() -> activity.findViewById(R.id.layout_function).getVisibility() == View.VISIBLE);
        // All visible texts are joined with '|' and printed, and the joined string is the
        // assertion message, so a failed name check shows everything on screen.
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println(texts);
        assertTrue(texts.toString(), texts.toString().contains(AppStarter.RP902_NAME));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_introduction).getVisibility());
        // firmware as the reader reports it, and the stand-in's 87 % battery
        String firmware = ((TextView) activity.findViewById(R.id.linked_fw)).getText().toString();
        assertFalse(firmware.isEmpty());
        // The panel must show exactly the firmware string that the connected reader returns.
        assertEquals(MainService.reader.getReader().getFirmwareVersion(), firmware);
        ImageView battery = activity.findViewById(R.id.linked_battery);
        // The icon is identified by the resource id it was created from, here battery_80, not by
        // its pixels.
        assertEquals(R.drawable.battery_80, shadowOf(battery.getDrawable()).getCreatedFromResId());

        // the info hotkey, tapped at its place, opens the reader's info dialog
        tap(activity, R.id.hotkey_info);
        // The latest android.app.AlertDialog must be showing, and its name, serial and firmware
        // fields must match the reader and the firmware read above.
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(info.isShowing());
        assertEquals(AppStarter.RP902_NAME, ((TextView) info.findViewById(R.id.info_name)).getText().toString());
        assertEquals(AppStarter.RP902_SERIAL, ((TextView) info.findViewById(R.id.info_sn)).getText().toString());
        assertEquals(firmware, ((TextView) info.findViewById(R.id.info_fw)).getText().toString());
    }

    @Test
    public void pingMakesTheReaderBeep() throws Exception {
        MainActivity activity = AppStarter.startWithRp902();
        Rp902Device device = Rp902Device.forAddress(AppStarter.RP902_ADDRESS);
        // The beep count is read before the tap, so the wait only needs an increase, whatever
        // beeps happened during connect.
        int beeps = device.getBeepCount();
        tap(activity, R.id.hotkey_ping);
        AppStarter.await(() -> device.getBeepCount() > beeps);
    }

    @Test
    public void thePanelShowsTheReaderWithinItsHeightAndDisconnectDisconnects() throws Exception {
        MainActivity activity = AppStarter.startWithRp902();
        View panel = (View) activity.findViewById(R.id.layout_linked_expand).getParent();
        // The expanded panel is expected at 230 dp converted to pixels and the collapsed panel at
        // 65 dp; each check waits for that height before the bounds are tested.
        AppStarter.await(() -> panel.getHeight() == DimensionUtils.dpToPx(activity, 230));
        assertShownWithin(panel, R.id.img_device_expand, R.id.linked_device_name_expand, R.id.imageView_status2,
                R.id.linked_battery, R.id.txt_temperature, R.id.txt_tem_unit, R.id.linked_sn, R.id.linked_fw,
                R.id.hotkey_ping, R.id.hotkey_info, R.id.hotkey_disconnect);
        // a settings screen collapses it
        TagUtils.sendExpandDeviceInfo(activity, false);
        AppStarter.await(() -> panel.getHeight() == DimensionUtils.dpToPx(activity, 65));
        assertShownWithin(panel, R.id.img_device, R.id.img_device_type, R.id.linked_device_name,
                R.id.imageView_status, R.id.linked_outline, R.id.hotkey_device3);

        TagUtils.sendExpandDeviceInfo(activity, true);
        AppStarter.await(() -> panel.getHeight() == DimensionUtils.dpToPx(activity, 230));
        tap(activity, R.id.hotkey_disconnect);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the disconnect, the expanded panel shows its no-link layout.
        AppStarter.await(() -> activity.findViewById(R.id.layout_no_link_expand).isShown());
        assertFalse(MainService.reader.isConnected());
    }

    /** Each view shows, whole, inside the panel's shown height and width. */
    private static void assertShownWithin(View panel, int... ids) {
        for (int id : ids) {
            View view = panel.findViewById(id);
            // rect starts in the view's own coordinates and offsetDescendantRectToMyCoords moves
            // it into the panel's. For example, a 40x20 view placed at left 10, top 30 becomes
            // (10,30,50,50) and passes if the panel is at least 50 px high and 50 px wide.
            Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
            ((ViewGroup) panel).offsetDescendantRectToMyCoords(view, rect);
            String name = panel.getResources().getResourceEntryName(id) + " " + rect + " in " + panel.getWidth() + "x" + panel.getHeight();
            // isShown also requires every ancestor to be visible, and a non-empty rect rules out
            // views laid out with zero width or height.
            assertTrue(name, view.isShown() && !rect.isEmpty());
            assertTrue(name, rect.top >= 0 && rect.bottom <= panel.getHeight() && rect.right <= panel.getWidth());
        }
    }

    private static void tap(MainActivity activity, int id) {
        AppStarter.tap(activity, activity.findViewById(id));
    }

    private static void collect(View view, StringBuilder out) {
        // An invisible or gone view ends the walk there, so the texts of its children are left out
        // too.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), out);
        }
    }
}
