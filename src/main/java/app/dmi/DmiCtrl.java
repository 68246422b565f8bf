/*
 * Answers module status queries by routing each one to one of several remote services, chosen from
 * device model flags, from whether the dmiservice package is installed, and from which service
 * proxies are connected. The constructor creates process-wide connectors and records package
 * checks in packageState, and each connector's callback fills or clears its own static proxy
 * field. getModuleStatus maps the module name to the form the chosen service expects, asks for
 * binds, holds tickets on the relevant connectors across the remote call, and returns the service
 * reply with errorCode and errorMsg added, or a new error bundle. The binds in checkDmiConnected
 * and checkDcmoConnected are skipped on the main thread.
 */
package app.dmi;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import device.flags.DeviceModelFlags;
import dmi.aidl.DmilAidl;
import dmi.aidl.DmiAidl;
import dmservice.aidl.DmiCtrlAidl;
import service.connect.ServiceConnector;
import service.connect.ServiceConnector.ServiceCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DmiCtrl
{
    private Context appContext;

    /**
     * Connectors and proxies are static, so every DmiCtrl in the process shares the same bindings;
     * each proxy field is written only by a connection callback.
     */
    private static ServiceConnector dmiConnection;
    private static ServiceConnector dmservicePrimaryConnection;
    private static ServiceConnector dcmoConnection;

    /**
     * Assigned only in the constructor's fallback branch; when true it also switches mapModuleName
     * to the capitalized names.
     */
    private static boolean dmiPackageInstalled;

    private static DmiCtrlAidl dmiCtrlService;
    private static DmiCtrlAidl dcmoService;
    private static DmilAidl dmiServiceStub;
    private static dmi.aidl2.DmiAidl dmiServiceLegacy;
    private static DmiAidl dmiServiceCurrent;

    /**
     * Chooses the legacy query interface in getModuleStatus's last route; the bind callback sets
     * it to false for matching models, and nothing sets it back to true.
     */
    private static boolean useFirstService = true;
    /**
     * Shared by both package checks. The constructor resets it before each check, so the value
     * kept is always the last com.drametix.dmservice check, which is the one getModuleStatus reads.
     */
    private static int packageState = -1;
    /**
     * Guards packageState: the package checks, the constructor resets and the read in
     * getModuleStatus all take it.
     */
    private static final Object lock = new Object();

    public DmiCtrl(Context context)
    {
        appContext = context.getApplicationContext();
        // Wd200 binds the dmiservice package with the callback that fills dmiServiceStub, which
        // getModuleStatus queries through queryBundle.
        if (DeviceModelFlags.isWd200)
        {
            if (dmiConnection == null)
                dmiConnection = new ServiceConnector(appContext, "com.drametix.dmiservice", "com.drametix.dmiservice.action.bind", createDmiServiceCallback());
            if (packageState == -1)
                checkDmiPackageInstalled();
        }
        else if (DeviceModelFlags.isHt730)
        {
            // Ht730 binds the same action with the callback that fills both dmiServiceLegacy and
            // dmiServiceCurrent, and it also sets up the dmservice dmi action connector that
            // Scanner queries use.
            if (dmiConnection == null)
                dmiConnection = new ServiceConnector(appContext, "com.drametix.dmiservice", "com.drametix.dmiservice.action.bind", createDmiBindCallback());
            if (packageState == -1)
                checkDmiPackageInstalled();
            synchronized (lock)
            {
                // reset so the dmservice package gets checked as well
                packageState = -1;
                if (dmservicePrimaryConnection == null)
                    dmservicePrimaryConnection = new ServiceConnector(appContext, "com.drametix.dmservice", "com.drametix.dmservice.action.dmi", createDmiActionCallback());
                if (packageState == -1)
                    checkDmservicePackageInstalled();
            }
        }
        else
        {
            // Other models choose the connector by whether the dmiservice package is present; when
            // it is, the service is addressed by an explicit component.
            dmiPackageInstalled = isPackageInstalled("com.drametix.dmiservice");
            if (dmiConnection == null)
            {
                if (dmiPackageInstalled)
                {
                    Log.i("DeviceKit", "DmiCtrl, com.drametix.dmiservice is Exist...");
                    ComponentName componentName = new ComponentName("com.drametix.dmiservice", "com.drametix.dmiservice.DmiService");
                    dmiConnection = new ServiceConnector(appContext, componentName, "com.drametix.dmiservice.action.bind", createDmiBindCallback());
                }
                else
                {
                    dmiConnection = new ServiceConnector(appContext, "com.drametix.dmservice", "com.drametix.dmservice.action.dmi", createDmiActionCallback());
                    // Without that package, the dmservice dmi action serves as both dmiConnection
                    // and the primary connector, so one binding feeds dmiCtrlService for both
                    // uses.
                    dmservicePrimaryConnection = dmiConnection;
                }
            }
            if (packageState == -1)
                checkDmservicePackageInstalled();
        }
        synchronized (lock)
        {
            // Because of this reset, every construction rescans installed applications at least
            // once.
            packageState = -1;
            if (dcmoConnection == null)
                dcmoConnection = new ServiceConnector(appContext, "com.drametix.dmservice", "com.drametix.dmservice.action.Dcmo", createDcmoCallback());
            if (packageState == -1)
                checkDmservicePackageInstalled();
        }
    }

    private void checkDmiPackageInstalled()
    {
        synchronized (lock)
        {
            // Returns early when a state is already recorded, which is why callers set
            // packageState back to -1 before asking for a fresh check.
            if (packageState != -1) return;

            List<ApplicationInfo> installedApplications = appContext.getPackageManager().getInstalledApplications(0);

            boolean install = false;
            Iterator iter = installedApplications.iterator();
            while (iter.hasNext())
            {
                if (((ApplicationInfo) iter.next()).packageName.equals("com.drametix.dmiservice"))
                {
                    install = true;
                    break;
                }
            }
            if (install)
            {
                Log.i("DeviceKit", "DmiCtrl, package com.drametix.dmiservice is found.");
                packageState = 1;
            }
            else
            {
                Log.e("DeviceKit", "DmiCtrl, package com.drametix.dmiservice is not found");
                packageState = 0;
            }
        }
    }

    private void checkDmservicePackageInstalled()
    {
        synchronized (lock)
        {
            if (packageState != -1) return;

            List<ApplicationInfo> installedApplications = appContext.getPackageManager().getInstalledApplications(0);
            boolean install = false;
            Iterator iter = installedApplications.iterator();
            while (iter.hasNext())
            {
                if (((ApplicationInfo) iter.next()).packageName.equals("com.drametix.dmservice"))
                {
                    install = true;
                    break;
                }
            }
            if (install)
            {
                Log.i("DeviceKit", "DmiCtrl, package com.drametix.dmservice is found.");
                // Writes only 0 or 1; most routes in getModuleStatus need 1.
                packageState = 1;
            }
            else
            {
                Log.e("DeviceKit", "DmiCtrl, package com.drametix.dmservice is not found");
                packageState = 0;
            }
        }
    }

    private boolean isPackageInstalled(String str)
    {
        // Needs an exact package name match against the list built by getInstalledPackageNames.
        return getInstalledPackageNames().contains(str);
    }

    private String mapModuleName(String str)
    {
        // On these devices the services use capitalized names, and the match ignores case: "Gps"
        // and "gps" both become "GPS". An unmatched name such as "Scanner" comes back in its
        // original case, because lowerCase is used only for the switch.
        if (DeviceModelFlags.isWd200 || DeviceModelFlags.isHt730 || dmiPackageInstalled)
        {
            String lowerCase = str.toLowerCase();
            boolean moduleMapped = true;
            switch (lowerCase)
            {
                case "gps":
                    str = "GPS";
                    break;
                case "keyboard":
                    str = "PhysicalKeyboard";
                    break;
                case "usb_mtp_mode":
                    str = "UsbMtpMode";
                    break;
                case "ime":
                    str = "VirtualKeyboard";
                    break;
                case "usb":
                    str = "USB";
                    break;
                case "flash":
                    str = "Flashlight";
                    break;
                default:
                    moduleMapped = false;
                    break;
            }
            if (moduleMapped)
            {
                return str;
            }
        }
        else
        {
            // Otherwise the mapping runs the other way and is case sensitive: "GPS" becomes "gps",
            // but "Gps" matches no case and is returned unchanged. Names with no entry, such as
            // "DozeMode", pass through either branch as given.
            switch (str)
            {
                case "GPS":
                    str = "gps";
                    break;
                case "PhysicalKeyboard":
                    str = "keyboard";
                    break;
                case "UsbMtpMode":
                    str = "usb_mtp_mode";
                    break;
                case "VirtualKeyboard":
                    str = "ime";
                    break;
                case "USB":
                    str = "usb";
                    break;
                case "Flashlight":
                    str = "flash";
                    break;
                default:
                    break;
            }
        }
        return str;
    }

    private ServiceCallback createDmiBindCallback()
    {
        return new ServiceCallback()
        {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder)
            {
                Log.i("DeviceKit", String.format("DmiCtrl, DMIService %s is connected", componentName.getShortClassName()));
                String model = Build.MODEL;
                // Only the first model test upper-cases Build.MODEL; the other three need an
                // exact-case match. A match makes getModuleStatus's last route call
                // dmiServiceCurrent instead of dmiServiceLegacy.
                if (model.toUpperCase().contains("EA520") || model.contains("HT330") || model.contains("EA630_Plus") || model.contains("HT730"))
                    useFirstService = false;
                // The same binder is wrapped by two interfaces, and getModuleStatus decides which
                // one to call.
                dmiServiceLegacy = dmi.aidl2.DmiAidl.DmiAidlStub.asInterface(iBinder);
                dmiServiceCurrent = DmiAidl.DmiAidlStub.asInterface(iBinder);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName)
            {
                Log.i("DeviceKit", String.format("DmiCtrl, DMIService %s is disconnected", componentName.getShortClassName()));
                // Both proxies are cleared together, so getModuleStatus's null test on
                // dmiServiceCurrent also covers the legacy proxy.
                dmiServiceCurrent = null;
                dmiServiceLegacy = null;
            }

            @Override
            public void onBindingDied(ComponentName componentName)
            {
                dmiServiceCurrent = null;
                dmiServiceLegacy = null;
            }
        };
    }

    private ServiceCallback createDmiActionCallback()
    {
        return new ServiceCallback()
        {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder)
            {
                Log.i("DeviceKit", String.format("DmiCtrl, Service %s is connected", componentName.getShortClassName()));
                // Every connector built with this callback writes the same field, so whichever one
                // last reports a connection sets dmiCtrlService.
                dmiCtrlService = DmiCtrlAidl.DmiCtrlStub.asInterface(iBinder);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName)
            {
                Log.i("DeviceKit", String.format("DmiCtrl, Service %s is disconnected", componentName.getShortClassName()));
                dmiCtrlService = null;
            }

            @Override
            public void onBindingDied(ComponentName componentName)
            {
                dmiCtrlService = null;
            }
        };
    }

    private ServiceCallback createDcmoCallback()
    {
        return new ServiceCallback()
        {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder)
            {
                Log.i("DeviceKit", String.format("DmiCtrl, Service %s is connected", componentName.getShortClassName()));
                // dcmoService is the fallback that getDozeMode and getModuleStatus use when
                // dmiCtrlService is null.
                dcmoService = DmiCtrlAidl.DmiCtrlStub.asInterface(iBinder);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName)
            {
                Log.i("DeviceKit", String.format("DmiCtrl, Service %s is disconnected", componentName.getShortClassName()));
                dcmoService = null;
            }

            @Override
            public void onBindingDied(ComponentName componentName)
            {
                dcmoService = null;
            }
        };
    }

    private ServiceCallback createDmiServiceCallback()
    {
        return new ServiceCallback()
        {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder)
            {
                Log.i("DeviceKit", String.format("DmiCtrl, DMIService %s is connected", componentName.getShortClassName()));
                // Only the Wd200 branch uses this callback, so only there does dmiServiceStub get
                // set.
                dmiServiceStub = DmilAidl.DmilAidlStub.asInterface(iBinder);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName)
            {
                Log.i("DeviceKit", String.format("DmiCtrl, DMIService %s is disconnected", componentName.getShortClassName()));
                dmiServiceStub = null;
            }

            @Override
            public void onBindingDied(ComponentName componentName)
            {
                dmiServiceStub = null;
            }
        };
    }

    private void checkNotMainThread(Context context) throws IllegalStateException
    {
        Looper myLooper = Looper.myLooper();
        // A thread without a looper has a null myLooper and passes this check.
        if (myLooper != null && myLooper == context.getMainLooper())
            throw new IllegalStateException("calling this from your main thread can lead to deadlock");
    }

    private List<String> getInstalledPackageNames()
    {
        List<ApplicationInfo> installedApplications = appContext.getPackageManager().getInstalledApplications(0);
        List tmpList = new ArrayList();
        Iterator iter = installedApplications.iterator();
        while (iter.hasNext())
        {
            ApplicationInfo applicationInfo = (ApplicationInfo) iter.next();
            // the system flag checks filter nothing; every application is kept
            if ((applicationInfo.flags & 128) == 128)
            {
            }
            else if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM)
            {
            }
            tmpList.add(applicationInfo);
        }
        List<String> arrayList = new ArrayList();
        iter = tmpList.iterator();
        while (iter.hasNext())
        {
            try
            {
                String str = ((ApplicationInfo) iter.next()).packageName;
                // A null package name throws on equals and is caught below, so such entries are
                // dropped along with empty names.
                if (!str.equals(""))
                {
                    arrayList.add(str);
                }
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    private Bundle getDozeMode()
    {
        Bundle bundle;
        // connectDmservice binds without the main-thread check, and no ticket is held around
        // either remote call here.
        connectDmservice();
        if (dmiCtrlService != null)
        {
            try
            {
                Bundle runCommand = dmiCtrlService.runCommand("DozeMode");
                boolean resultBool = runCommand.getBoolean("Result");
                int resultInt = runCommand.getInt("Status");
                Log.i("DeviceKit", "DmiCtrl, DCMO_Get, ServiceResult= " + resultBool + ", ServiceStatus=" + resultInt);
                // putResult writes errorCode 0 or 1 into the reply itself, so the caller gets
                // every key the service returned plus these two; a reply with Result true keeps
                // its own Status and gains errorCode 0.
                bundle = (resultBool ? putResult(runCommand, 0, "DmiCtrl, DCMO_Get success") : putResult(runCommand, 1, "DmiCtrl, DCMO_Get fail"));
            }
            catch (Exception exp)
            {
                exp.printStackTrace();
                bundle = createErrorBundle(1, exp.getMessage());
            }
        }
        else
        {
            // The dcmo connector is tried only when the dmi action proxy is missing, and a call
            // from the main thread skips this bind.
            checkDcmoConnected();
            if (dcmoService != null)
            {
                try
                {
                    Bundle runCommand = dcmoService.runCommand("DozeMode");
                    boolean resultBool = runCommand.getBoolean("Result");
                    int resultInt = runCommand.getInt("Status");
                    Log.i("DeviceKit", "DmiCtrl, DCMO_Get, ServiceResult= " + resultBool + ", ServiceStatus=" + resultInt);
                    bundle = (resultBool ? putResult(runCommand, 0, "DmiCtrl, DCMO_Get success") : putResult(runCommand, 1, "DmiCtrl, DCMO_Get fail"));
                }
                catch (Exception exp)
                {
                    exp.printStackTrace();
                    bundle = createErrorBundle(1, exp.getMessage());
                }
            }
            else
            {
                Log.e("DeviceKit", "DmiCtrl, getDozeMode, DmiCtrlAidl = null");
                bundle = createErrorBundle(1, "DmiCtrlAidl = null");
            }
        }
        return bundle;
    }

    private Bundle createErrorBundle(int errorCode, String errorMsg)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("errorCode", errorCode);
        bundle.putString("errorMsg", errorMsg);
        return bundle;
    }

    private Bundle putResult(Bundle bundle, int errorCode, String errorMsg)
    {
        // Unlike createErrorBundle, this changes and returns the bundle it is given; given null,
        // putInt throws NullPointerException.
        bundle.putInt("errorCode", errorCode);
        bundle.putString("errorMsg", errorMsg);
        return bundle;
    }

    private boolean connectDmservice()
    {
        // Created lazily because the constructor creates it only on Ht730 and on fallback models
        // without the dmiservice package.
        if (dmservicePrimaryConnection == null)
            dmservicePrimaryConnection = new ServiceConnector(appContext, "com.drametix.dmservice", "com.drametix.dmservice.action.dmi", createDmiActionCallback());
        return dmservicePrimaryConnection.bind();
    }

    private boolean checkDmiConnected()
    {
        try
        {
            // On the main thread this returns false without binding; getModuleStatus ignores the
            // result and goes by which proxies are set.
            checkNotMainThread(appContext);
        }
        catch (IllegalStateException exp)
        {
            exp.printStackTrace();
            return false;
        }

        return dmiConnection.bind();
    }

    private boolean checkDcmoConnected()
    {
        try
        {
            checkNotMainThread(appContext);
        }
        catch (IllegalStateException exp)
        {
            exp.printStackTrace();
            return false;
        }

        return dcmoConnection.bind();
    }

    @SuppressLint("NewApi")
    public Bundle getModuleStatus(String moduleName)
    {
        Bundle bundle;
        Boolean result = false;
        // result false and status 2 are what the log shows when no reply gets read.
        int status = 2;
        Log.i("DeviceKit", "DmiCtrl, DCMO_Get(" + moduleName + ")....");
        String updatedModuleName = mapModuleName(moduleName);
        if (updatedModuleName.equals("DozeMode"))
            return getDozeMode();
        checkDmiConnected();
        // ticket1 is held until just before the return, across every route, including the dcmo
        // one.
        long ticket1 = dmiConnection.acquireTicketWithTimeout();
        boolean scannerCtrlAvailable = false;
        boolean dmiQueryAvailable = false;
        boolean dmiCtrlAvailable = false;
        boolean dcmoAvailable = false;
        long ticket2 = -1;
        // Only an Ht730 Scanner query takes a second ticket, on the primary connector, under the
        // same condition that releases it at the end.
        if (DeviceModelFlags.isHt730 && updatedModuleName.equals("Scanner"))
        {
            connectDmservice();
            ticket2 = dmservicePrimaryConnection.acquireTicketWithTimeout();
        }
        if (DeviceModelFlags.isHt730 && updatedModuleName.equals("Scanner") && dmiCtrlService != null)
            scannerCtrlAvailable = true;
        // On Ht730, every module except Scanner goes to dmiServiceCurrent.
        boolean dmiCurrentAvailable = DeviceModelFlags.isHt730 && !updatedModuleName.equals("Scanner") && dmiServiceCurrent != null;
        if (dmiServiceStub != null)
            dmiQueryAvailable = true;
        // dmiCtrlService answers general modules only on fallback models without the dmiservice
        // package, where it is the proxy behind dmiConnection.
        if (!dmiPackageInstalled && !DeviceModelFlags.isHt730 && !DeviceModelFlags.isWd200 && dmiCtrlService != null)
            dmiCtrlAvailable = true;
        // Requires that com.drametix.dmservice was found and that the dmi action proxy is not
        // connected.
        int currentPackageState;
        synchronized (lock)
        {
            currentPackageState = packageState;
        }
        if (dmiCtrlService == null && !DeviceModelFlags.isWd200 && !DeviceModelFlags.isHt730 && !updatedModuleName.isEmpty() && currentPackageState == 1)
            dcmoAvailable = true;
        // packageState holds the dmservice check, so even the dmiservice routes here require
        // com.drametix.dmservice to be installed.
        if ((scannerCtrlAvailable || dmiCurrentAvailable || dmiQueryAvailable || dmiCtrlAvailable) && !updatedModuleName.isEmpty() && currentPackageState == 1)
        {
            try
            {
                Bundle runCommand;
                // Proxies are tried in order: dmiCtrlService, then dmiServiceStub, then
                // dmiServiceCurrent. runCommand replies carry their own Result, while queryBundle
                // replies count as a success only when they hold both Module and Status keys, and
                // that outcome is written into them as Result.
                if (scannerCtrlAvailable || dmiCtrlAvailable)
                {
                    runCommand = dmiCtrlService.runCommand(updatedModuleName);
                    result = runCommand.getBoolean("Result");
                    status = runCommand.getInt("Status");
                }
                else if (dmiQueryAvailable)
                {
                    runCommand = dmiServiceStub.queryBundle(updatedModuleName);
                    if (runCommand.containsKey("Module") && runCommand.containsKey("Status"))
                        result = true;
                    runCommand.putBoolean("Result", result);
                    status = runCommand.getInt("Status");
                }
                else if (!dmiCurrentAvailable)
                {
                    runCommand = null;
                }
                else
                {
                    runCommand = dmiServiceCurrent.queryBundle(updatedModuleName);
                    if (runCommand.containsKey("Module") && runCommand.containsKey("Status"))
                        result = true;
                    runCommand.putBoolean("Result", result);
                    status = runCommand.getInt("Status");
                }
                Log.i("DeviceKit", "DmiCtrl, DCMO_Get, ServiceResult= " + result + ", ServiceStatus=" + status);
                bundle = (result ? putResult(runCommand, 0, "DmiCtrl, DCMO_Get success") : putResult(runCommand, 1, "DmiCtrl, DCMO_Get fail"));
            }
            catch (Exception exp)
            {
                exp.printStackTrace();
                bundle = createErrorBundle(1, String.format("DmiCtrlAidl.GetModuleStatus exception: %s", new Object[]{exp.getMessage()}));
            }
        }
        else if (dmiServiceCurrent == null)
        {
            // Example: on a fallback device without the dmiservice package whose dmi action proxy
            // has dropped, no flag above is set, dmiServiceCurrent is null and dcmoAvailable
            // holds, so the query lands here.
            if (dcmoAvailable)
            {
                checkDcmoConnected();
                long ticket3 = dcmoConnection.acquireTicketWithTimeout();
                try
                {
                    Bundle runCommand;
                    if (dcmoService != null)
                    {
                        runCommand = dcmoService.runCommand(updatedModuleName);
                        result = runCommand.getBoolean("Result");
                        status = runCommand.getInt("Status");
                    }
                    else
                    {
                        // If dcmoService is still null, runCommand stays null, putResult throws
                        // NullPointerException, and the catch turns that into errorCode 1.
                        runCommand = null;
                    }
                    Log.i("DeviceKit", "DmiCtrl, DCMO_Get, ServiceResult= " + result + ", ServiceStatus=" + status);
                    bundle = (result ? putResult(runCommand, 0, "DmiCtrl, DCMO_Get success") : putResult(runCommand, 1, "DmiCtrl, DCMO_Get fail"));
                }
                catch (Exception exp)
                {
                    exp.printStackTrace();
                    bundle = createErrorBundle(1, String.format("DmiCtrlAidl.GetModuleStatus exception: %s", new Object[]{exp.getMessage()}));
                }
                // Released after the catch, so an exception does not leave ticket3 held.
                dcmoConnection.releaseTicket(ticket3);
            }
            else
            {
                Log.e("DeviceKit", "DmiCtrl, DmiCtrlAidl = null");
                bundle = createErrorBundle(1, "DmiCtrlAidl = null");
            }
        }
        else
        {
            // Reached when dmiServiceCurrent is set but the first branch did not qualify: on Ht730
            // when packageState is not 1 or the name is empty, and on fallback devices with the
            // dmiservice package, since dmiCurrentAvailable needs Ht730. This route does not look
            // at packageState.
            try
            {
                Bundle runCommand;
                // useFirstService starts true and selects the legacy query; the bind callback
                // moves matching models to queryBundle.
                if (!useFirstService)
                {
                    runCommand = dmiServiceCurrent.queryBundle(updatedModuleName);
                }
                else
                {
                    runCommand = dmiServiceLegacy.query(updatedModuleName);
                }
                if (runCommand.containsKey("Module") && runCommand.containsKey("Status"))
                    result = true;
                runCommand.putBoolean("Result", result);
                status = runCommand.getInt("Status");
                Log.i("DeviceKit", "DmiCtrl, DCMO_Get, ServiceResult= " + result + ", ServiceStatus=" + status);
                bundle = (result ? putResult(runCommand, 0, "DmiCtrl, DCMO_Get success") : putResult(runCommand, 1, "DmiCtrl, DCMO_Get fail"));
            }
            catch (Exception exp)
            {
                exp.printStackTrace();
                bundle = createErrorBundle(1, String.format("DmiCtrlAidl.GetModuleStatus exception: %s", new Object[]{exp.getMessage()}));
            }
        }
        // Runs after every route; the only early return is for DozeMode, before any ticket is
        // taken.
        dmiConnection.releaseTicket(ticket1);
        if (DeviceModelFlags.isHt730 && updatedModuleName.equals("Scanner"))
            dmservicePrimaryConnection.releaseTicket(ticket2);
        return bundle;
    }
}
