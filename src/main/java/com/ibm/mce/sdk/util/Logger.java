/*
 * Routes SDK log calls to logcat when their level is within the current threshold. Once
 * initLogPersistence has enabled file logging and set the files, each line is also appended with a
 * timestamp to a log file, and writeToProfile adds key=value lines to a separate profile file. The
 * level and file flag are static and shared by all callers, and every file write goes through one
 * synchronized method.
 */
package com.ibm.mce.sdk.util;

import android.content.Context;
import android.util.Log;

import com.ibm.mce.sdk.api.MceSdkConfiguration;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * The SDK's log: writes to logcat above the configured level and, when logging to file is on,
 * appends each line to a log file and profile values to a profile file in the app's files dir.
 */
public class Logger {

    public static final String TAG = "MCE";

    /**
     * Order matters: log compares ordinals, so none (0) drops everything and verbose (5) lets
     * everything through.
     */
    public enum LogLevel {
        none, error, warn, info, debug, verbose
    }

    public enum LogEvent {
        SDK_REG, DEVICE_BOOT_COMPLETE
    }

    /**
     * Defaults to debug until configured, so verbose messages are dropped.
     */
    private static volatile LogLevel logLevel = LogLevel.debug;
    private static volatile boolean logToFile = false;
    private static File logFile;
    private static File profileFile;

    public static void setLogLevel(LogLevel level) {
        // A null level leaves the current one in place.
        if (level != null) {
            logLevel = level;
        }
    }

    public static void setLogToFile(boolean value) {
        logToFile = value;
    }

    /**
     * Applies the configuration's level and file flag first. Returns false when file logging is
     * off or the mce directory under the app's files dir can't be made. In that last case the flag
     * stays on but logFile stays null, so nothing is written to file.
     */
    public static boolean initLogPersistence(Context context, MceSdkConfiguration configuration) {
        setLogLevel(configuration.getLogLevel());
        setLogToFile(configuration.isLogFile());
        if (!configuration.isLogFile()) {
            return false;
        }
        File dir = new File(context.getFilesDir(), "mce");
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        logFile = new File(dir, "mce.log");
        profileFile = new File(dir, "profile.txt");
        return true;
    }

    public static void writeToProfile(String key, String value) {
        if (logToFile && profileFile != null) {
            append(profileFile, key + "=" + value);
        }
    }

    /**
     * Logs the event name, the name and each value, separated by spaces, at info under the MCE
     * tag.
     */
    public static void event(LogEvent event, String name, String... values) {
        StringBuilder sb = new StringBuilder(event.name()).append(" ").append(name);
        for (String value : values) {
            sb.append(" ").append(value);
        }
        i(TAG, sb.toString());
    }

    public static void v(String tag, String message) {
        log(LogLevel.verbose, tag, message, null);
    }

    public static void v(String tag, String message, Throwable t) {
        log(LogLevel.verbose, tag, message, t);
    }

    public static void d(String tag, String message) {
        log(LogLevel.debug, tag, message, null);
    }

    public static void d(String tag, String message, Throwable t) {
        log(LogLevel.debug, tag, message, t);
    }

    public static void i(String tag, String message) {
        log(LogLevel.info, tag, message, null);
    }

    public static void i(String tag, String message, Throwable t) {
        log(LogLevel.info, tag, message, t);
    }

    public static void w(String tag, String message) {
        log(LogLevel.warn, tag, message, null);
    }

    public static void w(String tag, String message, Throwable t) {
        log(LogLevel.warn, tag, message, t);
    }

    public static void e(String tag, String message) {
        log(LogLevel.error, tag, message, null);
    }

    public static void e(String tag, String message, Throwable t) {
        log(LogLevel.error, tag, message, t);
    }

    private static void log(LogLevel level, String tag, String message, Throwable t) {
        // Example: with the threshold at info (3), a debug call (4) returns here and a warn call
        // (2) goes on.
        if (level.ordinal() > logLevel.ordinal()) {
            return;
        }
        switch (level) {
            case error:
                Log.e(tag, message, t);
                break;
            case warn:
                Log.w(tag, message, t);
                break;
            case info:
                Log.i(tag, message, t);
                break;
            case debug:
                Log.d(tag, message, t);
                break;
            default:
                Log.v(tag, message, t);
        }
        // File lines add a timestamp in local time, the level and the tag, plus the stack trace
        // when one is given.
        if (logToFile && logFile != null) {
            append(logFile, Iso8601.toPrintableString(new Date()) + " " + level + " " + tag + ": " + message
                    + (t != null ? " " + Log.getStackTraceString(t) : ""));
        }
    }

    /**
     * Synchronized on the class so lines from different threads don't interleave. The file is
     * opened in append mode and closed for each line, and a write failure is only reported to
     * logcat.
     */
    private static synchronized void append(File file, String line) {
        try {
            FileWriter writer = new FileWriter(file, true);
            writer.write(line + "\n");
            writer.close();
        } catch (IOException e) {
            Log.e(TAG, "Failed to write to " + file, e);
        }
    }
}
