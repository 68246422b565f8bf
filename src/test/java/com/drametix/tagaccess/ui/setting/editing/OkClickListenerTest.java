/*
 * Checks the OK handling of the data-editing action dialog. An empty REPLACE form, or an index of
 * 0, keeps the dialog open and shows a toast; a valid form closes it and hands a Rule to the
 * callback. showEditDialog is opened directly on a bare activity. The callback records each
 * argument array so the test can inspect what was passed on.
 */
package com.drametix.tagaccess.ui.setting.editing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.bluetooth.Rule;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OkClickListenerTest {

    @Test
    public void replaceRuleWithoutIndexIsRefusedAndAFilledOneIsPassedOn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Object[]> added = new ArrayList<>();
        // Opens the editor for a new REPLACE action; the 3 given here comes back below as the
        // callback's second argument.
        DataEditingAction.showEditDialog(activity, true, "REPLACE", -1, -1, -1, null, null, 3,
                (code, args) -> added.add(args), 1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        // Pressing OK with every field empty is refused without calling the callback.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertTrue(added.isEmpty());
        assertEquals(activity.getString(R.string.something_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.edit_index)).setText("0");
        ((EditText) dialog.findViewById(R.id.edit_range)).setText("4");
        ((EditText) dialog.findViewById(R.id.edit_content)).setText("AB");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        // Index 0 is refused for a replace action; indexes start at 1.
        assertEquals("The index must be more than 0.", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edit_index)).setText("2");
        // With index 2 the dialog closes straight away, without idling, and the callback fires
        // once.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        // The first callback argument is the Rule built from the fields.
        Rule rule = (Rule) added.get(0)[0];
        assertEquals(2, rule.getIndex());
        assertEquals(4, rule.getLength());
        assertEquals("AB", rule.getContent());
        assertEquals(3, added.get(0)[1]);
    }
}
