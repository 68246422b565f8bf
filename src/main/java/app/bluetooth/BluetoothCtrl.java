/*
 * Gives callers a blocking call that turns Bluetooth on or off through a bound remote service and
 * reports the outcome as a Bundle carrying errorCode and errorMsg. The constructor creates the
 * shared connector on first use, and its callback stores or clears the static service proxy as the
 * binding comes and goes. enableBluetooth attempts a bind, holds a ticket from the connector
 * around the remote call, and uses whatever proxy is set at that moment. The bind is only
 * attempted off the main thread.
 */
package app.bluetooth;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import dmservice.aidl.BluetoothCtrlAidl;
import service.connect.ServiceConnector;
import service.connect.ServiceConnector.ServiceCallback;

import java.util.List;

/**
 * Wraps the Bluetooth service of com.drametix.dmservice. The connector and the service proxy are
 * static, so every instance in the process shares one binding.
 */
public class BluetoothCtrl
{
    /**
     * -1 means not yet checked, 1 installed and 0 not installed; because the field is static, the
     * scan of installed applications runs once per process.
     */
    private static int packageState = -1;
    private Context appContext;

    private static ServiceConnector serviceConnection;
    private static BluetoothCtrlAidl bluetoothService;

    public BluetoothCtrl(Context context)
    {
        appContext = context.getApplicationContext();
        // Only the first instance creates the connector; later instances share it.
        if (serviceConnection == null)
            serviceConnection = new ServiceConnector(appContext, "com.drametix.dmservice", "com.drametix.dmservice.action.bluetooth", createServiceCallback());
        if (packageState == -1)
            checkPackageInstalled();
    }

    private void checkPackageInstalled()
    {
        if (packageState != -1) return;

        // Flag 0 asks for no extra metadata, and the loop stops at the first matching package
        // name.
        List<ApplicationInfo> installedApplications = appContext.getPackageManager().getInstalledApplications(0);

        boolean install = false;
        for (ApplicationInfo info : installedApplications)
        {
            if (info.packageName.equals("com.drametix.dmservice"))
            {
                install = true;
                break;
            }
        }
        if (install)
        {
            Log.i("DeviceKit", "BluetoothCtrl, package com.drametix.dmservice is found.");
            packageState = 1;
        }
        else
        {
            Log.e("DeviceKit", "BluetoothCtrl, package com.drametix.dmservice is not found");
            packageState = 0;
        }
    }

    private ServiceCallback createServiceCallback()
    {
        return new ServiceCallback()
        {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder)
            {
                Log.i("DeviceKit", String.format("BluetoothCtrl, Service %s is connected", componentName.getShortClassName()));
                // asInterface turns the raw binder into the typed proxy that enableBluetooth
                // calls.
                bluetoothService = BluetoothCtrlAidl.BluetoothCtrlStub.asInterface(iBinder);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName)
            {
                Log.i("DeviceKit", String.format("BluetoothCtrl, Service %s is disconnected", componentName.getShortClassName()));
                // Clearing the proxy sends later calls to the "is null" error path until the
                // service connects again; onBindingDied does the same.
                bluetoothService = null;
            }

            @Override
            public void onBindingDied(ComponentName componentName)
            {
                bluetoothService = null;
            }
        };
    }

    private void checkNotMainThread(Context context) throws IllegalStateException
    {
        Looper currentLooper = Looper.myLooper();
        // myLooper is null on threads without a looper, so such threads pass the check.
        if (currentLooper != null && currentLooper == context.getMainLooper())
            throw new IllegalStateException("calling this from your main thread can lead to deadlock");
    }

    private Bundle createErrorBundle(int errorCode, String errorMsg)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("errorCode", errorCode);
        bundle.putString("errorMsg", errorMsg);
        return bundle;
    }

    private boolean isConnected()
    {
        try
        {
            // On the main thread the bind is skipped and false is returned, and the caller goes on
            // with whatever proxy the callback last stored.
            checkNotMainThread(appContext);
        }
        catch (IllegalStateException exp)
        {
            exp.printStackTrace();
            return false;
        }

        return serviceConnection.bind();
    }

    public Bundle enableBluetooth(boolean enable)
    {
        isConnected();

        Bundle bundle;
        // The ticket is released at the end on every path, because both the exception and the
        // null-proxy cases are handled before the release.
        long ticket = serviceConnection.acquireTicketWithTimeout();
        if (bluetoothService != null)
        {
            try
            {
                Bundle bundle2 = bluetoothService.configureBluetooth(enable);
                // errorCode and errorMsg are read from the reply, then putAll copies every reply
                // key over them; a reply with no errorCode key reads as 0 through the Bundle
                // default, with errorMsg null.
                bundle = createErrorBundle(bundle2.getInt("errorCode"), bundle2.getString("errorMsg"));
                bundle.putAll(bundle2);
            }
            catch (Exception exp)
            {
                exp.printStackTrace();
                // Any failure here, including a binder exception or a null reply failing on
                // getInt, becomes errorCode 1 with the exception message.
                bundle = createErrorBundle(1, String.format("BluetoothCtrlAidl.enableBluetooth exception: %s", exp.getMessage()));
            }
        }
        else
        {
            bundle = createErrorBundle(1, "BluetoothCtrlAidl is null.");
        }
        serviceConnection.releaseTicket(ticket);
        return bundle;
    }
}
