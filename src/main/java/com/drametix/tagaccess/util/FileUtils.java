package com.drametix.tagaccess.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;
import org.tinylog.Logger;

/**
 * File access for the settings import and export. Failures are logged and reported through the
 * return value.
 */
public class FileUtils {

    public static boolean fileExists(String filepath) {
        return filepath != null && new File(filepath).isFile();
    }

    /**
     * Returns the whole file as UTF-8 text, or null when it cannot be read.
     */
    public static String readFile(String filepath) {
        try {
            return new String(Files.readAllBytes(new File(filepath).toPath()), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            Logger.error(ex.getMessage());
            return null;
        }
    }

    /**
     * A settings file is a JSON object that carries its "configVersion".
     */
    public static boolean isValidConfig(String content) {
        try {
            return new JSONObject(content).has("configVersion");
        } catch (JSONException ex) {
            return false;
        }
    }

    /**
     * An existing file must be writable; a new one needs a writable folder, or the nearest
     * existing parent of the folders still to be made.
     */
    public static boolean isWritable(File file) {
        if (file.exists()) {
            return file.isFile() && file.canWrite();
        }
        File folder = file.getAbsoluteFile().getParentFile();
        while (folder != null && !folder.exists()) {
            folder = folder.getParentFile();
        }
        return folder != null && folder.canWrite();
    }

    /**
     * Writes the text as UTF-8, making the missing folders first.
     */
    public static boolean writeFile(String filepath, String content, boolean append) {
        File file = new File(filepath);
        File folder = file.getAbsoluteFile().getParentFile();
        if (folder != null && !folder.exists() && !folder.mkdirs()) {
            Logger.error("Can't create folder " + folder);
            return false;
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8)) {
            writer.write(content);
            return true;
        } catch (IOException ex) {
            Logger.error(ex.getMessage());
            return false;
        }
    }
}
