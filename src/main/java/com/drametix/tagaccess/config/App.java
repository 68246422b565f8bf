/*
 * Process-wide static holders: a list of pending URIs, and extras that stay null until some code
 * assigns them.
 */
package com.drametix.tagaccess.config;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public class App extends Application {

    public static ArrayList<Uri> pendingUris = new ArrayList<>();
    public static Bundle pendingExtras = null;

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
