package com.drametix.tagaccess.ui.function.tag;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.drametix.tagaccess.AppStarter;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.ui.setting.profile.ProfileAction;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the tag screens as a user does: opened with a tag's EPC, dialogs filled and confirmed. */
final class TagScreens {
    private TagScreens() {
    }

    /**
     * AppStarter.startWithRp902 after clearing ProfileAction's cached settings: the tests share one
     * class loader, and a SettingsDialogs kept from an earlier test's activity would read that
     * test's preferences, where the new start saved its default profiles elsewhere.
     */
    static MainActivity start() throws Exception {
        Field settings = ProfileAction.class.getDeclaredField("settings");
        settings.setAccessible(true);
        settings.set(null, null);
        return AppStarter.startWithRp902();
    }

    /** Opens a tag screen the way Inventory's tag action does and waits until readyId is enabled. */
    static void open(MainActivity activity, int destination, String epc, int readyId) {
        Bundle args = new Bundle();
        args.putString("tagEpc", epc);
        MainActivity.getInstance().navigateTo(destination, args);
        // the screen shown before goes once the navigation has run
        AppStarter.idle(100);
        AppStarter.await(() -> activity.findViewById(readyId) != null && activity.findViewById(readyId).isEnabled());
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the view that opens an input dialog, types text into editId and presses OK. */
    static AlertDialog input(MainActivity activity, int viewId, int editId, String text) {
        activity.findViewById(viewId).performClick();
        AppStarter.idle(50);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(editId)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStarter.idle(50);
        return dialog;
    }

    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Clicks a button and waits for the toast that tells its result. */
    static String clickForToast(MainActivity activity, int buttonId) {
        ShadowToast.reset();
        activity.findViewById(buttonId).performClick();
        AppStarter.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return toast();
    }

    /** On the read/write screen: writes data to the User bank with the access password pwd. */
    static String writeUser(MainActivity activity, String pwd, String data) {
        input(activity, R.id.access_pwd_e, R.id.edittext_string, pwd);
        input(activity, R.id.edit_user, R.id.edit_tag_data, data);
        return clickForToast(activity, R.id.btn_write_user);
    }
}
