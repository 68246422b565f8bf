/*
 * Tests the data-editing rules from end to end. The tests build a rule in the editor and its
 * action dialog, then reorder, disable and delete rules in the list. A live run then has a rule
 * rewrite tag data on the wedge screen. Rules are read back with DataEditingFragment.loadRules, so
 * the tests check what was stored and not only what the screen shows. Idling the main looper after
 * each click lets fragment transactions and dialogs settle before views are looked up. The list
 * tests lay out the RecyclerView by hand so that its view holders exist.
 */
package com.drametix.tagaccess.ui.setting.editing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drametix.stuhfl.sim.Rp902Device;
import com.drametix.stuhfl.sim.ShadowRp902BluetoothDevice;
import com.drametix.tagaccess.AppStarter;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.adapter.DataEditingAdapter;
import com.drametix.tagaccess.bluetooth.FilterConfig;
import com.drametix.tagaccess.bluetooth.Rule;
import com.drametix.tagaccess.service.MainService;
import com.drametix.tagaccess.util.SettingsDialogs;

import java.util.ArrayList;

import app.reader.setting.TagOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRp902BluetoothDevice.class)
public class DataEditingFragmentTest {

    @Test
    public void ruleAddedOnTheRulesScreenIsStoredAndListed() {
        // A plain activity with no reader is enough, because the rule screens need no device.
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
        // A REPLACE action of 4 characters from index 1 with empty content, so those characters
        // are replaced by nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // a replace rule leaves the regex action out
        assertFalse(activity.findViewById(R.id.btn_addReg).isEnabled());
        // Confirm stores the rule and returns to the rule list.
        activity.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<FilterConfig> rules = DataEditingFragment.loadRules(new SettingsDialogs(activity));
        assertEquals(1, rules.size());
        assertEquals("Strip header", rules.get(0).getName());
        Rule action = rules.get(0).getActions().get(0);
        assertEquals("REPLACE", action.getAction());
        // The range field becomes the action's length.
        assertEquals(4, action.getLength());
        RecyclerView list = activity.findViewById(R.id.recyclerView_rule);
        // The list on screen shows the single stored rule.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void rulesAreReorderedDisabledAndDeletedAndStoredOnLeaving() {
        MainActivity activity = AppStarter.start();
        activity.navigateTo(R.id.dataWedgeSettingFragment);
        shadowOf(Looper.getMainLooper()).idle();
        // The rules editor opens from the wedge settings' advanced-editing action.
        activity.findViewById(R.id.action_advanced_editing).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        addInputRule(activity, "Site code", "S1-");
        addInputRule(activity, "Dock", "D7-");

        RecyclerView list = activity.findViewById(R.id.recyclerView_rule);
        // Measures and lays the list out at 480x800 so that view holders exist for the visible
        // positions.
        layOut(list);
        // the drag handle moves "Dock" above "Site code"
        new ItemMoveCallback((DataEditingAdapter) list.getAdapter())
                .onMove(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(0));
        // Lays the list out again so that positions reflect the move: "Dock" is now at 0 and "Site
        // code" at 1.
        layOut(list);
        // Turns off "Site code", which is now at position 1.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_switch).performClick();
        // "Dock" switched off and on again stays enabled
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_switch).performClick();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_switch).performClick();
        // Leaving the screen is what stores the new order and the switch states.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        SettingsDialogs settings = new SettingsDialogs(activity);
        ArrayList<FilterConfig> rules = DataEditingFragment.loadRules(settings);
        // The stored order follows the move: "Dock" is first and enabled, "Site code" second and
        // disabled.
        assertEquals("Dock", rules.get(0).getName());
        assertTrue(rules.get(0).isEnabled());
        assertEquals("Site code", rules.get(1).getName());
        assertFalse(rules.get(1).isEnabled());

        activity.findViewById(R.id.action_advanced_editing).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.recyclerView_rule);
        layOut(list);
        // Deletes the rule at position 0, which is "Dock".
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_delete).performClick();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // After leaving again, only "Site code" is stored.
        rules = DataEditingFragment.loadRules(settings);
        assertEquals(1, rules.size());
        assertEquals("Site code", rules.get(0).getName());
    }

    @Test
    public void anEnabledRuleEditsOnlyTheMatchingDataOfTheWedge() throws Exception {
        MainActivity activity = AppStarter.startWithRp902();
        activity.navigateTo(R.id.dataWedgeSettingFragment);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.toggle_data_editing_type).performClick();
        activity.findViewById(R.id.action_advanced_editing).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_addRule).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) activity.findViewById(R.id.checkbox_filter)).setChecked(true);
        ((EditText) activity.findViewById(R.id.edit_regex)).setText("^3074");
        // With the filter box ticked and the regex ^3074, the rule applies only to data that
        // starts with 3074.
        activity.findViewById(R.id.btn_addReplace).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_index)).setText("1");
        ((EditText) dialog.findViewById(R.id.edit_range)).setText("4");
        ((EditText) dialog.findViewById(R.id.edit_content)).setText("SGTIN:");
        // Index 1, range 4 and content "SGTIN:" turn 3074257BF7194E4000001A85 into
        // SGTIN:257BF7194E4000001A85, so the index counts from 1 and covers "3074".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity.navigateTo(R.id.dataWedgeFragment);
        AppStarter.idle(100);
        // An enabled scan button marks the wedge screen as ready to read.
        AppStarter.await(() -> activity.findViewById(R.id.btn_scan).isEnabled());
        Rp902Device reader = Rp902Device.forAddress(AppStarter.RP902_ADDRESS);
        // Pressing the trigger starts an inventory on the device.
        reader.pressTrigger();
        LinearLayout list = activity.findViewById(R.id.layout_data);
        // The tag that does not match passes unchanged, while the matching tag appears rewritten.
        AppStarter.await(() -> shown(list).contains("Data: E20034120000000000001234")
                && shown(list).contains("Data: SGTIN:257BF7194E4000001A85"));
        reader.releaseTrigger();
        // After Stop no more rows arrive, so the following check covers the whole run: no unedited
        // 3074 data was ever shown.
        AppStarter.await(() -> MainService.reader.getReader().getState() == TagOperation.Stop);
        assertFalse(shown(list).contains("Data: 3074"));
    }

    /**
     * Concatenates the text of every row; each child of the layout is cast to TextView.
     */
    private static String shown(LinearLayout list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            text.append(((TextView) list.getChildAt(i)).getText());
        }
        return text.toString();
    }

    /** On the rules screen: a new rule with one INPUT action that puts content at index 0. */
    private static void addInputRule(MainActivity activity, String name, String content) {
        activity.findViewById(R.id.btn_addRule).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.edit_ruleName)).setText(name);
        activity.findViewById(R.id.btn_addInput).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_index)).setText("0");
        ((EditText) dialog.findViewById(R.id.edit_content)).setText(content);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Exact measure specs give the list a fixed 480x800 size whatever its layout parameters say.
     */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }
}
