/*
 * Checks the text coding in TagUtils: ASCII to hex and back, refusal of odd-length or non-hex
 * input with a toast naming the fault, isValidInput by data format, and the grouped EPC display
 * that reads back without its spaces. The toast cases need a started MainActivity and an idled
 * main looper.
 */
package com.drametix.tagaccess.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.config2.DataFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TagUtilsTest {

    @Test
    public void asciiAndHexCodingConvertBothWays() {
        // Each character becomes two upper-case hex digits of its code: T 54, A 41, G 47, 1 31.
        assertEquals("54414731", TagUtils.toHex("TAG1"));
        assertEquals("TAG1", TagUtils.hexToString("54414731"));
    }

    @Test
    public void oddLengthOrNonHexInputIsRefusedWithItsMessage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Three digits cannot form whole bytes, so the result is null and the toast asks for an
        // even length.
        assertNull(TagUtils.hexToString("544"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.length_be_even), ShadowToast.getTextOfLatestToast());

        // G is not a hex digit, so this gives null and the character error toast.
        assertNull(TagUtils.hexToString("54G1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.hex_data_character_error), ShadowToast.getTextOfLatestToast());

        // With the trailing flags true, false, an odd hex string and a digit string holding a 2
        // both fail, while an empty string passes with true, true.
        assertFalse(TagUtils.isValidInput("ABC", DataFormat.Hex, true, false));
        assertFalse(TagUtils.isValidInput("0102", DataFormat.Binary, true, false));
        assertTrue(TagUtils.isValidInput("", DataFormat.Hex, true, true));
    }

    @Test
    public void aGroupedEpcReadsBackAsEntered() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());

        // Lower-case input is shown in upper case in groups of four digits separated by spaces,
        // and getDisplayText strips the spaces out again.
        TagUtils.setDisplayText(view, "3034257bf7194e4000001a85");

        assertEquals("3034 257B F719 4E40 0000 1A85", view.getText().toString());
        assertEquals("3034257BF7194E4000001A85", TagUtils.getDisplayText(view, ""));
    }
}
