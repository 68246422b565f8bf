/*
 * Supplies a shared sample tag record and a storage directory chosen by Android version.
 */
package com.drametix.tagaccess.config;

import android.os.Build;

import com.drametix.tagaccess.bluetooth.TagRecord;

public class StoragePaths {
    public static final TagRecord DEFAULT_TAG = ( new TagRecord("E1234567890", (float) -60.8,16) );


    public static String getStoragePath(){
        // Android 12 and later get a different fixed directory, and only that path ends with a
        // slash, so callers appending names must handle both forms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            return "/storage/emulated/0/Unitech/tagaccess/";
        } else{
            return "/storage/emulated/0/Android/data/com.drametix.tagaccess";
        }

    }
}
