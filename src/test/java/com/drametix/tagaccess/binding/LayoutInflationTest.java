/*
 * Checks, under Robolectric, that each view-binding class can be built from its layout and that
 * the layouts the code inflates without a binding hold the views it looks up. The BINDINGS table
 * drives one loop: a zero layout means the class is built through its static inflate method, and
 * any other value means the layout is inflated first and handed to the static bind method. Both
 * are called by reflection on the class name, so a renamed or removed binding fails with
 * ClassNotFoundException or NoSuchMethodException when the test runs rather than at compile time.
 * A second test reads the qwerty keyboard XML and checks the key codes the soft keyboard handles.
 */
package com.drametix.tagaccess.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.inputmethodservice.Keyboard;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drametix.tagaccess.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Every binding finds all of its views in its layout. Bindings with an inflate method are inflated
 * through it; the others bind the layout their callers inflate. activity_main is left to the
 * MainActivity test, because its fragments need the running MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {

    // binding class, layout (0: the binding inflates its own layout)
    private static final Object[][] BINDINGS = {
            {"AccessSettingsBinding", R.layout.dialog_read_write_option},
            {"AddTagButtonsBinding", R.layout.view_add_tag_buttons},
            {"ConfirmMsgBinding", R.layout.dialog_confirm_msg},
            {"ConnectionStatusBinding", 0},
            {"ContentTitleBinding", R.layout.dialog_tag_detail},
            {"DataActionsBinding", R.layout.dialog_setting_function},
            {"DataEditingActionBinding", 0},
            {"DataEditingBinding", R.layout.dialog_data_editing_action},
            {"DataEditingRulesBinding", 0},
            {"DataWedgeBaseBinding", R.layout.view_base_setting},
            {"DataWedgeBinding", 0},
            {"DataWedgeSettingBinding", 0},
            {"DateTimeInputBinding", R.layout.dialog_timestamp},
            {"DeviceInfoBinding", R.layout.dialog_scanner_info},
            {"DeviceListBinding", 0},
            {"DeviceRowBinding", R.layout.row_device_list},
            {"DeviceSettingBinding", 0},
            {"DialogCodingBinding", R.layout.dialog_edit_tag},
            {"EpcRowBinding", R.layout.row_tag_list},
            {"FragmentTagLockBinding", 0},
            {"FragmentTagOperationsSettingBinding", 0},
            {"FragmentTagReadWriteBinding", 0},
            {"FunctionItemBinding", R.layout.row_main_item},
            {"GtinDetailBinding", R.layout.dialog_gtin_info},
            {"GtinInventoryBinding", 0},
            {"GtinRowBinding", R.layout.row_gtin_list},
            {"GtinScanMatchBinding", 0},
            {"InventoryBinding", 0},
            {"InventorySettingBinding", 0},
            {"LengthOffsetBinding", R.layout.dialog_data_tag_range},
            {"MainBinding", 0},
            {"MainProfileBinding", 0},
            {"NumberEditBinding", R.layout.dialog_edittext_number},
            {"NumberUnitBinding", R.layout.dialog_number_unit},
            {"OutputStringBinding", R.layout.dialog_output_string},
            {"SettingBinding", 0},
            {"StringEditBinding", R.layout.dialog_edittext},
            {"StringEditBinding", R.layout.dialog_edittext_pwd},
            {"StringExpansionBinding", R.layout.dialog_edittext_expansion},
            {"SwipeItemBinding", R.layout.row_swipe_reveal},
            {"TagAccessOptionsBinding", 0},
            {"TagActionBinding", R.layout.dialog_tag_action},
            {"TagFindBinding", 0},
            {"TagFinderSettingBinding", 0},
            {"TagInputBinding", R.layout.dialog_sgtin_format},
            {"TagKillBinding", 0},
            {"TagRowBinding", R.layout.row_gtin_detail_list},
            {"TitleSubtitleBinding", R.layout.component_title_text_view},
            {"ToggleItemBinding", R.layout.component_toggle_text_view},
    };

    @Test
    public void everyBindingFindsItsViews() throws Exception {
        // The app theme is applied so that attributes referring to theme values resolve as they do
        // in the app; one FrameLayout serves as parent for every entry, since each inflate passes
        // false and nothing is ever added to it.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_TagAccess);
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup parent = new FrameLayout(context);
        for (Object[] entry : BINDINGS) {
            // Class names resolve in this package, so each entry must match a binding class
            // exactly; StringEditBinding appears twice because two layouts are bound with it.
            Class<?> type = Class.forName("com.drametix.tagaccess.binding." + entry[0]);
            int layout = (Integer) entry[1];
            Object binding;
            if (layout == 0) {
                // The static inflate(LayoutInflater, ViewGroup, boolean) is invoked with a null
                // receiver, and a null root from getRoot fails with the class name in the message.
                Method inflate = type.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
                binding = inflate.invoke(null, inflater, parent, false);
                assertNotNull(entry[0] + " root", type.getMethod("getRoot").invoke(binding));
            } else {
                View root = inflater.inflate(layout, parent, false);
                // An exception thrown inside bind or inflate reaches the test wrapped in
                // InvocationTargetException, so the first failing entry stops the loop.
                binding = type.getMethod("bind", View.class).invoke(null, root);
            }
            assertNotNull((String) entry[0], binding);
        }

        // A TitleTextView reads its title and text from the attributes set in the layout.
        InventorySettingBinding settings = InventorySettingBinding.inflate(inflater, parent, false);
        // The title is looked up by id inside the included view, so the check holds only if the
        // layout attribute's value ends up in that child text view.
        TextView title = settings.epcFilterVariable.findViewById(R.id.txt_title);
        assertEquals(context.getString(R.string.label_epc_filter_variable), title.getText().toString());

        // Layouts that the code inflates without a binding, with the views it looks up.
        View keyboard = inflater.inflate(R.layout.keyboard_main, parent, false);
        // Each id's resource name is the assertion message, so a failure names the missing view.
        for (int id : new int[]{R.id.radio_group, R.id.radio_language, R.id.radio_qwerty, R.id.radio_numbers,
                R.id.radio_symbols, R.id.img_scan, R.id.emojiKeyboard, R.id.ime_softkeyboard}) {
            assertNotNull(context.getResources().getResourceName(id), keyboard.findViewById(id));
        }
        // Of the barcode layout only the id that the code looks up is checked.
        assertNotNull(inflater.inflate(R.layout.activity_decorated_barcode, parent, false).findViewById(R.id.flash_ligth));
    }

    @Test
    public void lettersKeyboardHasTheKeysSoftKeyboardHandles() {
        // Keyboard parses the XML resource with no view, so only the application context is
        // needed.
        Keyboard qwerty = new Keyboard(RuntimeEnvironment.getApplication(), R.xml.keyboard_qwerty);
        List<Integer> codes = new ArrayList<>();
        for (Keyboard.Key key : qwerty.getKeys()) {
            // Only each key's first code is collected, and that is the one compared with the list
            // below.
            codes.add(key.codes[0]);
        }
        // -102 is the code SoftKeyboardTest sends through onKey to open the emoji panel.
        for (int code : new int[]{'q', 'm', ' ', '\n', Keyboard.KEYCODE_SHIFT, Keyboard.KEYCODE_DELETE,
                Keyboard.KEYCODE_MODE_CHANGE, -102}) {
            assertTrue("key " + code, codes.contains(code));
        }
    }
}
