/*
 * Robolectric tests of two dialogs that DialogHelper builds on a started MainActivity. The first
 * is a single-choice profile list that shows a localized label for the default profile but reports
 * its stored name. The second is an EPC entry dialog that refuses input which is not whole hex
 * words and writes accepted input into a TextView in groups of four digits. Each test finds its
 * dialog through ShadowDialog, clicks the positive button and idles the main looper, so posted
 * callbacks and toasts have run before the assertions.
 */
package com.drametix.tagaccess.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.ui.setting.profile.ProfileAction;
import com.drametix.tagaccess.util.callback.TextCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    @Test
    public void profileChoiceShowsTheDefaultsLabelAndReturnsItsStoredName() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> calls = new ArrayList<>();
        DialogHelper.showChoiceDialog(activity, "Profile", new String[]{"Fast", ProfileAction.defaultProfile},
                activity.getString(R.string.profile_default), 0, new TextCallback() {
                    @Override
                    public void onText(int id, String text) {
                        calls.add(id + ":" + text);
                    }

                    @Override
                    public void onStatusChanged(int id) {
                        calls.add("cancel:" + id);
                    }
                });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        // The list shows the localized default label at index 1, not the raw stored name passed
        // in.
        assertEquals(activity.getString(R.string.profile_default), dialog.getListView().getAdapter().getItem(1));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The callback gets id 0 and the stored default name, not its label, and onStatusChanged
        // is never called, since the list must hold exactly this one entry.
        assertEquals(Arrays.asList("0:" + ProfileAction.defaultProfile), calls);
    }

    @Test
    public void epcEntryTakesOnlyWholeHexWords() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView epc = new TextView(activity);
        DialogHelper.showEpcDialog(activity, epc);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.edittext_string);

        // Five digits are not a whole number of 16-bit words (four digits each), so OK leaves the
        // dialog open and toasts the length message.
        input.setText("30342");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.input_data_length_incorrect), ShadowToast.getTextOfLatestToast());

        // Twelve digits make three words; the lower-case input is shown in upper case, grouped by
        // four.
        input.setText("3034257bf719");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // No looper idle here: the test expects the dialog to be dismissed within the click
        // itself.
        assertFalse(dialog.isShowing());
        assertEquals("3034 257B F719", epc.getText().toString());
    }
}
