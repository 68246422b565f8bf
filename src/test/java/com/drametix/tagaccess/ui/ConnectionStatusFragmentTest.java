package com.drametix.tagaccess.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drametix.stuhfl.sim.Rp902Device;
import com.drametix.stuhfl.sim.ShadowRp902BluetoothDevice;
import com.drametix.tagaccess.AppStarter;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.service.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRp902BluetoothDevice.class)
public class ConnectionStatusFragmentTest {

    @Test
    public void homeRp902ConnectsAtStartAndThePanelAndMenuShowIt() throws Exception {
        MainActivity activity = AppStarter.startWithRp902();
        AppStarter.await(() -> activity.findViewById(R.id.layout_function).getVisibility() == View.VISIBLE);
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println(texts);
        assertTrue(texts.toString(), texts.toString().contains(AppStarter.RP902_NAME));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_introduction).getVisibility());
        // firmware as the reader reports it, and the stand-in's 87 % battery
        String firmware = ((TextView) activity.findViewById(R.id.linked_fw)).getText().toString();
        assertFalse(firmware.isEmpty());
        assertEquals(MainService.reader.getReader().getFirmwareVersion(), firmware);
        ImageView battery = activity.findViewById(R.id.linked_battery);
        assertEquals(R.drawable.battery_80, shadowOf(battery.getDrawable()).getCreatedFromResId());

        // the info hotkey opens the reader's info dialog
        activity.findViewById(R.id.hotkey_info).performClick();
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
        int beeps = device.getBeepCount();
        activity.findViewById(R.id.hotkey_ping).performClick();
        AppStarter.await(() -> device.getBeepCount() > beeps);
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), out);
        }
    }
}
