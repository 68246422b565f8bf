package com.drametix.tagaccess.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.ui.setting.profile.ProfileAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    private MainActivity activity;
    private ProfileFragment fragment;

    @Before
    public void openProfiles() throws Exception {
        // Robolectric's spinner otherwise reports every setSelection at once, even an unchanged one
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the built-in profiles, as after a settings reset; ProfileAction keeps its store in a
        // static field, which would still point at an earlier test's activity
        java.lang.reflect.Field store = ProfileAction.class.getDeclaredField("settings");
        store.setAccessible(true);
        store.set(null, null);
        ProfileAction.initDefaultProfiles();
        activity.navigateTo(R.id.mainProfile);
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (ProfileFragment) activity.findFragmentById(R.id.mainProfile);
    }

    /** Types the text into the shown dialog and presses OK; returns the dialog. */
    private AlertDialog confirm(String text, int editId) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(editId)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void newProfileRefusesATakenOrEmptyNameAndAnOutOfRangeTime() {
        fragment.binding.btnAdd.performClick();
        confirm("Dock door", R.id.edittext_string);
        // in add mode the name row asks for the name again, through ProfileNameConfirmClickListener
        fragment.binding.profileName.performClick();

        AlertDialog dialog = confirm(ProfileAction.defaultProfile, R.id.edittext_string);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.duplicate_profile_name), ShadowToast.getTextOfLatestToast());
        confirm("", R.id.edittext_string);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.empty_profile_name), ShadowToast.getTextOfLatestToast());
        assertEquals("Dock door", fragment.binding.profileName.getText().toString());
        dialog.dismiss();

        // ProfileNumberConfirmClickListener: inventory time is 40..500
        String before = fragment.binding.inventoryTime.getText().toString();
        fragment.binding.inventoryTime.performClick();
        dialog = confirm("501", R.id.editTextNumber);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.value_between) + " 40 " + activity.getString(R.string.and) + " 500",
                ShadowToast.getTextOfLatestToast());
        assertEquals(before, fragment.binding.inventoryTime.getText().toString());
    }
}
