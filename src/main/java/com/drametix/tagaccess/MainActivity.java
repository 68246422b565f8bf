/*
 * Hosts the app's screens and routes UI feedback to the main thread. onCreate publishes the
 * activity as the static instance, builds profiles, handler, layout and NFC helper, requests
 * Bluetooth and notification permissions by API level, and starts MainService in the foreground.
 * Toast, tone, vibration and dialog requests each build a Bundle whose "handleMsg" key names a
 * FeedbackType, then post it through sendMessage to MainHandler with ScanMode.None as the message
 * code. Start and stop hand trigger reads between the screens and MainService's DataWedge. Resume
 * and pause toggle NFC foreground dispatch. Navigation calls go to the NavHostFragment's
 * controller.
 */
package com.drametix.tagaccess;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import com.drametix.tagaccess.binding.ActivityMainBinding;
import com.drametix.tagaccess.config2.FeedbackType;
import com.drametix.tagaccess.config2.NotifyType;
import com.drametix.tagaccess.config2.ScanMode;
import com.drametix.tagaccess.service.MainService;
import com.drametix.tagaccess.ui.MainHandler;
import com.drametix.tagaccess.ui.setting.profile.ProfileAction;
import com.drametix.tagaccess.util.NfcManager;
import com.drametix.tagaccess.util.SettingsDialogs;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.tinylog.Logger;

/**
 * Hosts the navigation graph and the reader status panel, owns the MainHandler that carries toasts,
 * tones, vibration, dialogs and screen messages to the UI thread, and starts MainService.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Set in onCreate. The static helpers dereference it and its handler, so they must not run
     * before the activity is created.
     */
    private static MainActivity instance;
    // the screen that receives reader callbacks; null on screens without a reader
    public static Fragment currentFragment;
    private MainHandler handler;
    private NfcManager nfcManager;
    private NavHostFragment navHostFragment;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // the built-in reader profiles of every screen and model
        ProfileAction.initDefaultProfiles();
        // Must exist before anything calls sendMessage, which reaches it through instance.
        handler = new MainHandler(this);
        ActivityMainBinding binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Works only while the layout's fragmentContainerView holds a NavHostFragment. Every
        // navigation method and findFragmentById goes through this field.
        navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        nfcManager = new NfcManager(this);

        // Discovery and connection need these at run time on Android 12 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Only API 33 and up also asks for POST_NOTIFICATIONS. Both branches use request code
            // 1.
            requestPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS}, 1);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, 1);
        }
        // Started as a foreground service, so Android expects MainService to call startForeground
        // shortly after it starts.
        startForegroundService(new Intent(this, MainService.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Back in front: the screens take the reader again.
        if (MainService.getInstance() != null) {
            // The null check covers the case where the service has not been created yet, for
            // example on the first start.
            MainService.getInstance().enableDataWedge(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // In the background the trigger reads go to the DataWedge.
        if (MainService.getInstance() != null && MainService.getInstance().dataWedge == null) {
            // Skipped when the service is not running or already holds a dataWedge object.
            MainService.getInstance().enableDataWedge(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dispatch is wanted only while the activity is in front; onPause switches it off again.
        nfcManager.setForegroundDispatch(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        nfcManager.setForegroundDispatch(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A tag with a Bluetooth OOB record offers that reader as the home device.
        nfcManager.readTag((Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
        // The Nfc dialog type sets this apart from plain Notify dialogs. The name and address
        // travel as separate keys alongside the formatted text.
        if (nfcManager.hasOobData()) {
            Bundle bundle = new Bundle();
            bundle.putInt("handleMsg", FeedbackType.ShowDialog.getValue());
            bundle.putInt("type", NotifyType.Nfc.getValue());
            bundle.putString("title", getString(R.string.dialog_nfc_home_title));
            bundle.putString("text", getString(R.string.dialog_msg_nfc_home, nfcManager.getBluetoothName(), nfcManager.getBluetoothAddress()));
            bundle.putString("name", nfcManager.getBluetoothName());
            bundle.putString("address", nfcManager.getBluetoothAddress());
            sendMessage(ScanMode.None, bundle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9010: the document chosen for a save or share gets the text left under "saveData".
        if (requestCode == 9010 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // If nothing was stored under saveData, an empty file is written.
            String saveData = new SettingsDialogs(this).getStringOrDefault("saveData", "");
            // try-with-resources closes the stream. A failure to open or write is logged and
            // reported as a dialog posted through the handler.
            try (OutputStream out = getContentResolver().openOutputStream(uri)) {
                out.write(saveData.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                Logger.error("Save file failed: " + e.getMessage());
                showDialog(getString(R.string.msg_save_failed), String.valueOf(e));
            }
        }
    }

    public static void sendMessage(ScanMode mode, Bundle data) {
        // The message code is the ScanMode value, while the feedback kind rides inside the Bundle.
        // Posting returns at once, and the UI work runs later on the handler's thread.
        Message msg = instance.handler.obtainMessage(mode.getValue());
        msg.setData(data);
        instance.handler.sendMessage(msg);
    }

    public static void showToast(String text, int duration) {
        Bundle bundle = new Bundle();
        bundle.putInt("handleMsg", FeedbackType.ShowToast.getValue());
        bundle.putString("text", text);
        // "number" carries the toast duration here; beep reuses the same key for the tone index.
        bundle.putInt("number", duration);
        sendMessage(ScanMode.None, bundle);
    }

    public void beep(int toneIndex) {
        Bundle bundle = new Bundle();
        bundle.putInt("handleMsg", FeedbackType.Beep.getValue());
        bundle.putInt("number", toneIndex);
        sendMessage(ScanMode.None, bundle);
    }

    public void vibrate() {
        Bundle bundle = new Bundle();
        bundle.putInt("handleMsg", FeedbackType.Vibrator.getValue());
        sendMessage(ScanMode.None, bundle);
    }

    public void showDialog(String title, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt("handleMsg", FeedbackType.ShowDialog.getValue());
        bundle.putInt("type", NotifyType.Notify.getValue());
        bundle.putString("title", title);
        bundle.putString("text", message);
        sendMessage(ScanMode.None, bundle);
    }

    public void showAllFilesAccessDialog() {
        // The positive button opens the system all-files-access screen for this package; Later
        // just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setMessage(R.string.msg_all_files_access_detail)
                .setPositiveButton(R.string.btn_open_it, (dialog, which) -> startActivity(
                        new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + getPackageName()))))
                .setNegativeButton(R.string.btn_later, null)
                .show();
    }

    public void openBarcodeScanner() {
        startActivity(new Intent(this, DecoratedBarcodeActivity.class));
    }

    public void navigateTo(int navDestId) {
        navHostFragment.getNavController().navigate(navDestId);
    }

    public void navigateTo(int navDestId, Bundle args) {
        navHostFragment.getNavController().navigate(navDestId, args);
    }

    public void changeFragment(int navDestId, Bundle args) {
        // Behaves exactly like navigateTo with arguments.
        navigateTo(navDestId, args);
    }

    /**
     * The shown screen when it is the given destination, else null.
     */
    public Fragment findFragmentById(int navDestId) {
        NavDestination destination = navHostFragment.getNavController().getCurrentDestination();
        if (destination == null || destination.getId() != navDestId) {
            return null;
        }
        // Reached only when the current destination matches, so the primary navigation fragment is
        // the screen for navDestId.
        return navHostFragment.getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
