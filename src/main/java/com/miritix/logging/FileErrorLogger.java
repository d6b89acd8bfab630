/*
 * File logger for Android that records only errors. Each error call builds a text block from the
 * source, the formatted message and the stack trace. On first use, writeLog opens application.log
 * in the app's first external files directory, rotating older copies, and appends timestamped
 * entries. The debug, info and warn methods write nothing. onDestroy clears the writer and the
 * file, so the next error reopens and rotates again. zipLogs and sendEmail pack every .log file in
 * that directory into one zip and offer it through a send chooser.
 */
package com.miritix.logging;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.app.App;
import com.miritix.app.AppLog;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileErrorLogger  extends SimpleLifecycle implements AppLog
{
    public enum Level {DEBUG,INFO,WARN,ERROR};

    /**
     * Single shared instance; the constructor is private.
     */
    public static final FileErrorLogger logger = new FileErrorLogger();

    /**
     * Rotation keeps at most MAX_LOGS - 1 older copies, here -1 and -2, beside the current file.
     */
    private static final int MAX_LOGS = 3;

    private boolean isDebug = true;
    private PrintWriter writer;
    /**
     * With ERROR as the threshold, only entries at ERROR pass isLoggable.
     */
    private Level level = Level.ERROR;
    private String tag = FileErrorLogger.class.getName();
    private SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy hh:mm:ss z");

    /**
     * The file behind writer; zipLogs uses its folder and returns null while it is unset.
     */
    private File log;

    private FileErrorLogger()
    {
        // non-public
    }

    @Override
    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }


    @Override
    public void debug(Object source, String message, Object... args) {

    }

    @Override
    public void info(Object source, String message, Object... args)
    {
    }

    @Override
    public void warn(Object source, String message, Object... args) {
    }

    @Override
    public void warn(Object source, Throwable error) {
    }

    @Override
    public void error(Object source, String message, Object... args) {
        error(source, null, message, args);
    }

    @Override
    public void error(Object source, Throwable error) {
        error(source, error, null);
    }

    @Override
    public void error(Object source, Throwable error, String message, Object... args) {
        // Any failure, including a bad format pattern, is caught and printed to standard error, so
        // logging never throws to the caller.
        try
        {
            StringBuilder sb = new StringBuilder(source + "\n");

            // When args are present, message is a String.format pattern; without them it is
            // appended as-is, or skipped when null.
            if (args.length > 0)
                sb.append(String.format(message, args) + "\n");
            else
            {
                if (message != null)
                    sb.append(message + "\n");
            }

            if (error != null)
            {
                sb.append(Log.getStackTraceString(error));
            }

            sb.append("\n-----------------------------");

            // The whole block goes out as one message, so the entry header precedes only its first
            // line.
            writeLog(Level.ERROR, sb.toString());
        }
        catch (Throwable err)
        {
            err.printStackTrace();
        }

    }

    private
    void writeLog(Level level, String message)
    {
        // createWriter sets writer as a side effect and returns the file; if it fails, both stay
        // null and the next error tries again.
        if (writer == null)
        {
            log = createWriter("application.log");
        }

        if (writer != null)
        {
            // No arguments are passed, so the already formatted text is printed as-is and not
            // parsed again by MessageFormat, which would treat braces and quotes specially.
            this.log(level, message);
        }
    }


    @Override
    public void onDestroy(UiLifecycleController lifecycle) {
        try {
            // The finally block clears both fields even if close fails, so zipLogs returns null
            // until the next error reopens the file.
            close();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            this.writer = null;
            this.log = null;
        }
    }

    private File createWriter(String logfile)
    {
        try
        {
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED))
            {
                // Only the first returned directory, the primary external storage, is used.
                File dirs[] = ContextCompat.getExternalFilesDirs(App.instance(), null);

                if (dirs.length == 0) {
                    App.log().debug(this, "ContextCompat.getExternalFilesDirs returned empty array");
                    return null;
                }

                File logdir = dirs[0];

                // A failed mkdirs is only logged; opening the file below then fails with an
                // IOException, which the catch logs.
                if (!logdir.exists() && !logdir.mkdirs())
                {
                   App.log().debug(this, "Could not create log directory: " + logdir.getAbsolutePath());
                }

                File log = new File(logdir, logfile);

                // Rotating first matters because the FileWriter below truncates any file already
                // at that path.
                if (log.exists())
                    rotate(log);

                Log.i(tag, "Opening " + log.getAbsolutePath());

                // Autoflush makes each println reach the file at once.
                writer = new PrintWriter(new FileWriter(log), true);
                return log;
            }
            else
            {
                Log.w(tag, "Could not create log file because external storage state was " + state);
            }
        }
        catch (IOException e)
        {
            Log.e(tag, "Failed while opening the log file.", e);
        }

        return null;
    }

    /**
     * Rotate the log files.
     *
     * @param target The log file.
     */
    private void rotate(File target)
    {
        // The suffix starts at the last dot, or is empty if there is none: application.log splits
        // into application and .log.
        int n = target.getName().lastIndexOf('.');
        if (n < 0)
            n = target.getName().length();

        String prefix = target.getName().substring(0, n);
        String suffix = target.getName().substring(n);

        // Frees the oldest slot: with MAX_LOGS 3 and application.log, application-2.log is
        // deleted.
        File dst = new File(target.getParentFile(), prefix + "-" + (MAX_LOGS - 1) + suffix);
        if (dst.exists())
            dst.delete();

        // Shifts each numbered copy up by one, starting from the highest. Here i = 2 finds nothing
        // after the delete, and i = 1 renames application-1.log to application-2.log.
        for (int i = MAX_LOGS - 1; i >= 1; i--)
        {
            String name = prefix + "-" + i + suffix;
            File log = new File(target.getParentFile(), name);
            if (log.exists())
            {
                dst = new File(target.getParentFile(), prefix + "-" + (i + 1) + suffix);
                log.renameTo(dst);
            }
        }

        // The current file then becomes application-1.log, leaving its name free for the new
        // writer.
        dst = new File(target.getParentFile(), prefix + "-1" + suffix);
        target.renameTo(dst);
    }



    /**
     * Get the current level of the logger.
     *
     * @return The current level.
     */
    public Level getLevel()
    {
        return level;
    }

    /**
     * Set the level of the logger.
     *
     * @param level A level to filter out log entries.
     */
    public void setLevel(Level level)
    {
        this.level = level;
    }

    /**
     * Check to see if the entry should be logged on the current Logger level.
     *
     * @param entryLevel The level of the entry.
     *
     * @return True if the message should be logged on the current Logger level.
     */
     public boolean isLoggable(Level entryLevel)
    {
        // Ordinals follow the declaration order DEBUG, INFO, WARN, ERROR, so at level ERROR a WARN
        // entry (2 < 3) is dropped.
        return entryLevel.ordinal() >= level.ordinal();
    }

    /**
     * Close the internal stream.
     */
    public void close()
    {
        if (writer != null)
        {
            writer.flush();
            writer.close();
            writer = null;
        }
    }

    /**
     * Write a log entry.
     *
     * @param theLevel The level of the entry.
     * @param message Text to write.
     * @param arg The arguments to the text.
     */
    private void log(Level theLevel, String message, Object... arg)
    {
        if (writer == null) return;

        if (isLoggable(theLevel))
        {
            Date date = new Date();
            writer.print(format.format(date));
            writer.print(" ");
            writer.print(theLevel.toString());
            writer.print(" ");
            writer.print(tag);
            writer.print(" ");
            writer.print(Thread.currentThread().getName());
            writer.print(" - ");

            if (arg.length > 0)
                writer.println(MessageFormat.format(message, arg));
            else
                writer.println(message);
        }
    }

    protected void sendEmail(String address, Context context) throws IOException
    {
        // zip is null when no log file is open, and the intent is then sent without an attachment.
        File zip = zipLogs();
        String[] aEmailList = { address };

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/zip");

        intent.putExtra(Intent.EXTRA_EMAIL, aEmailList);
        intent.putExtra(Intent.EXTRA_SUBJECT, tag + ": Log File Attached");
        intent.putExtra(Intent.EXTRA_TEXT, "A user has requested you look at some logs.");

        if (zip != null)
        {
            Uri uri = Uri.fromFile(zip);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        intent.setType("text/plain");

        context.startActivity(Intent.createChooser(intent, "Send Logs To Support"));
    }

    public File zipLogs() throws IOException
    {
        if (this.log == null)
            return null;

        File logdir = this.log.getParentFile();
        File logfiles[] = logdir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Rotated copies such as application-1.log also end in .log, so they are included.
                return pathname.getName().endsWith(".log");
            }
        });

        return zipLogFiles(logfiles);
    }

    private File zipLogFiles(File files[]) throws IOException
    {
        // The zip goes to a fixed path under the package name in external storage and is
        // overwritten on each call.
        File zip = new File(Environment.getExternalStorageDirectory(), App.packageName() + "/attachment.zip");
        zip.getParentFile().mkdirs();

        FileOutputStream fos = new FileOutputStream(zip);
        ZipOutputStream out = new ZipOutputStream(fos);
        try
        {
            for (File file : files)
            {
                ZipEntry log = new ZipEntry(file.getName());
                out.putNextEntry(log);
                copy(out, file);
                out.closeEntry();
            }
            out.finish();
        }
        finally
        {
            out.close();
        }

        return zip;
    }

    private void copy(OutputStream out, File file) throws IOException
    {
        InputStream input = new FileInputStream(file);
        try
        {
            int n;
            byte[] buffer = new byte[8096];
            // read returns -1 only at end of stream, so the loop writes every chunk of n bytes it
            // reads.
            while ((n = input.read(buffer)) >= 0)
                out.write(buffer, 0, n);
        }
        finally
        {
            input.close();
        }
    }
}
