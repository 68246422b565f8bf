/*
 * Runs a full-screen barcode scanner whose first decoded text becomes the expected tag in a view
 * model shared with the main activity, and then closes. onCreate clears the expected tag and
 * configures the scanner view from the launching intent for continuous decoding, with the back
 * camera, continuous focus and the torch off, then starts the preview. onPause and onResume stop
 * and restart the preview along with the activity. The decode callback pauses the view, stores the
 * text with a read count of 1 and finishes, and a tap on the flash image toggles the torch, with
 * flashOn tracking its state.
 */
package com.drametix.tagaccess;

import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.camera.CameraSettings;
import com.drametix.tagaccess.bluetooth.TagCompareViewModel;

import org.tinylog.Logger;

public class DecoratedBarcodeActivity extends AppCompatActivity {

    private DecoratedBarcodeView barcodeView;
    private boolean flashOn = false;

    /**
     * The view model comes from the store of the instance MainActivity.getInstance() returns, and
     * this lookup runs when the activity object is constructed, before onCreate, so that instance
     * must already exist.
     */
    private TagCompareViewModel viewModel = new ViewModelProvider(MainActivity.getInstance()).get(TagCompareViewModel.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_decorated_barcode);

        // Only this device switches to sensor-driven orientation; every other device keeps the
        // orientation the manifest gives.
        if (Build.DEVICE.equals( "RT112") ){
            Logger.info( "set SCREEN_ORIENTATION_SENSOR of RT112" );
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        // Cleared first so that backing out without a scan leaves an empty expected tag rather
        // than the previous one.
        viewModel.setExpectedTag( "" );
        barcodeView = findViewById(R.id.decorated_barcode_view);
        barcodeView.initializeFromIntent(getIntent());
        barcodeView.decodeContinuous(barcodeCallback);

        CameraSettings cameraSettings = barcodeView.getCameraSettings();
        cameraSettings.setRequestedCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
        cameraSettings.setFocusMode(CameraSettings.FocusMode.CONTINUOUS);
        barcodeView.setCameraSettings(cameraSettings );
        barcodeView.setTorchOff();

        barcodeView.setStatusText( getString(R.string.text_decorated_barcode) );

        barcodeView.resume();

        ImageView flashLight = findViewById( R.id.flash_ligth );
        flashLight.setOnClickListener( view -> toggleFlash(flashLight, view) );
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reset together with the torch so the next tap on the flash image turns it on again.
        flashOn=false;
        barcodeView.setTorchOff();
        barcodeView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    private final BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            //One scan per tag
            if( result.getText() != null ) {
                // A result whose text is null is ignored and scanning goes on. The first non-null
                // one is stored with a read count of 1, and the activity then closes.
                barcodeView.pause();

                viewModel.setExpectedTag( result.getText() );
                viewModel.setReadCount( 1 );

                barcodeView.setTorchOff();
                finish();
            }
        }
    };

    private void toggleFlash(ImageView flashLight, View view) {
        if( !flashOn ) {
            barcodeView.setTorchOn();
            flashOn = true;
            flashLight.setImageResource(R.drawable.baseline_flash_on_24);
        } else {
            barcodeView.setTorchOff();
            flashOn = false;
            flashLight.setImageResource(R.drawable.baseline_flash_off_24);
        }
    }
}
