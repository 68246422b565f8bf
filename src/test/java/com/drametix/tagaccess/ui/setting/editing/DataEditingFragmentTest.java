package com.drametix.tagaccess.ui.setting.editing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.bluetooth.FilterConfig;
import com.drametix.tagaccess.bluetooth.Rule;
import com.drametix.tagaccess.util.SettingsDialogs;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DataEditingFragmentTest {

    @Test
    public void ruleAddedOnTheRulesScreenIsStoredAndListed() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.navigateTo(R.id.dataEditingFragment);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_addRule).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.edit_ruleName)).setText("Strip header");
        activity.findViewById(R.id.btn_addReplace).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_index)).setText("1");
        ((EditText) dialog.findViewById(R.id.edit_range)).setText("4");
        ((EditText) dialog.findViewById(R.id.edit_content)).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // a replace rule leaves the regex action out
        assertFalse(activity.findViewById(R.id.btn_addReg).isEnabled());
        activity.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<FilterConfig> rules = DataEditingFragment.loadRules(new SettingsDialogs(activity));
        assertEquals(1, rules.size());
        assertEquals("Strip header", rules.get(0).getName());
        Rule action = rules.get(0).getActions().get(0);
        assertEquals("REPLACE", action.getAction());
        assertEquals(4, action.getLength());
        RecyclerView list = activity.findViewById(R.id.recyclerView_rule);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
