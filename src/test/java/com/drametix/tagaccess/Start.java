package com.drametix.tagaccess;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drametix.stuhfl.sim.ShadowRp902BluetoothDevice;

import dmservice.DmServiceInstaller;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

/**
 * Starts the app as the system would: the Application, the launcher activity and the service that it
 * asks for, with the reader stand-ins of stubs/ in place. Prints the texts on screen and saves a
 * screenshot to target/start.png. Run with: mvn -B test -Dtest=Start
 * (-Ddevice=HT730 or -Ddevice=PA768 runs it on that handheld; -Drp902=true with the RP902 stand-in saved
 * as the home device).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRp902BluetoothDevice.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // the host: the RP902 stand-in within Bluetooth range, and on an HT730 or PA768 the
        // device-manager service with the built-in radio
        String device = System.getProperty("device", "");
        if (!device.isEmpty()) {
            ShadowBuild.setDevice(device);
            DmServiceInstaller.install(RuntimeEnvironment.getApplication());
        }
        MainActivity activity;
        if (Boolean.getBoolean("rp902")) {
            // the RP902 stand-in already chosen as the home device on the Devices screen
            activity = AppStarter.startWithRp902();
        } else {
            AppStarter.pairRp902();
            activity = AppStarter.start();
        }
        AppStarter.idle(1000);

        View root = activity.getWindow().getDecorView();
        System.out.println("---- screen texts ----");
        printTexts(root);
        System.out.println("----------------------");
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
