package dmservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.drametix.rfid.RfidApi;

/**
 * Puts the device-manager service stand-in (stubs/dmservice/DmService) on the Robolectric device the
 * way the system has it: the package com.drametix.dmservice (version 10208, as PogoController
 * requires) is installed, and binding its pogo and keymap actions reaches DmService's binders.
 * Tests and the launcher call install() once before the reader starts; it also puts the service
 * and the RM100 radio stand-in (its tag field, the RP902 stand-in's tag set) back to their first state,
 * since their state is static and outlives one test. The connection callbacks are posted to the
 * main looper, so whoever binds off the main thread needs the main looper idled.
 */
public class DmServiceInstaller {
    public static DmService install(Application app) {
        DmService.reset();
        RfidApi.reset();
        PackageInfo info = new PackageInfo();
        info.packageName = DmService.PACKAGE;
        info.versionCode = DmService.VERSION_CODE;
        info.versionName = "1.2.8";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = DmService.PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);

        DmService service = new DmService();
        ComponentName name = new ComponentName(DmService.PACKAGE, DmService.class.getName());
        for (String action : new String[]{DmService.ACTION_POGO, DmService.ACTION_KEYMAP}) {
            Intent intent = new Intent(action).setPackage(DmService.PACKAGE);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
        }
        // The other key map services KeymapCtrl may look for (HT730 settings, WD200 settings hijack,
        // programmable key app) are not on this device: binding them fails, as on a device without them.
        shadowOf(app).declareActionUnbindable("com.drametix.galrovio.action.bind");
        shadowOf(app).declareComponentUnbindable(new ComponentName("com.android.settings", "com.android.settings.hijack.service.IGalroVioService"));
        return service;
    }
}
