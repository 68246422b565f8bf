/*
 * Lays single layouts into a bare Activity at a fixed phone size and checks the geometry users
 * rely on: each image button's caption lies inside the button and a tap on it reaches the button's
 * listener, tag fields have hints and height, bank labels line up with their spinners and fields,
 * and keyboard mode words fit on one line. The three helpers carry every check: show inflates and
 * idles, shown finds exactly one visible view with the exact text, and onScreen turns a view into
 * window coordinates so views under different parents can be compared.
 */
package com.drametix.tagaccess.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drametix.tagaccess.AppStarter;
import com.drametix.tagaccess.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** What a user sees of the controls on a 360 x 640 dp phone: their words, hints and bank names. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenControlsTest {

    /**
     * A plain Activity is used, so only the layout itself is measured; setTheme comes before
     * setContentView so the layout inflates with the app's styles, and idling lets the layout pass
     * run before any size is read.
     */
    private static Activity show(int layout) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        activity.setTheme(R.style.Theme_TagAccess);
        activity.setContentView(layout);
        AppStarter.idle(0);
        return activity;
    }

    /** The view on screen that shows text, and none other. */
    private static View shown(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches parts of the text and ignores case, so views whose whole text
        // differs, or that are not shown, are removed; a label shown twice fails the size check.
        views.removeIf(v -> !((TextView) v).getText().toString().equals(text) || !v.isShown());
        assertEquals(text, 1, views.size());
        return views.get(0);
    }

    private static Rect onScreen(View view) {
        Rect rect = new Rect();
        // The visible part in window coordinates, so containment and edges can be compared across
        // parents.
        view.getGlobalVisibleRect(rect);
        return rect;
    }

    @Test
    public void imageButtonsShowTheirWordAndATapOnTheWordReachesThem() {
        int[][] buttons = {
                {R.layout.fragment_inventory, R.id.inventory_action, R.string.menu_inventory},
                {R.layout.fragment_gtin_inventory, R.id.gtin_inventory_action, R.string.menu_gtin_inventroy},
                {R.layout.fragment_tag_find, R.id.action_run, R.string.text_find},
                {R.layout.fragment_data_wedge, R.id.btn_scan, R.string.text_scan},
                {R.layout.fragment_data_editing, R.id.btn_addRule, R.string.label_btn_add_rule},
                {R.layout.activity_decorated_barcode, R.id.flash_ligth, R.string.text_flash},
        };
        // Each row is layout, button id and caption string; the caption's rectangle must lie
        // wholly inside the button's.
        for (int[] button : buttons) {
            Activity activity = show(button[0]);
            // A one-element array lets the lambda set the flag, since a local captured by a lambda
            // must be effectively final.
            boolean[] clicked = {false};
            activity.findViewById(button[1]).setOnClickListener(v -> clicked[0] = true);
            View word = shown(activity, activity.getString(button[2]));
            assertTrue(onScreen(activity.findViewById(button[1])).contains(onScreen(word)));

            // The tap lands on the caption, not on the button, so the flag is set only if that
            // touch reaches the button's listener.
            AppStarter.tap(activity, word);
            assertTrue(activity.getString(button[2]), clicked[0]);
        }
    }

    @Test
    public void tagScreensShowWhatEachFieldHoldsAndWhichBankEachControlIsFor() {
        int[][] fields = {
                {R.layout.fragment_tag_find, R.id.tag_epc_f},
                {R.layout.fragment_tag_kill, R.id.access_pwd_k, R.id.tag_epc_k},
                {R.layout.fragment_tag_lock, R.id.tag_epc_l},
                {R.layout.fragment_tag_read_write, R.id.tag_epc_e, R.id.edit_epc, R.id.edit_tid, R.id.edit_user,
                        R.id.edit_access, R.id.edit_kill},
        };
        // Each row is a layout followed by the ids of its fields; every field needs a non-empty
        // hint and a laid-out height above zero.
        for (int[] screen : fields) {
            Activity activity = show(screen[0]);
            for (int i = 1; i < screen.length; i++) {
                TextView field = activity.findViewById(screen[i]);
                String name = activity.getResources().getResourceEntryName(screen[i]);
                assertTrue(name, field.getHint() != null && field.getHint().length() > 0 && field.getHeight() > 0);
            }
        }

        // Lock: each bank's name on the row of its spinner
        Activity lock = show(R.layout.fragment_tag_lock);
        int[][] spinners = {{R.id.lock_state_access_password, R.string.label_enable_access},
                {R.id.lock_state_epc, R.string.label_enable_epc}, {R.id.lock_state_kill_password, R.string.label_enable_kill},
                {R.id.lock_state_tid, R.string.label_enable_tid}, {R.id.lock_state_user, R.string.label_enable_user}};
        // The label must end at or left of the spinner's left edge and its vertical centre must
        // lie strictly between the spinner's top and bottom, e.g. a spinner spanning y 200 to 248
        // accepts a label centred at 224 but not one centred at 248.
        for (int[] spinner : spinners) {
            Rect row = onScreen(lock.findViewById(spinner[0]));
            Rect label = onScreen(shown(lock, lock.getString(spinner[1])));
            assertTrue(lock.getString(spinner[1]), label.right <= row.left && label.centerY() > row.top && label.centerY() < row.bottom);
        }

        // Read/Write: each bank's coding on the row of its field, each title just above what it titles
        Activity readWrite = show(R.layout.fragment_tag_read_write);
        int[][] rows = {{R.id.edit_epc, R.id.coding_epc}, {R.id.edit_tid, R.id.coding_tid}, {R.id.edit_user, R.id.coding_user},
                {R.id.edit_access, R.id.coding_access}, {R.id.edit_kill, R.id.coding_kill}};
        for (int[] row : rows) {
            String name = readWrite.getResources().getResourceEntryName(row[1]);
            // A shared parent puts each coding control in the same row container as the field it
            // belongs to.
            assertEquals(name, readWrite.findViewById(row[0]).getParent(), readWrite.findViewById(row[1]).getParent());
        }
        int[][] titles = {{R.id.epc_title, R.id.tag_epc_e}, {R.id.password_title, R.id.access_pwd_e},
                {R.id.read_write_title, R.id.edit_epc}};
        for (int[] title : titles) {
            // gap runs from a title's bottom to the top of the view it titles; it must be 0 to 15
            // pixels, so a title below its view or far above it fails.
            int gap = onScreen(readWrite.findViewById(title[1])).top - onScreen(readWrite.findViewById(title[0])).bottom;
            assertTrue(readWrite.getResources().getResourceEntryName(title[0]) + " " + gap, gap >= 0 && gap < 16);
        }
    }

    @Test
    public void keyboardModesShowTheirWholeWordAndTheCheckedOne() {
        Activity activity = show(R.layout.keyboard_main);
        // with the language key too, seven modes share the bar
        activity.findViewById(R.id.radio_language).setVisibility(View.VISIBLE);
        // Idle again so the bar is laid out with the now visible language button before widths are
        // read.
        AppStarter.idle(0);
        int[] modes = {R.id.radio_language, R.id.radio_qwerty, R.id.radio_numbers, R.id.radio_symbols,
                R.id.radio_emoji_keyboard, R.id.radio_scan, R.id.radio_hide_keyboard};
        for (int id : modes) {
            RadioButton mode = activity.findViewById(id);
            String word = mode.getText().toString();
            // A word that wraps shows as more than one layout line.
            assertEquals(word, 1, mode.getLayout().getLineCount());
            // room is the width left for text once padding and compound drawables are taken off;
            // the word measured with the button's own paint must fit in it.
            float room = mode.getWidth() - mode.getTotalPaddingLeft() - mode.getTotalPaddingRight();
            assertTrue(word, mode.getPaint().measureText(word) <= room);
        }

        RadioButton qwerty = activity.findViewById(R.id.radio_qwerty);
        RadioButton scan = activity.findViewById(R.id.radio_scan);
        // Checking qwerty must leave scan unchecked, and the drawable each background currently
        // shows must be a ColorDrawable of a different color, so the checked mode stands out.
        qwerty.setChecked(true);
        assertFalse(scan.isChecked());
        assertNotEquals(((ColorDrawable) qwerty.getBackground().getCurrent()).getColor(),
                ((ColorDrawable) scan.getBackground().getCurrent()).getColor());
    }
}
