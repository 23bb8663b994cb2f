/*
 * Static logging front end that forwards messages to one shared Logger only while debug mode is
 * on. init sets the debug flag and creates the Logger the first time it is called with debug mode
 * on, and each log method checks that flag before using the Logger. So init must be called with
 * debugMode true before any log call, or nothing is written. enableFileLogging creates the Logger
 * by itself if needed and switches file output on or off. throwableToString turns stack traces
 * into text for logging.
 */
package com.melnodex.msg.utils.log;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class AppLog {
    private static final String TAG = "AppLog";
    private static boolean debugEnabled;
    private static Logger logger = null;

    /**
     * A failed check is only logged at debug level and never thrown, so execution continues after
     * a false condition.
     */
    public static void assertTrue(final boolean condition, final String info) {
        if (!condition) {
            if (info != null) {
                logDebug(TAG, info);
            }
        }
    }

    /**
     * Throws and catches a private exception so that its filled-in stack trace records the calling
     * point, then renders that trace as text.
     */
    public static String currentStackTrace() {
        try {
            throw new StackTraceException();
        } catch (final Exception e) {
            return throwableToString(e);
        }
    }

    public static void logInfo(String module, String message) {
        if(debugEnabled)
            logger.info(module, message);
    }

    public static void logDebug(String module, String message) {
        if (debugEnabled) {
            logger.debug(module, message);
        }
    }

    public static void logException(String module, Throwable tr) {
        if (debugEnabled) {
            logger.exception(module, tr);
        }
    }

    public static Logger getLogger() {
        return logger;
    }

    public static void logWarn(String module, String message) {
        if (debugEnabled) {
            logger.warn(module, message);
        }
    }

    public static boolean isDebugEnabled()
    { return debugEnabled; }

    public static void assertInstance(final Class<?> classType,
                                      final Object instance) {
        if (!classType.isInstance(instance)) {
            String errorMsg = String.valueOf(instance) + "必须是" + classType.toString()
                    + "的子类";
            logDebug("ERROR", errorMsg);
        }
    }

    public static void logCaughtException(Exception e) {
        if (debugEnabled) {
            logger.exception("KuwoException", e);
        }
    }

    /**
     * The Logger is created only on the first call made in debug mode. Later calls change only the
     * flag and keep the existing Logger and its directory.
     */
    public static void init(boolean debugMode, String logDir) {
        debugEnabled = debugMode;
        if (debugEnabled && logger == null)
            logger = Logger.create(logDir);
    }

    /**
     * The catch handles failures such as running out of memory while the trace is built, and
     * returns a fixed message instead of rethrowing.
     */
    public static String throwableToString(final Throwable throwable) {
        try {
            final StringWriter writer = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(writer);
            throwable.printStackTrace(printWriter);
            return writer.toString();
        } catch (final Throwable t) {
            return "No Memory, throwable2String failed";
        }
    }

    private static final class StackTraceException extends Exception {
        private static final long serialVersionUID = 1L;
    }

    /**
     * Does not check debugEnabled, so file logging can be turned on or off even while the log
     * methods stay silent.
     */
    public static void enableFileLogging(boolean isDebug,String logDir) {
        if (logger == null) {
            logger = Logger.create(logDir);
        }
        if (isDebug)
            logger.startFileLog();
        else
            logger.stopFileLog();
    }

    public static void logError(String module, String message) {
        if (debugEnabled) {
            logger.error(module, message);
        }
    }

    public static void logTrace(String module, String message) {
        if (debugEnabled) {
            logger.trace(module, message);
        }
    }

}
