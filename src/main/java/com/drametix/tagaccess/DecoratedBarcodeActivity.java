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
import com.journeyapps.barcodescanner.g;
import com.journeyapps.barcodescanner.h;
import com.journeyapps.barcodescanner.x.i;
import com.drametix.tagaccess.bluetooth.TagCompareViewModel;

import org.tinylog.b_2;

public class DecoratedBarcodeActivity extends AppCompatActivity {

    private DecoratedBarcodeView barcodeView;
    private boolean flashOn = false;

    /**
     * The view model comes from MainActivity's store rather than this activity's, so the tag set
     * here is still there after finish(). MainActivity.getInstance() must be non-null when this
     * activity is constructed.
     */
    private TagCompareViewModel viewModel = new ViewModelProvider(MainActivity.getInstance()).get(TagCompareViewModel.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_decorated_barcode);

        // Only devices whose Build.DEVICE is exactly "RT112" follow the sensor; all others keep
        // their default orientation.
        if (Build.DEVICE.equals( "RT112") ){
            b_2.c( "set SCREEN_ORIENTATION_SENSOR of RT112" );
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        // Clears the expected tag first so a value from an earlier scan is not taken as this
        // scan's result.
        viewModel.setExpectedTag( "" );
        barcodeView = findViewById(R.id.decorated_barcode_view);
        barcodeView.e(getIntent());
        barcodeView.b(barcodeCallback);

        i cameraSettings = barcodeView.getCameraSettings();
        cameraSettings.j(Camera.CameraInfo.CAMERA_FACING_BACK);
        cameraSettings.i(i.a_2.CONTINUOUS);
        barcodeView.setCameraSettings(cameraSettings );
        barcodeView.i();

        barcodeView.setStatusText( getString(R.string.text_decorated_barcode) );

        barcodeView.h();

        ImageView flashLight = findViewById( R.id.flash_ligth );
        flashLight.setOnClickListener( view -> toggleFlash(flashLight, view) );
    }

    @Override
    protected void onPause() {
        super.onPause();
        // flashOn is only tracked here and never read back from the camera. Resetting it makes the
        // next tap after resuming take the "turn on" branch.
        flashOn=false;
        barcodeView.i();
    }

    private final g barcodeCallback = new g() {
        @Override
        public void a(h result) {
            //One scan per tag
            if( result.e() != null ) {
                // A result whose e() is null is ignored and scanning goes on. The first non-null
                // one is stored with a read count of 1, and the activity then closes.
                barcodeView.f();

                viewModel.setExpectedTag( result.e() );
                viewModel.setReadCount( 1 );

                barcodeView.i();
                finish();
            }
        }
    };

    private void toggleFlash(ImageView flashLight, View view) {
        if( !flashOn ) {
            barcodeView.j();
            flashOn = true;
            flashLight.setImageResource(R.drawable.baseline_flash_on_24);
        } else {
            barcodeView.i();
            flashOn = false;
            flashLight.setImageResource(R.drawable.baseline_flash_off_24);
        }
    }
}
