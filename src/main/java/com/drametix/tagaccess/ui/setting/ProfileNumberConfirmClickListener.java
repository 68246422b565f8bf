/*
 * Handles OK in a profile number dialog. It enforces the inclusive min to max range and checks
 * inventory and idle time changes with validateTimes. Changed times are sent to a connected
 * reader; the value is then stored in the profile, written to the field and the dialog closed.
 */
package com.drametix.tagaccess.ui.setting;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import app.reader.error.ReaderException;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.service.MainService;

import java.util.Locale;

import org.tinylog.Logger;

class ProfileNumberConfirmClickListener implements View.OnClickListener {
    final ProfileNumberDialogShowListener dialogListener;
    final DialogInterface dialog;

    ProfileNumberConfirmClickListener(
            ProfileNumberDialogShowListener listener,
            DialogInterface dialog) {
        this.dialogListener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        // Empty input is ignored and the dialog stays open.
        if (dialogListener.binding.editTextNumber.getText().toString().equals(""))
            return;
        int value = Integer.parseInt(dialogListener.binding.editTextNumber.getText().toString());
        // Bounds are inclusive: min 40 and max 500 accept both 40 and 500 but reject 39.
        if (value < dialogListener.min || value > dialogListener.max) {
            String log = String.format(
                    Locale.US,
                    "%s %d %s %d",
                    dialogListener.fragment.getString(R.string.value_between),
                    dialogListener.min,
                    dialogListener.fragment.getString(R.string.and),
                    dialogListener.max);
            MainActivity.showToast(log, Toast.LENGTH_LONG);
            return;
        }
        if (dialogListener.key == "inventoryTime") {
            // The new inventory time is paired with the cached power and idle time; the caches are
            // updated only further down, after this check.
            if (!dialogListener.fragment.validateTimes(dialogListener.fragment.power, value, dialogListener.fragment.idleTime)) {
                return;
            }
            if (!(MainService.reader == null || MainService.reader.getReader() == null)) {
                try {
                    // Only a changed time is sent. A ReaderException logs its code, and the
                    // profile is still updated.
                    if (dialogListener.fragment.inventoryTime != value)
                        MainService.reader.getReader().getConfig().setInventoryTime(value);
                } catch (ReaderException e) {
                    Logger.error(String.valueOf(e.getCode()));
                }
            }
        } else if (dialogListener.key == "idleTime") {
            if (!dialogListener.fragment.validateTimes(dialogListener.fragment.power, dialogListener.fragment.inventoryTime, value)) {
                return;
            }
            if (!(MainService.reader == null || MainService.reader.getReader() == null)) {
                try {
                    if (dialogListener.fragment.idleTime != value)
                        MainService.reader.getReader().getConfig().setIdleTime(value);
                } catch (ReaderException e) {
                    Logger.error(String.valueOf(e.getCode()));
                }
            }
        }

        // Keeps the fragment's caches in step for later validateTimes calls; the Q values have no
        // cache.
        if (dialogListener.key == "inventoryTime")
            dialogListener.fragment.inventoryTime = value;
        else if (dialogListener.key == "idleTime")
            dialogListener.fragment.idleTime = value;

        // setProfileValue ignores this while a new profile is being added, but the field text
        // below still changes.
        dialogListener.fragment.setProfileValue(dialogListener.key, value);
        dialogListener.valueView.setText(String.valueOf(value));
        dialog.dismiss();
    }
}
