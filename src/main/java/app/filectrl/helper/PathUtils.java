package app.filectrl.helper;

import app.filectrl.FileCtrl;

/**
 * Folder path helpers for the export and import calls.
 */
public class PathUtils {
    /**
     * An absolute folder path is valid when it is a folder; with create the folder is made first
     * (export), without it the folder must already exist (import).
     */
    public static boolean checkPath(FileCtrl fileCtrl, String path, boolean create) {
        if (path == null || !path.startsWith("/")) {
            return false;
        }
        if (create) {
            return fileCtrl.makeDirs(path);
        }
        return fileCtrl.isDirectory(path);
    }

    /** Joins a folder and a file name with one slash between them. */
    public static String join(String folder, String name) {
        if (folder.endsWith("/")) {
            return folder + name;
        }
        return folder + "/" + name;
    }
}
