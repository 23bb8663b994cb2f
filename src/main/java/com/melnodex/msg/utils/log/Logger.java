/*
 * Writes log lines at or above a set level (INFO until setLevel changes it) to logcat. While file
 * logging is on, it also appends each line with a timestamp to one file. Every public level method
 * funnels into log, which checks the level before either output.
 */
package com.melnodex.msg.utils.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's logger: logcat at or above its level, and, once file logging is started, the same
 * lines appended to its file.
 */
public final class Logger {
    private final File file;
    /**
     * Compared with Android's Log priorities, which run from VERBOSE (lowest) to ERROR; lines
     * below it are dropped.
     */
    private int level = Log.INFO;
    private boolean fileLog;

    private Logger(File file) {
        this.file = file;
    }

    public static Logger create(String path) {
        return new Logger(new File(path));
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void startFileLog() {
        fileLog = true;
    }

    public void stopFileLog() {
        fileLog = false;
    }

    public void trace(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    public void debug(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public void info(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public void warn(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public void error(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public void exception(String tag, Throwable throwable) {
        log(Log.ERROR, tag, AppLog.throwableToString(throwable));
    }

    private void log(int priority, String tag, String msg) {
        if (priority < level) {
            return;
        }
        // String.valueOf turns a null msg into the text "null" before it reaches logcat.
        Log.println(priority, tag, String.valueOf(msg));
        if (fileLog) {
            // Locking on the logger keeps lines from different threads from interleaving within
            // the file.
            synchronized (this) {
                File parent = file.getAbsoluteFile().getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                // A new writer in append mode is opened for each line, so no file handle stays
                // open between calls.
                try (Writer writer = new FileWriter(file, true)) {
                    writer.write(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                            + " " + tag + ": " + msg + "\n");
                } catch (IOException ignored) {
                    // Logcat still has the line.
                }
            }
        }
    }
}
