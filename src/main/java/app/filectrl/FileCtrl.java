package app.filectrl;

import android.content.Context;

import java.io.File;

/**
 * File operations on paths given as strings, shared by the SDK controllers.
 */
public class FileCtrl {
    private static FileCtrl instance;
    private final Context context;

    private FileCtrl(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FileCtrl getInstance(Context context) {
        if (instance == null) {
            instance = new FileCtrl(context);
        }
        return instance;
    }

    public boolean isDirectory(String path) {
        return new File(path).isDirectory();
    }

    /** Creates the folder and its parents; true when it exists afterwards. */
    public boolean makeDirs(String path) {
        File folder = new File(path);
        return folder.isDirectory() || folder.mkdirs();
    }
}
