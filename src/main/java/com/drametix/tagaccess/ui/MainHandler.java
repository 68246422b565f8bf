/*
 * Routes messages by msg.what. Each scan mode passes the message Bundle to the matching
 * ReaderActionFragment found through MainActivity, while ScanMode.None treats the Bundle as a
 * feedback command: beep, vibrate, show or hide a dialog, or toast. Two fields hold the current
 * progress and alert dialogs, so a new dialog of either kind dismisses the previous one, and
 * hideDialog closes only the progress dialog. The Nfc dialog's OK button saves the named device as
 * home and reconnects through MainService's shared reader. The implicit no-argument Handler
 * constructor runs messages on the Looper of the constructing thread.
 */
package com.drametix.tagaccess.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.reader.setting.ReaderModel;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.config2.FeedbackType;
import com.drametix.tagaccess.config2.NotifyType;
import com.drametix.tagaccess.config2.ScanMode;
import com.drametix.tagaccess.service.MainService;
import com.drametix.tagaccess.util.ReaderActionFragment;

import java.lang.ref.WeakReference;

import org.tinylog.Logger;

public class MainHandler extends Handler {
   /**
    * Used as dialog context, for fragment lookup and for string resources.
    */
   private final MainActivity activity;
   private ProgressDialog progressDialog;
   private AlertDialog alertDialog;
   /**
    * One generator, on the music stream at volume 100 (the top of ToneGenerator's 0 to 100 range),
    * shared by every beep.
    */
   private final ToneGenerator toneGenerator;
   private final Vibrator vibrator;
   // tone types picked by the "number" of a beep command
   private final int[] beepFrequencies = new int[]{93, 90, 97, 55, 54, 53};

   public MainHandler(MainActivity mainActivity) {
      WeakReference<MainActivity> mainActivityWeakReference = new WeakReference<MainActivity>(mainActivity);
      activity = mainActivityWeakReference.get();
      toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
      vibrator = (Vibrator) activity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
   }

   void handleCommand(Bundle data) {
      // Bundle.getInt returns 0 for a missing key, so an absent handleMsg maps to whichever
      // FeedbackType has value 0.
      int handleMsg = data.getInt("handleMsg");
      FeedbackType feedbackType = FeedbackType.fromValue(handleMsg);
      switch (feedbackType) {
         case Beep: {
            int number = data.getInt("number");
            // For example, number 2 selects 97; 6 or a negative number throws
            // ArrayIndexOutOfBoundsException.
            int type = beepFrequencies[number];
            // Plays for 25 ms; overlapping beeps share the one generator.
            toneGenerator.startTone(type, 25);
            break;
         }
         case Vibrator: {
            // One 100 ms pulse at amplitude 150 on the 1 to 255 scale.
            vibrator.vibrate(VibrationEffect.createOneShot(100, 150));
            break;
         }
         case ShowDialog: {
            showDialog(data);
            break;
         }
         case HideDialog: {
            hideDialog(data);
            break;
         }
         case ShowToast: {
            String text = data.getString("text");
            // The "number" key is reused as the duration passed to makeText, so senders should put
            // Toast.LENGTH_SHORT or LENGTH_LONG there.
            int toastDuration = data.getInt("number");
            Toast toast = Toast.makeText(activity.getApplicationContext(), text, toastDuration);
            toast.show();
            break;
         }
      }
   }

   void hideDialog(Bundle bundle) {
      int type = bundle.getInt("type");
      NotifyType notifyType = NotifyType.fromValue(type);
      // Only Progress is handled; Notify and Nfc alerts stay open until the user closes them or a
      // newer alert replaces them.
      switch (notifyType) {
         case Progress: {
            if (progressDialog != null) {
               progressDialog.dismiss();
            }
            break;
         }
      }
   }

   // create alert dialog
   void createAlertDialog() {
      // Dismissing the previous alert first keeps at most one alert from this handler on screen.
      if (alertDialog != null) {
         alertDialog.dismiss();
         alertDialog = null;
      }
      alertDialog = new AlertDialog.Builder(activity).create();
   }

   // create progress dialog
   void createProgressDialog() {
      if (progressDialog != null) {
         progressDialog.dismiss();
         progressDialog = null;
      }
      progressDialog = new ProgressDialog(activity);
      // Back and outside taps can't close it; only hideDialog or a newer progress dialog does.
      progressDialog.setCancelable(false);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
   }

   // show dialog
   void showDialog(Bundle bundle) {
      int type = bundle.getInt("type");
      NotifyType notifyType = NotifyType.fromValue(type);
      switch (notifyType) {
         case Progress: {
            createProgressDialog();
            progressDialog.setMessage(bundle.getString("text"));
            progressDialog.show();
            break;
         }
         case Notify: {
            createAlertDialog();
            alertDialog.setTitle(bundle.getString("title"));
            alertDialog.setMessage(bundle.getString("text"));
            alertDialog.show();
            break;
         }
         case Nfc: {
            createAlertDialog();
            alertDialog.setTitle(bundle.getString("title"));
            alertDialog.setMessage(bundle.getString("text"));
            // The lambda captures this command's bundle, so OK reads the name and address sent
            // with the same request that opened the dialog.
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.dialog_ok), (dialog, which) -> onNfcHomeConfirm(bundle, dialog, which));
            // A null listener means Cancel just closes the dialog.
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.dialog_cancel), (DialogInterface.OnClickListener) null);
            alertDialog.show();
            break;
         }
      }
   }

   // home dialog click event handle
   private void onNfcHomeConfirm(Bundle bundle, DialogInterface dialogInterface, int buttonType) {
      // The return value is discarded; the method works only through the static reader field.
      MainService.getInstance();
      if (MainService.reader == null) {
         Logger.error("Nfc set home fail, because readerManager is null");
         return;
      }
      Logger.debug("Nfc set home");
      String name = bundle.getString("name");
      String address = bundle.getString("address");
      MainService.getInstance();
      // The device name decides the model; an Unknown model shows a long toast and saves nothing.
      if (MainService.reader.toReaderType(name).equals(ReaderModel.Unknown)) {
         MainActivity.showToast(activity.getString(R.string.device_unsupported), Toast.LENGTH_LONG);
      } else {
         MainService.getInstance();
         // The device is saved as home before connectHomeBluetooth(false) is called.
         MainService.reader.saveHomeDevice(name, address);
         MainService.getInstance();
         MainService.reader.connectHomeBluetooth(false);
      }
   }

   @Override
   public void handleMessage(@NonNull Message msg) {
      super.handleMessage(msg);
      ReaderActionFragment fragment = null;
      // msg.what is read as a ScanMode; each scan mode maps to one screen id, and None marks a
      // feedback command instead.
      ScanMode type = ScanMode.fromValue(msg.what);
      switch (type) {
         case Inventory:
            // A null lookup leaves fragment null, and the Bundle is dropped below.
            fragment = (ReaderActionFragment) activity.findFragmentById(R.id.inventoryFragment);
            break;
         case ReadWrite:
            fragment = (ReaderActionFragment) activity.findFragmentById(R.id.tagReadWriteFragment);
            break;
         case Lock:
            fragment = (ReaderActionFragment) activity.findFragmentById(R.id.tagLockFragment);
            break;
         case Kill:
            fragment = (ReaderActionFragment) activity.findFragmentById(R.id.tagKillFragment);
            break;
         case Find:
            fragment = (ReaderActionFragment) activity.findFragmentById(R.id.tagFindFragment);
            break;
         case DataWedge:
            fragment = (ReaderActionFragment) activity.findFragmentById(R.id.dataWedgeFragment);
            break;
         case GtinInventory:
            fragment = (ReaderActionFragment) activity.findFragmentById(R.id.gtinInventoryFragment);
            break;
         case GtinScanMatch:
            fragment = (ReaderActionFragment) activity.findFragmentById(R.id.gtinScanMatchFragment);
            break;
         case None:
            handleCommand(msg.getData());
            break;
      }
      // Invoke command to scan fragment request
      if (fragment != null) {
         fragment.onReaderCreate(msg.getData());
      }
   }
}
