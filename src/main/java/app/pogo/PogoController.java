/*
 * Drives the pogo connector's power and clock through a bound AIDL service, reached through a
 * lazily created singleton. The constructor checks the installed service package's version code
 * and then binds, throwing if either step fails. Only the listener's callbacks write the shared
 * static service field. Each device operation binds again, calls one AIDL method, and returns an
 * errorCode/errorMsg Bundle that uses code 1 for local failures. getUartPath is the exception: it
 * passes the service's Bundle through unchanged.
 */
package app.pogo;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import dmservice.aidl.PogoCtrlAidl;
import rfid.reader.service.ServiceBinder;

import java.util.List;

/*
//
// This controller is used to turn on/off power and clock of the Pogo connector
// through DMService.
//
// You can use "getUartPath()" to get the UART path reported by the service.
//
*/
public class PogoController {
    private static final String TAG = "PogoCtrl";

    private static Context appContext = null;                                   // application context
    private static ServiceBinder connection = null;                             // connection to service
    private static PogoCtrlAidl service = null;                                 // AIDL interface to interact with service

    private static int versionState = -1;                                       //-1 : unknown, 0 : unsupported, 1 : supported
    /**
     * Set only when the constructor finishes, so a constructor that throws leaves it null and the
     * next getInstance tries again.
     */
    private static PogoController instance = null;

    private PogoController(Context context) throws Exception {
        appContext = context.getApplicationContext();

        // Static and created only once, so a retry after a failed construction reuses the same
        // binder and listener.
        if (connection == null) {                                               // connection to service
            connection = new ServiceBinder(appContext, "com.drametix.dmservice", "com.drametix.dmservice.action.pogo", createServiceListener());
        }

        // A failed check leaves versionState at 0, not 1, so each new construction repeats the
        // check before binding.
        if (versionState != 1) {
            checkVersion();                                                     // check the version of DMService is new enough or not. (maybe there is no package in system)
            if (!connection.bind()) {                                           // bind pogo control service
                throw new Exception("Bind service failed");
            }
        }
    }

    private Bundle setClock(boolean isOn) {
        // Binds again before every call; a false result returns error code 1 without touching the
        // service.
        if (!connection.bind()) {
            return createResult(1, "Bind service failed");
        }

        Log.i(TAG, "UART high speed Clock : " + (isOn ? "clockOn" : "clockOff"));

        Bundle state = null;
        String message = "PogoCtrlAidl is null.";

        // service is assigned only by onServiceConnected, so until that callback has run this
        // falls through to error code 1 with the null-interface message.
        if (service != null) {
            try {
                // The on path calls getInfo and the off path calls getConfig; only errorCode and
                // errorMsg are taken from either answer.
                if (isOn) { // clock on
                    state = service.getInfo();
                } else { // clock off
                    state = service.getConfig();
                }

                // Copies the two keys into a fresh Bundle. A null answer makes getInt throw, and
                // the catch below turns that into error code 1 with the exception text.
                return createResult(state.getInt("errorCode"), state.getString("errorMsg"));

            } catch (Exception err) {
                err.printStackTrace();
                message = String.format("PogoCtrlAidl.clock%s exception: %s", (isOn ? "on" : "off"), err.getMessage());
            }
        }

        return createResult(1, message);
    }

    /**
     * Same flow as setClock, except that the on path calls getStatus and the off path calls
     * getState.
     */
    private Bundle setPower(boolean isOn) {
        if (!connection.bind()) {
            return createResult(1, "Bind service failed");
        }

        Log.i(TAG, isOn ? "powerOn()" : "powerOff()");

        Bundle state = null;
        String message = "PogoCtrlAidl is null.";

        if (service != null) {
            try {
                if (isOn) { // pogoOn
                    state = service.getStatus();
                } else { // pogoOff
                    state = service.getState();
                }

                return createResult(state.getInt("errorCode"), state.getString("errorMsg"));

            } catch (Exception err) {
                err.printStackTrace();
                message = String.format("PogoCtrlAidl.power%s exception: %s", (isOn ? "On" : "Off"), err.getMessage());
            }
        }

        return createResult(1, message);
    }

    /**
     * Its two callbacks are the only writers of the static service field, so every operation uses
     * whatever interface the latest connection delivered.
     */
    private ServiceBinder.ServiceListener createServiceListener() {
        return new ServiceBinder.ServiceListener() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                Log.i(TAG, String.format("Service %s is connected", className.getShortClassName()));

                PogoController.service = PogoCtrlAidl.PogoCtrlStub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                Log.i(TAG, String.format("Service %s is disconnected", className.getShortClassName()));

                // Once this is cleared, later operations report the null-interface error instead
                // of calling the service.
                PogoController.service = null;
            }
        };
    }

    /**
     * Scans the installed applications rather than asking for the package by name, so a missing
     * package is reported through the isFound branch. Returns at once once support has been
     * confirmed.
     */
    private void checkVersion() throws Exception {
        if (versionState == 1) {
            // Yes, supported
            return;
        }

        PackageManager pm = appContext.getPackageManager();
        List<ApplicationInfo> appInfos = pm.getInstalledApplications(0);

        boolean isFound = false;
        String versionName = "";
        int versionCode = 0;

        for (ApplicationInfo appInfo : appInfos) {
            if (appInfo.packageName.equals("com.drametix.dmservice")) {
                // This can still throw, and the exception propagates out of the constructor
                // through the throws clause.
                PackageInfo packageInfo = pm.getPackageInfo(appInfo.packageName, 0);

                versionCode = packageInfo.versionCode;
                versionName = packageInfo.versionName;

                isFound = true;
                break;
            }
        }

        if (!isFound) {
            versionState = 0;
            throw new Exception("Please install DMService V1.2.8 or newer version");
        }

        Log.i(TAG, "Get Package : com.drametix.dmservice, Version Code : " + versionCode);

        // Codes below 10208 are rejected. For example, 10207 throws and sets versionState to 0,
        // while 10208 or higher falls through and sets it to 1.
        if (versionCode < 10208) {
            versionState = 0;
            throw new Exception("Need DMService V1.2.8 or newer version, not " + versionName);
        }

        versionState = 1;
    }

    /**
     * The context matters only on the first successful creation. A construction failure reaches
     * the caller again on each call until one succeeds.
     */
    public static PogoController getInstance(Context context) throws Exception {
        if (instance == null) {
            instance = new PogoController(context);
        }

        return instance;
    }

    private Bundle createResult(int errorCode, String errorMessage) {
        Bundle bundle = new Bundle();

        bundle.putInt("errorCode", errorCode);
        bundle.putString("errorMsg", errorMessage);

        return bundle;
    }

    /*
     * Description: Turn off clock on pogo pin.
     *
     * @return       errorCode
     *               errorMsg
     */
    public Bundle clockOff() {

        return setClock(false);
    }

    /*
     * Description: Turn on clock on Pogo pin.
     *
     * @return errorCode
     *         errorMsg
     */
    public Bundle clockOn() {
        return setClock(true);
    }

    /*
     * Description: Get UART path from the service.
     *
     * @return       the service's result bundle, or
     *               errorCode
     *               errorMsg   on failure
     */
    public Bundle getUartPath() {
        if (!connection.bind()) {
            return createResult(1, "Bind service failed");
        }

        String message = "PogoCtrlAidl is null.";
        if (service != null) {
            try {
                // Returned unchanged, so its keys are whatever the service supplies; the other
                // operations rebuild their results instead.
                return service.getSettings();

            } catch (Exception err) {
                err.printStackTrace();
                message = String.format("PogoCtrlAidl.getUartPath exception: %s", err.getMessage());
            }
        }

        return createResult(1, message);
    }

    /*
     * Description: Power off the Pogo pin.
     *
     * @return       errorCode
     *               errorMsg
     */
    public Bundle powerOff() {

        return setPower(false);
    }

    /*
     * Description: Power on the Pogo pin.
     *
     * @return      errorCode
     *              errorMsg
     */
    public Bundle powerOn() {

        return setPower(true);
    }
}
