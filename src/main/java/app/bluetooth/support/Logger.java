/*
 * Turns printf-style messages into Android log entries. Every public method funnels into write,
 * which formats the message, appends a stack trace when a Throwable is given and passes the text
 * to Log.println. The aliases differ only in the priority they pick or in adding the level prefix,
 * and none of them keeps state.
 */
package app.bluetooth.support;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * The reader stack's logger. Messages are printf-style formats; the int that some calls pass after
 * the tag is a trace level (7 info, 8 receive, 9 send) and is written in front of the message.
 */
public class Logger {

    /**
     * Formats leniently: with no arguments the format comes back unchanged, so a literal '%' in a
     * plain message survives, and a null format becomes the text "null".
     */
    private static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(format, args);
        } catch (IllegalFormatException ex) {
            // A format that does not fit its arguments, such as "%d" with a String, falls back to
            // the raw format instead of throwing from a log call.
            return format;
        }
    }

    private static void write(int priority, String tag, Throwable th, String format, Object... args) {
        String message = format(format, args);
        // The stack trace goes on its own line after the message, inside the same log entry.
        Log.println(priority, tag, th == null ? message : message + '\n' + Log.getStackTraceString(th));
    }

    public static void info(String tag, String format, Object... args) {
        write(Log.INFO, tag, null, format, args);
    }

    /**
     * The level is joined to the format before formatting, so level 8 with "read %s" and argument
     * "E200" gives "[8] read E200"; a null format becomes "[8] null".
     */
    public static void infoAt(String tag, int level, String format, Object... args) {
        write(Log.INFO, tag, null, "[" + level + "] " + format, args);
    }

    public static void debug(String tag, String format, Object... args) {
        write(Log.DEBUG, tag, null, format, args);
    }

    /**
     * debugf and debugFormat are plain aliases of debug and add no formatting of their own.
     */
    public static void debugf(String tag, String format, Object... args) {
        debug(tag, format, args);
    }

    public static void debugFormat(String tag, String format, Object... args) {
        debug(tag, format, args);
    }

    public static void verbose(String tag, String format, Object... args) {
        write(Log.VERBOSE, tag, null, format, args);
    }

    /**
     * trace logs at VERBOSE and takes no level, while every level variant logs at INFO.
     */
    public static void trace(String tag, String format, Object... args) {
        verbose(tag, format, args);
    }

    public static void warn(String tag, String format, Object... args) {
        write(Log.WARN, tag, null, format, args);
    }

    public static void error(String tag, String format, Object... args) {
        write(Log.ERROR, tag, null, format, args);
    }

    /**
     * With a Throwable, error logs the same way as exception: at ERROR, with the stack trace.
     */
    public static void error(String tag, Throwable th, String format, Object... args) {
        exception(tag, th, format, args);
    }

    public static void errorf(String tag, String format, Object... args) {
        error(tag, format, args);
    }

    public static void errorFormat(String tag, String format, Object... args) {
        error(tag, format, args);
    }

    public static void logErrorFormat(String tag, String format, Object... args) {
        error(tag, format, args);
    }

    public static void exception(String tag, Throwable th, String format, Object... args) {
        write(Log.ERROR, tag, th, format, args);
    }

    public static void errorWithException(String tag, Throwable th, String format, Object... args) {
        exception(tag, th, format, args);
    }

    public static void logException(String tag, Throwable th, String format, Object... args) {
        exception(tag, th, format, args);
    }

    public static void logError(String tag, Throwable th, String format, Object... args) {
        exception(tag, th, format, args);
    }

    public static void logError(String tag, String format, Object... args) {
        error(tag, format, args);
    }

    public static void log(String tag, String format, Object... args) {
        info(tag, format, args);
    }

    /**
     * log, logFormat, logMessage, print, printf and traceInfo with an int level all reach infoAt.
     */
    public static void log(String tag, int level, String format, Object... args) {
        infoAt(tag, level, format, args);
    }

    public static void logFormat(String tag, int level, String format, Object... args) {
        infoAt(tag, level, format, args);
    }

    public static void logMessage(String tag, int level, String format, Object... args) {
        infoAt(tag, level, format, args);
    }

    public static void print(String tag, int level, String format, Object... args) {
        infoAt(tag, level, format, args);
    }

    public static void printf(String tag, int level, String format, Object... args) {
        infoAt(tag, level, format, args);
    }

    public static void traceInfo(String tag, int level, String format, Object... args) {
        infoAt(tag, level, format, args);
    }

    /**
     * event logs at INFO with no level prefix, just as info does.
     */
    public static void event(String tag, String format, Object... args) {
        info(tag, format, args);
    }
}
