/*
 * Tells whether a string path names an existing file or folder; a null path gives false.
 */
package app.filectrl.helper;

import android.content.Context;

import java.io.File;

/**
 * Checks paths on the device storage.
 */
public class PathChecker {
    private final Context context;

    public PathChecker(Context context) {
        this.context = context;
    }

    public boolean exists(String path) {
        return path != null && new File(path).exists();
    }
}
