package app.keymap;

import android.content.Context;
import android.content.Intent;

/**
 * Asks the programmable key app to export or import its key map, with no AIDL service at hand.
 * The folder, when given, goes in the "path" extra.
 */
public class KeymapIntents {
    private static final String PACKAGE = "com.drametix.galrovio";

    private static void launch(Context context, String action, String folderPath) {
        Intent intent = new Intent(action);
        intent.setPackage(PACKAGE);
        if (folderPath != null)
            intent.putExtra("path", folderPath);
        context.sendBroadcast(intent);
    }

    public static void launchKeyExport(Context context) {
        launch(context, PACKAGE + ".action.EXPORT", null);
    }

    public static void launchKeyExportTo(Context context, String folderPath) {
        launch(context, PACKAGE + ".action.EXPORT", folderPath);
    }

    public static void launchKeyImport(Context context) {
        launch(context, PACKAGE + ".action.IMPORT", null);
    }

    public static void launchKeyImportFrom(Context context, String folderPath) {
        launch(context, PACKAGE + ".action.IMPORT", folderPath);
    }
}
