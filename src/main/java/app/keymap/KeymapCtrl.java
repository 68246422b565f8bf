/*
 * Singleton controller that reads, adds, imports, exports and toggles hardware key remappings
 * through whichever system service the device offers, reporting each outcome as a Bundle holding
 * "errorCode" and "errorMsg". The constructor picks a single ServiceConnector from device flags
 * and package presence, and that connector's listener fills the matching aidl field when the
 * service connects. Each public method checks the device flag, then binds. If a v2, v4 or v5
 * interface is present, it forwards to an invoke* helper that calls the service directly.
 * Otherwise it takes the file round trip: export the config to the cache folder, edit it through
 * KeymapConfigWriter, import it back, with the whole sequence held inside an
 * acquireTicket/releaseTicket pair.
 */
package app.keymap;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import app.bridevia.GalroVioAidl;
import app.bridevia.hijack.HijackGalroVioAidl;
import app.sdk.aidlv3.KeymapAidlV3;
import galrovio.aidl.GalroVio;
import galrovio.appctrl.AppCtrl;
import device.flags.DeviceModelFlags;
import app.filectrl.FileCtrl;
import app.filectrl.helper.PathChecker;
import app.filectrl.helper.PathUtils;
import service.connect.ServiceConnector;
import dmservice.aidl.KeyremapCtrlAidl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KeymapCtrl {
    /**
     * Created on the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static KeymapCtrl instance;
    /**
     * Holds the application context rather than the caller's, so the long-lived singleton does not
     * keep a short-lived component alive.
     */
    private Context context;
    /**
     * Writer for the exported key config file, used only on the file round-trip path of
     * enableKeyMapping and addKeyMappings.
     */
    private KeymapConfigWriter store = null;

    // AIDL v1: DM service
    private KeyremapCtrlAidl aidlV1;

    // AIDL v2 and v3: programmable key service
    private GalroVio aidlV2;
    private KeymapAidlV3 aidlV3;
    /**
     * Set only in the constructor's last branch, and it also decides the "package/activity" output
     * format in resolveKeyCode.
     */
    boolean galroVioInstalled = false;
    /**
     * Selects aidlV3 over aidlV2 for every v2-family call; the v2 listener switches it to false on
     * two model strings, and nothing sets it back.
     */
    private boolean useAidlV3 = true;

    // AIDL v4: settings service
    private GalroVioAidl aidlV4;

    // AIDL v5: settings hijack service
    private HijackGalroVioAidl aidlV5;

    /**
     * Static and created only while null, so a single connector (and listener) serves the process.
     */
    private static ServiceConnector keymapService;
    /**
     * Cache folder with a trailing slash, used as the scratch location for the export/edit/import
     * round trip in runSettingActivity.
     */
    private String exportPath;
    /**
     * Last exception raised by the v1 export or import call; exportToPath and importFromPath clear
     * it first, so it reflects only the latest call.
     */
    private Exception transferError;

    private KeymapCtrl(Context context) {
        this.context = context.getApplicationContext();
        if (store == null)
            store = KeymapConfigWriter.getInstance(this.context);

        // For example, a cache dir of "/data/x/cache" becomes "/data/x/cache/".
        this.exportPath = String.format("%s/", context.getExternalCacheDir().getAbsolutePath());

        // The Ht730 flag binds the settings package by action (v4 listener). The Wd200 flag binds
        // an explicit settings component (v5). Otherwise, if the programmable key package is
        // installed, its service is bound by component and action (v2/v3); failing that, the DM
        // service is bound by action (v1).
        if (keymapService == null) {
            if (DeviceModelFlags.isHt730) {
                keymapService = new ServiceConnector(context, "com.android.settings",
                        "com.drametix.galrovio.action.bind", createV4Listener());
            } else if (DeviceModelFlags.isWd200) {
                ComponentName name = new ComponentName("com.android.settings", "com.android.settings.hijack.service.IGalroVioService"
                );
                keymapService = new ServiceConnector(context, name, createV5Listener());
            } else {
                galroVioInstalled = isPackageInstalled("com.drametix.galrovio");
                if (galroVioInstalled) {
                    Log.i("SDK.KeymapCtrl", "KeymappingCtrl, com.drametix.galrovio is Exist...");
                    ComponentName name = new ComponentName(
                            "com.drametix.galrovio",
                            "com.drametix.galrovio.GalroVioService"
                    );
                    keymapService = new ServiceConnector(context, name,
                            "com.drametix.galrovio.action.bind", createV2Listener());
                } else {
                    keymapService = new ServiceConnector(context, "com.drametix.dmservice",
                            "com.drametix.dmservice.action.keymap", createV1Listener());
                }
            }
        }
    }

    /**
     * Creation is not guarded by any lock, so the first caller's context decides the connector and
     * the export path.
     */
    public static KeymapCtrl getInstance(Context context) {
        if (instance == null) {
            instance = new KeymapCtrl(context);
        }
        return instance;
    }

    /**
     * Despite the name, the result is whatever queryKeyMappings gets from the bound service for
     * this key code.
     */
    public Bundle getKeyMappings(String keyCode) {
        return queryKeyMappings(keyCode);
    }

    /**
     * Checks run in this order: empty path, unsupported Tb85Plus device, bind, then path validity.
     * The first failure becomes the errorMsg of a code-1 result.
     */
    public Bundle exportKeyMappings(String folderPath) {
        Log.i("SDK.KeymapCtrl", String.format("exportKeyMappings %s", folderPath));
        String message = "";
        if (TextUtils.isEmpty(folderPath)) {
            message = "KeymappingCtrl, exportKeyMappings failed: folderPath cannot be empty.";
        } else if (DeviceModelFlags.isTb85Plus) {
            message = "device not supported";
        } else if (keymapService.bind()) {
            // Export passes true as the third checkPath argument and import passes false.
            boolean isValidPath = PathUtils.checkPath(FileCtrl.getInstance(context), folderPath, true);
            if (!TextUtils.isEmpty(folderPath) && isValidPath) {
                // The trailing slash is added before dispatch, so "/sdcard/keys" is handed on as
                // "/sdcard/keys/".
                if (!folderPath.endsWith("/")) {
                    folderPath = (new StringBuilder()).append(folderPath).append("/").toString();
                }

                Log.i("SDK.KeymapCtrl", String.format("exportKeyMappings %s", folderPath));
                // With a v2, v4 or v5 interface connected, the service's own reply decides the
                // result. Without one, the v1 DM service call (or an intent launch) is used.
                if (isAidlBound()) {
                    return invokeExportKeyMappings(folderPath);
                } else {
                    // "Success" is built before the work and replaced if the DM service call fails.
                    // exportToPath logs its exceptions and records them in transferError.
                    Bundle bundle = buildResult(0, "Success");

                    // The ticket brackets only the export call, and it is released on both
                    // outcomes because exportToPath catches its own exceptions.
                    long ticket = keymapService.acquireTicket();
                    exportToPath(folderPath);
                    keymapService.releaseTicket(ticket);
                    if (transferError != null) {
                        bundle = buildResult(1, "export key mappings failed");
                    }
                    return bundle;
                }
            } else {
                message = "invalid parameters";
            }
        } else {
            message = "Bind KeymapService failed";
        }

        return buildResult(1, message);
    }

    /**
     * Same check order as export, plus both keys_config.txt and default_keycodes.txt must exist in
     * the folder before anything is sent.
     */
    public Bundle importKeyMappings(String folderPath) {
        Log.i("SDK.KeymapCtrl", String.format("importKeyMappings %s", folderPath));
        String message = "";
        if (TextUtils.isEmpty(folderPath)) {
            message = "KeymappingCtrl, importKeyMappings failed: folderPath cannot be empty.";
        } else if (DeviceModelFlags.isTb85Plus) {
            message = "device not supported";
        } else if (keymapService.bind()) {
            boolean isValidPath = PathUtils.checkPath(FileCtrl.getInstance(context), folderPath, false);
            PathChecker pathChecker = new PathChecker(context);
            // PathUtils.join builds the two file paths checked through PathChecker; if either is
            // missing, the result is "invalid parameters".
            String keysConfigPath = PathUtils.join(folderPath, "keys_config.txt");
            String defKeysConfigPath = PathUtils.join(folderPath, "default_keycodes.txt");
            boolean isExist = pathChecker.exists(keysConfigPath) && pathChecker.exists(defKeysConfigPath);
            if (!TextUtils.isEmpty(folderPath) && isValidPath && isExist) {
                if (isAidlBound()) {
                    return invokeImportKeyMappings(folderPath);
                } else {
                    // "Success" is built before the work and replaced if the DM service call fails.
                    // importFromPath logs its exceptions and records them in transferError.
                    Bundle bundle = buildResult(0, "Success");

                    // The ticket is released after importFromPath returns, and failure is read
                    // only from transferError, which is set just by the v1 call.
                    long ticket = keymapService.acquireTicket();
                    importFromPath(folderPath);
                    keymapService.releaseTicket(ticket);
                    if (transferError != null) {
                        bundle = buildResult(1, "import key mappings failed");
                    }
                    return bundle;
                }
            } else {
                message = "invalid parameters";
            }
        } else {
            message = "Bind KeymapService failed";
        }

        return buildResult(1, message);
    }

    /**
     * On the file path, the current config is exported to the cache folder, the enable flag is
     * rewritten through the store, and the file is imported back. Each step of runSettingActivity
     * waits 500 ms.
     */
    public Bundle enableKeyMapping(boolean enabled) {
        Log.i("SDK.KeymapCtrl", String.format("enableKeyMapping %b", enabled));
        String message;
        Bundle bundle;
        if (DeviceModelFlags.isTb85Plus) {
            message = "device not supported";
            bundle = buildResult(1, message);
        } else if (keymapService.bind()) {
            String str_action;

            if (isAidlBound()) {
                return invokeEnableKeyMapping(enabled);
            } else {
                // Used only to build the message, e.g. enabled=false gives "Disable key remap
                // success" or "Disable key remap failed".
                if (enabled) {
                    str_action = "Enable";
                } else {
                    str_action = "Disable";
                }

                long ticket = keymapService.acquireTicket();
                // Any exception from the store or the round trip turns the result into failure,
                // and the ticket is still released below because the catch does not return.
                try {
                    runSettingActivity("export");
                    store.setKeyRemapEnabled(enabled);
                    runSettingActivity("import");
                    bundle = buildResult(0, String.format("%s key remap success", str_action));
                } catch (Exception e) {
                    e.printStackTrace();
                    bundle = buildResult(1, String.format("%s key remap failed", str_action));
                }

                keymapService.releaseTicket(ticket);

                return bundle;
            }
        } else {
            message = "Bind KeymapService failed";
            bundle = buildResult(1, message);
        }

        return bundle;
    }

    /**
     * Name and keyCode are required. keyCode is normalised by resolveKeyCode before either path,
     * and each params array holds Bundles with "Key" and "Value" strings.
     */
    public Bundle addKeyMappings(String name, String keyCode, boolean enable, String downAction, Bundle[] downParams, String upAction, Bundle[] upParams, Bundle[] extras) {
        Log.i("SDK.KeymapCtrl", String.format("addKeyMappings %s - %s", name, keyCode));
        String message;
        Bundle bundle;
        if (DeviceModelFlags.isTb85Plus) {
            message = "device not supported";
            bundle = buildResult(1, message);
        } else if (keymapService.bind()) {
            if (name != null && keyCode != null) {
                // A code that resolveKeyCode cannot map, e.g. a package with no launcher activity,
                // ends the call with "invalid Key Code".
                keyCode = resolveKeyCode(keyCode);
                if (keyCode == null) {
                    return buildResult(1, "invalid Key Code");
                }
                // A purely numeric code such as "131" drops any start-activity extras; only the
                // resolved activity forms keep them.
                if (keyCode.matches("^\\d+$")) {
                    extras = null;
                }

                // Each Bundle[] is flattened into one Bundle for the service. Null entries are
                // skipped, a repeated key keeps its last value, and a null or empty array sends
                // null. One pair with an empty key or value, or one starting with a space, rejects
                // the whole call.
                if (isAidlBound()) {
                    Bundle b_down_params = null;
                    if (downParams != null && downParams.length > 0) {
                        b_down_params = new Bundle();
                        for (Bundle param : downParams) {
                            if (param != null) {
                                String key = param.getString("Key");
                                String value = param.getString("Value");
                                boolean is_valid_key = isValidParam(key);
                                boolean is_valid_value = isValidParam(value);
                                if (!is_valid_key || !is_valid_value) {
                                    return buildResult(1, "invalid Broadcast Down Parameters");
                                } else {
                                    b_down_params.putString(key, value);
                                }
                            }
                        }
                    }

                    Bundle b_up_params = null;
                    if (upParams != null && upParams.length > 0) {
                        b_up_params = new Bundle();
                        for (Bundle param : upParams) {
                            if (param != null) {
                                String key = param.getString("Key");
                                String value = param.getString("Value");
                                boolean is_valid_key = isValidParam(key);
                                boolean is_valid_value = isValidParam(value);
                                if (!is_valid_key || !is_valid_value) {
                                    return buildResult(1, "invalid Broadcast Up Parameters");
                                } else {
                                    b_up_params.putString(key, value);
                                }
                            }
                        }
                    }

                    Bundle b_start_params = null;
                    if (extras != null && extras.length > 0) {
                        b_start_params = new Bundle();
                        for (Bundle extra : extras) {
                            if (extra != null) {
                                String key = extra.getString("Key");
                                String value = extra.getString("Value");
                                boolean is_valid_key = isValidParam(key);
                                boolean is_valid_value = isValidParam(value);
                                if (!is_valid_key || !is_valid_value) {
                                    return buildResult(1, "invalid Start Activity Parameters");
                                } else {
                                    b_start_params.putString(key, value);
                                }
                            }
                        }
                    }

                    bundle = invokeAddKeyMappings(name, keyCode, enable, downAction, b_down_params, upAction, b_up_params, b_start_params);
                    return bundle;
                } else {
                    // The file path exports, builds the entry, stores it, imports, then waits 100
                    // ms before releasing the ticket. The exported config is written before
                    // validation, so an invalid entry returns after the export without an import.
                    long ticket = keymapService.acquireTicket();
                    runSettingActivity("export");
                    KeymapEntry entity = buildKeyEntity(name, keyCode, enable, downAction, downParams, upAction, upParams, extras);
                    if (entity != null) {
                        store.updateKey(entity);
                    } else {
                        // The ticket is released here too, so an early return never leaves it
                        // held.
                        keymapService.releaseTicket(ticket);
                        return buildResult(1, "invalid Parameters");
                    }
                    runSettingActivity("import");
                    bundle = buildResult(0, "Success");
                    sleepMs(100);
                    keymapService.releaseTicket(ticket);
                }
            } else {
                message = "Key Name and Key Code shouldn't be null";
                bundle = buildResult(1, message);
            }
        } else {
            message = "Bind KeymapService failed";
            bundle = buildResult(1, message);
        }

        return bundle;
    }

    /**
     * True when any of v5, v4 or v2 is connected; aidlV3 is set alongside aidlV2, and aidlV1 never
     * counts, so a v1-only connection always takes the file or intent path.
     */
    private boolean isAidlBound(){
        if(aidlV5 != null){
            return true;
        }else if(aidlV4 != null) {
            return true;
        }else if(aidlV2 != null) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Rejects null, "" and anything that begins with a space, e.g. " foo"; a trailing space, as in
     * "foo ", passes.
     */
    private boolean isValidParam(String param) {
        return !TextUtils.isEmpty(param) && !param.startsWith(" ");
    }

    /**
     * Adds each valid pair to the down action. The first invalid pair turns the whole result into
     * null, which buildKeyEntity reports as failure.
     */
    private BroadcastKeyDownAction fillDownParams(BroadcastKeyDownAction downAction, Bundle[] downParams) {
        if (downParams != null && downParams.length != 0) {
            Bundle[] params = downParams;
            int count = downParams.length;

            for (int index = 0; index < count; ++index) {
                Bundle param = params[index];
                if (param != null) {
                    String key = param.getString("Key");
                    String value = param.getString("Value");
                    boolean is_valid_key = isValidParam(key);
                    boolean is_valid_value = isValidParam(value);
                    if (!is_valid_key || !is_valid_value) {
                        downAction = null;
                        break;
                    }

                    downAction.addParam(key, value);
                }
            }
        }

        return downAction;
    }

    /**
     * Same pair rule as fillDownParams, but the pairs become start-activity parameters on the
     * entry, and an invalid pair nulls the entry itself.
     */
    private KeymapEntry applyExtras(KeymapEntry entity, Bundle[] extras) {
        if (extras != null && extras.length != 0) {
            Bundle[] params = extras;
            int count = extras.length;

            for (int index = 0; index < count; ++index) {
                Bundle extra = params[index];
                if (extra != null) {
                    String key = extra.getString("Key");
                    String value = extra.getString("Value");
                    boolean is_valid_key = isValidParam(key);
                    boolean is_valid_value = isValidParam(value);
                    if (!is_valid_key || !is_valid_value) {
                        entity = null;
                        break;
                    }

                    entity.addStartActivityParam(key, value);
                }
            }
        }

        return entity;
    }

    /**
     * Mirror of fillDownParams for the key-up action; returns null at the first invalid pair.
     */
    private BroadcastKeyUpAction applyUpParams(BroadcastKeyUpAction upAction, Bundle[] upParams) {
        if (upParams != null && upParams.length != 0) {
            Bundle[] params = upParams;
            int count = upParams.length;

            for (int index = 0; index < count; ++index) {
                Bundle param = params[index];
                if (param != null) {
                    String key = param.getString("Key");
                    String value = param.getString("Value");
                    boolean is_valid_key = isValidParam(key);
                    boolean is_valid_value = isValidParam(value);
                    if (!is_valid_key || !is_valid_value) {
                        upAction = null;
                        break;
                    }

                    upAction.addParam(key, value);
                }
            }
        }

        return upAction;
    }

    /**
     * With v1 the folder goes to the DM service and exceptions are logged and kept in
     * transferError. Otherwise an intent is launched. A null folder uses the variant without a path.
     */
    private void exportToPath(String folderPath) {
        // Cleared first, so a caller that checks it afterwards sees only this call's outcome.
        transferError = null;
        if (aidlV1 != null) {
            try {
                aidlV1.unmapKey(folderPath);
            } catch (Exception e) {
                e.printStackTrace();
                transferError = e;
            }
        } else if (folderPath == null) {
            KeymapIntents.launchKeyExport(context);
        } else {
            KeymapIntents.launchKeyExportTo(context, folderPath);
        }
    }

    /**
     * With v1 the folder goes to the DM service and exceptions are logged and kept in
     * transferError. Otherwise an intent is launched. A null folder uses the variant without a path.
     */
    private void importFromPath(String folderPath) {
        transferError = null;
        if (aidlV1 != null) {
            try {
                aidlV1.remapKey(folderPath);
            } catch (Exception e) {
                e.printStackTrace();
                transferError = e;
            }
        } else if (folderPath == null) {
            KeymapIntents.launchKeyImport(context);
        } else {
            KeymapIntents.launchKeyImportFrom(context, folderPath);
        }
    }

    /**
     * Single result shape shared by every public method: errorCode 0 means success, 1 is a local
     * failure, and other values come from the service.
     */
    private Bundle buildResult(int errorCode, String msg) {
        Bundle bundle = new Bundle();
        bundle.putInt("errorCode", errorCode);
        bundle.putString("errorMsg", msg);

        return bundle;
    }

    /**
     * Rechecks the bind, then calls the first connected interface in the order v4, v5, then v2 or
     * v3 by useAidlV3, using queryKey or queryInfo with the folder path.
     */
    private Bundle invokeExportKeyMappings(String folderPath) {

        if (!keymapService.bind()) {
            String errMsg = "Bind KeymapService failed";
            return buildResult(1, errMsg);
        }

        Bundle bundle = null;
        try {
            if (isAidlBound()) {
                bundle = this.aidlV4 != null ?
                        this.aidlV4.queryKey(folderPath) :
                        (this.aidlV5!= null ?
                                this.aidlV5.queryKey(folderPath) :
                                (!useAidlV3 ? this.aidlV2.queryInfo(folderPath) : this.aidlV3.queryInfo(folderPath)));
                // Only errorCode (or -1 if absent) and errorMsg are copied from the reply into a
                // fresh Bundle; any other keys are dropped. A null reply throws inside the try and
                // ends as code 1.
                int errCode = bundle.getInt("errorCode", -1);
                String errMsg = bundle.getString("errorMsg");

                return buildResult(errCode, errMsg);
            } else {
                String errMsg = "AIDL is null";
                return buildResult(1, errMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            String errMsg = e.getMessage();
            return buildResult(1, errMsg);
        }
    }

    /**
     * Same dispatch order and reply copying as invokeExportKeyMappings, calling getSetting or
     * queryState with the folder path.
     */
    private Bundle invokeImportKeyMappings(String folderPath) {
        if (!keymapService.bind()) {
            String errMsg = "Bind KeymapService failed";
            return buildResult(1, errMsg);
        }

        Bundle bundle = null;
        try {
            if (isAidlBound()) {
                bundle = this.aidlV4 != null ?
                        this.aidlV4.getSetting(folderPath) :
                        (this.aidlV5!= null ?
                                this.aidlV5.getSetting(folderPath) :
                                (!useAidlV3 ? this.aidlV2.queryState(folderPath) : this.aidlV3.queryState(folderPath)));

                int errCode = bundle.getInt("errorCode", -1);
                String errMsg = bundle.getString("errorMsg");
                return buildResult(errCode, errMsg);
            } else {
                String errMsg = "AIDL is null";
                return buildResult(1, errMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            String errMsg = e.getMessage();
            return buildResult(1, errMsg);
        }
    }

    /**
     * Same dispatch order and reply copying, calling setEnabled on the chosen interface.
     */
    private Bundle invokeEnableKeyMapping(boolean enabled) {
        if (!keymapService.bind()) {
            String errMsg = "Bind KeymapService failed";
            return buildResult(1, errMsg);
        }
        Bundle bundle = null;
        try {
            if (isAidlBound()) {
                bundle = this.aidlV4 != null ?
                        this.aidlV4.setEnabled(enabled) :
                        (this.aidlV5!= null ?
                                this.aidlV5.setEnabled(enabled) :
                                (!useAidlV3 ? this.aidlV2.setEnabled(enabled) : this.aidlV3.setEnabled(enabled)));

                int errCode = bundle.getInt("errorCode", -1);
                String errMsg = bundle.getString("errorMsg");
                return buildResult(errCode, errMsg);
            } else {
                String errMsg = "AIDL is null";
                return buildResult(1, errMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            String errMsg = e.getMessage();
            return buildResult(1, errMsg);
        }
    }

    /**
     * Receives the already flattened parameter Bundles and forwards them, unchanged, to
     * setKeyAction on v4/v5 or invokeCommand on v2/v3.
     */
    private Bundle invokeAddKeyMappings(String name, String keyCode, boolean wakeup,
                                        String downAction,
                                        Bundle downParams,
                                        String upAction,
                                        Bundle upParams,
                                        Bundle startActParams) {
        String errMsg;
        if (!keymapService.bind()) {
            errMsg = "Bind KeymapService failed";
            return buildResult(1, errMsg);
        }
        Bundle bundle = null;
        try {
            if (isAidlBound()) {
                bundle = this.aidlV4 != null ?
                        this.aidlV4.setKeyAction(name, keyCode, wakeup, downAction, downParams, upAction, upParams, startActParams) :
                        (this.aidlV5!= null ?
                                this.aidlV5.setKeyAction(name, keyCode, wakeup, downAction, downParams, upAction, upParams, startActParams) :
                                (!useAidlV3 ? this.aidlV2.invokeCommand(name, keyCode, wakeup, downAction, downParams, upAction, upParams, startActParams) : this.aidlV3.invokeCommand(name, keyCode, wakeup, downAction, downParams, upAction, upParams, startActParams)));

                int errCode = bundle.getInt("errorCode", -1);
                errMsg = bundle.getString("errorMsg");
                return buildResult(errCode, errMsg);
            } else {
                String errMsg2 = "AIDL is null";
                return buildResult(1, errMsg2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errMsg = e.getMessage();
            return buildResult(1, errMsg);
        }
    }

    /**
     * Runs one half of the cache-folder round trip: "export" or "import" on exportPath. Any other
     * action returns false at once without waiting.
     */
    private boolean runSettingActivity(String action) {
        Log.i("SDK.KeymapCtrl", String.format("runGalroVioSettingActivity %s", action));
        if (action.equals("export")) {
            exportToPath(exportPath);
        } else {
            if (!action.equals("import")) {
                return false;
            }

            importFromPath(exportPath);
        }

        // The 500 ms wait follows each export or import before the next step runs. Errors left in
        // transferError by the v1 call are not examined here.
        sleepMs(500);

        return true;
    }

    // Accepts a numeric key code, a package name, or "package/activity" / "activity package".
    private String resolveKeyCode(String keyCode) {

        // A digits-only code, e.g. "131", is returned unchanged.
        if (keyCode.matches("^\\d+$")) {
            return keyCode;
        } else if (!keyCode.contains("/") && !keyCode.contains(" ")) {
            PackageManager pm = context.getPackageManager();
            Intent i = new Intent();
            i.setPackage(keyCode);
            i.addCategory("android.intent.category.LAUNCHER");
            List<ResolveInfo> infos = pm.queryIntentActivities(i, PackageManager.MATCH_ALL);
            if (infos != null && infos.size() >= 1) {
                keyCode = String.format("%s %s", ((ResolveInfo)infos.get(0)).activityInfo.name, keyCode);
                Log.d("SDK.KeymapCtrl", "parseKeyCode: resolve - " + keyCode);
            } else {
                Log.w("SDK.KeymapCtrl", String.format("Didn't find Launcher activity in %s", keyCode));
                keyCode = null;
            }

            return keyCode;
        } else {
            // The defaults fit "activity package" input (package at index 1). With "/" the input
            // is read as "package/activity", so the indices swap.
            String[] keyCodes = null;
            int launcherIndex = 1;
            int commandIndex = 0;

            if (keyCode.contains("/")) {
                keyCodes = keyCode.split("/");
                launcherIndex = 0;
                commandIndex = 1;
            } else {
                keyCodes = keyCode.split(" ");
            }

            // Exactly two non-empty parts are required. "a/b/c" gives three parts, "/x" gives an
            // empty first part, and "x/" splits into one part; all of these are rejected.
            if (keyCodes.length == 2 && keyCodes[0].length() > 0 && keyCodes[1].length() > 0) {
                String launcher = keyCodes[launcherIndex];
                String command = keyCodes[commandIndex];
                boolean isExist = this.activityExists(launcher, command);
                // On Ht730 or with the programmable key package installed, an existing activity is
                // returned as "package/activity". Otherwise it is returned as "activity package",
                // whichever form came in.
                if (isExist && (DeviceModelFlags.isHt730 || galroVioInstalled)) {
                    return (new StringBuilder()).append(launcher).append("/").append(command).toString();
                }

                if (isExist) {
                    return (new StringBuilder()).append(command).append(" ").append(launcher).toString();
                }
                Log.w("SDK.KeymapCtrl", String.format("the activity not found: %s", keyCode));
                keyCode = null;
            } else {
                Log.w("SDK.KeymapCtrl", String.format("The format of keyCode is wrong: %s", keyCode));
                keyCode = null;
            }

            return keyCode;
        }
    }

    /**
     * An interrupt ends the wait early; the exception is printed and the remaining time is not
     * waited.
     */
    private void sleepMs(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true at the first match of the exact activity class name in the given package. It
     * tries the declared activities (only with QUERY_ALL_PACKAGES granted), then launcher-category
     * and default-category intent queries, then AppCtrl resolution of MAIN with launcher and then
     * default category.
     */
    private boolean activityExists(String wrapper, String activity) {
        PackageManager pm = this.context.getPackageManager();
        List resolveinfos;
        if (context.checkCallingOrSelfPermission("android.permission.QUERY_ALL_PACKAGES") == PackageManager.PERMISSION_GRANTED) {
            try {
                // An unknown package throws from getPackageInfo; the exception is caught and
                // printed, and the intent-based checks still run.
                PackageInfo info = pm.getPackageInfo(wrapper, PackageManager.GET_ACTIVITIES);
                ActivityInfo[] acty_infos = info.activities;
                if (acty_infos != null && acty_infos.length > 0) {
                    ActivityInfo[] activityInfos = acty_infos;
                    int count = acty_infos.length;

                    for (int index = 0; index < count; ++index) {
                        ActivityInfo acty_info = activityInfos[index];
                        if (acty_info.name.equals(activity)) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent();
        intent.setPackage(wrapper);
        intent.addCategory("android.intent.category.LAUNCHER");
        resolveinfos = pm.queryIntentActivities(intent, PackageManager.MATCH_ALL);
        if (resolveinfos != null && resolveinfos.size() > 0) {
            Iterator launcherIterator = resolveinfos.iterator();

            while (launcherIterator.hasNext()) {
                ResolveInfo info = (ResolveInfo) launcherIterator.next();
                if (info.activityInfo.name.equals(activity)) {
                    return true;
                }
            }
        }

        // The same intent is reused, so the launcher category must be removed first, or the query
        // would need both categories.
        intent.removeCategory("android.intent.category.LAUNCHER");
        intent.addCategory("android.intent.category.DEFAULT");
        resolveinfos = pm.queryIntentActivities(intent, PackageManager.MATCH_ALL);
        if (resolveinfos != null && resolveinfos.size() > 0) {
            Iterator defaultIterator = resolveinfos.iterator();

            while (defaultIterator.hasNext()) {
                ResolveInfo info = (ResolveInfo) defaultIterator.next();
                if (info.activityInfo.name.equals(activity)) {
                    return true;
                }
            }
        }

        AppCtrl appCtrl = new AppCtrl(this.context);
        String[] categories = new String[]{"android.intent.category.LAUNCHER"};
        // AppCtrl answers with a Bundle carrying errorCode and the resolved activity name. Only
        // errorCode 0 is read, and activity.equals makes a null name count as no match.
        Bundle bundle = appCtrl.resolveActivity("android.intent.action.MAIN", categories, wrapper);
        int errorCode = bundle.getInt("errorCode");
        if (errorCode == 0) {
            String name = bundle.getString("ResolveInfo_ActivityInfoName");
            if (activity.equals(name)) {
                return true;
            }
        }

        appCtrl = new AppCtrl(this.context);
        // The categories array is reused and only its single slot is replaced, now asking for the
        // default category.
        categories[0] = "android.intent.category.DEFAULT";
        bundle = appCtrl.resolveActivity("android.intent.action.MAIN", categories, wrapper);
        errorCode = bundle.getInt("errorCode");
        if (errorCode == 0) {
            String name = bundle.getString("ResolveInfo_ActivityInfoName");
            if (activity.equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Exact string match against the package names from listInstalledPackages; called once, in the
     * constructor.
     */
    private boolean isPackageInstalled(String wrapper) {
        List<String> installed_wrappers = this.listInstalledPackages();
        return installed_wrappers.contains(wrapper);
    }

    /**
     * Builds the entry written by the file path. enable maps to wakeup 1 or 0, and a down or up
     * action is added only when its action string is non-null, so params given without an action
     * are ignored. Any invalid pair makes the method return null.
     */
    private KeymapEntry buildKeyEntity(String name, String keyCode, boolean enable, String downAction, Bundle[] downParams, String upAction, Bundle[] upParams, Bundle[] startParams) {
        Log.i("SDK.KeymapCtrl", String.format("generateProgramKeyEntity %s - %s", name, keyCode));
        KeymapEntry entry = new KeymapEntry();
        entry.setName(name);
        entry.setCode(keyCode);
        if (enable) {
            entry.setWakeup(1);
        } else {
            entry.setWakeup(0);
        }

        if (downAction != null) {
            BroadcastKeyDownAction downAction_br = new BroadcastKeyDownAction();
            downAction_br.setAction(downAction);
            if (downParams != null && downParams.length > 0) {
                downAction_br = this.fillDownParams(downAction_br, downParams);
            }

            if (downAction_br == null) {
                return null;
            }
            entry.setKeyDownAction(downAction_br);
        }

        if (upAction != null) {
            BroadcastKeyUpAction upAction_br = new BroadcastKeyUpAction();
            upAction_br.setAction(upAction);
            if (upParams != null && upParams.length > 0) {
                upAction_br = this.applyUpParams(upAction_br, upParams);
            }

            if (upAction_br == null) {
                return null;
            }
            entry.setKeyUpAction(upAction_br);
        }

        if (startParams != null && startParams.length > 0) {
            entry = this.applyExtras(entry, startParams);
        }

        return entry;
    }

    /**
     * Fills aidlV1 on connect and clears it on disconnect or binding death. aidlV1 is read only by
     * exportToPath and importFromPath.
     */
    private ServiceConnector.ServiceListener createV1Listener() {
        return new ServiceConnector.ServiceListener() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i("SDK.KeymapCtrl", String.format("KeymappingCtrl, Service %s is connected", name.getShortClassName()));
                aidlV1 = KeyremapCtrlAidl.KeyremapCtrlStub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i("SDK.KeymapCtrl", String.format("KeymappingCtrl, Service %s is disconnected", name.getShortClassName()));
                aidlV1 = null;
            }

            @Override
            public void onBindingDied(ComponentName name) {
                aidlV1 = null;
            }
        };
    }

    /**
     * The same binder is wrapped as both aidlV2 and aidlV3. Only aidlV2 is cleared on disconnect,
     * and isAidlBound checks only that field. An exception during wrapping is printed and can
     * leave both unset.
     */
    private ServiceConnector.ServiceListener createV2Listener() {
        return new ServiceConnector.ServiceListener() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i("SDK.KeymapCtrl", String.format("KeymappingCtrl, Service %s is connected", name.getShortClassName()));

                try {
                    String BUILD_MODEL = Build.MODEL;
                    if (BUILD_MODEL.contains("EA520") || BUILD_MODEL.contains("HT330")) {
                        useAidlV3 = false;
                    }

                    aidlV2 = GalroVio.Stub.asInterface(service);
                    aidlV3 = KeymapAidlV3.KeymapAidlV3Stub.asInterface(service);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i("SDK.KeymapCtrl", String.format("KeymappingCtrl, Service %s is disconnected", name.getShortClassName()));
                aidlV2 = null;
            }

            @Override
            public void onBindingDied(ComponentName name) {
                aidlV2 = null;
            }
        };
    }

    /**
     * Fills aidlV4, which every dispatch tries first.
     */
    private ServiceConnector.ServiceListener createV4Listener() {
        return new ServiceConnector.ServiceListener() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i("SDK.KeymapCtrl", String.format("KeymappingCtrl, Service %s is connected", name.getShortClassName()));
                aidlV4 = GalroVioAidl.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i("SDK.KeymapCtrl", String.format("KeymappingCtrl, Service %s is disconnected", name.getShortClassName()));
                aidlV4 = null;
            }

            @Override
            public void onBindingDied(ComponentName name) {
                aidlV4 = null;
            }
        };
    }

    /**
     * Fills aidlV5, which every dispatch tries second, after aidlV4.
     */
    private ServiceConnector.ServiceListener createV5Listener() {
        return new ServiceConnector.ServiceListener() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i("SDK.KeymapCtrl", String.format("KeymappingCtrl, Service %s is connected", name.getShortClassName()));
                aidlV5 = HijackGalroVioAidl.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i("SDK.KeymapCtrl", String.format("KeymappingCtrl, Service %s is disconnected", name.getShortClassName()));
                aidlV5 = null;
            }

            @Override
            public void onBindingDied(ComponentName name) {
                aidlV5 = null;
            }
        };
    }

    /**
     * The reply Bundle is returned as the service sent it, unlike the invoke* helpers, which copy
     * only two keys. When no v2, v4 or v5 interface is connected, the result is "device not
     * supported".
     */
    private Bundle queryKeyMappings(String keyCode){
        Bundle result;
        if(DeviceModelFlags.isTb85Plus) {
            result = buildResult(1, "device not supported");
        }else if(!keymapService.bind()){
            result = buildResult(1, "Bind KeymapService failed");
        }else if(isAidlBound()) {
            try {
                if(aidlV4 != null){
                    result = aidlV4.removeKey(keyCode);
                }else if(aidlV5!= null){
                    result = aidlV5.removeKey(keyCode);
                }else {
                    // The v2 route calls queryOption, while v3 calls removeKey with the same key
                    // code.
                    result = !useAidlV3 ? aidlV2.queryOption(keyCode) : aidlV3.removeKey(keyCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = buildResult(1, e.getMessage());
            }
        }else {
            result = buildResult(1, "device not supported");
        }
        return result;
    }
    /**
     * Collects the package names of installed applications, skipping empty names. A null package
     * name throws NullPointerException, which is printed, and that entry is skipped.
     */
    private List<String> listInstalledPackages() {
        PackageManager pm = this.context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        ArrayList<ApplicationInfo> installedPackages = new ArrayList<>();

        for (ApplicationInfo packageInfo : packages) {
            if ((packageInfo.flags & 128) != 128) {
                if ((packageInfo.flags & 1) == 0) {
                }
            }

            installedPackages.add(packageInfo);
        }

        ArrayList<String> installed_wrappers = new ArrayList<>();
        for (ApplicationInfo packageInfo : installedPackages) {
            try {
                if (!packageInfo.packageName.equals("")) {
                    installed_wrappers.add(packageInfo.packageName);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        return installed_wrappers;
    }
}
