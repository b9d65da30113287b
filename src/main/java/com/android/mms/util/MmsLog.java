/*
 * Wraps android.util.Log so that messages carry the calling thread's id and a caller location, and
 * so that debug, info and verbose output, plus getStackTraceString, stay silent unless
 * MmsConfig.isApShowDebug returns true. Error and warning output is always written. Most methods
 * pass the text through formatLogMessage, which reads the current stack trace; the one-letter
 * methods forward to the named ones, and the format variants run String.format first.
 */
package com.android.mms.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.util.Log;

import com.android.mms.MmsConfig;

public class MmsLog {
    public MmsLog() {
        super();
    }

    public static void logWarning(String content, Activity activity) {
        // A new RuntimeException is logged, not thrown, so the output includes the stack at the
        // call site.
        MmsLog.error("Mms", "WARNING!!!! " + content, new RuntimeException());
    }

    /**
     * A varargs call with no extra arguments passes an empty array, not null, so String.format
     * still runs and any % in logMsg is read as a format specifier.
     */
    public static void logFormattedError(String tag, String logMsg, Object... args) {
        if(args != null) {
            logMsg = String.format(logMsg, args);
        }

        Log.e(tag, MmsLog.formatLogMessage(logMsg));
    }

    public static String formatLogMessage(String logMessage) {
        try {
            Thread thread = Thread.currentThread();
            long threadId = thread.getId();
            String caller = "";
            StackTraceElement[] stackTrace = thread.getStackTrace();
            if(stackTrace.length > 5) {
                StackTraceElement element = stackTrace[5];
                String[] classNameParts = element.getClassName().split("\\.");
                if(classNameParts != null) {
                    // Keeps only the text after the last dot, e.g. com.android.mms.ui.Foo becomes
                    // Foo.
                    int lastIndex = classNameParts.length - 1;
                    if(lastIndex <= 0) {
                        lastIndex = 0;
                    }

                    caller = classNameParts[lastIndex] + "." + stackTrace[5].getMethodName() + ">" + stackTrace[5].getLineNumber();
                }
                else {
                    caller = stackTrace[5].getClassName() + "." + stackTrace[5].getMethodName() + ">" + stackTrace[5].getLineNumber();
                }
            }

            else if(stackTrace.length > 4) {
                // Shallower stacks use the full text of frame 4, 3 or 2, whichever is deepest;
                // with two frames or fewer the caller stays empty.
                caller = caller + stackTrace[4].toString();
            }
            else if(stackTrace.length > 3) {
                caller = caller + stackTrace[3].toString();
            }
            else if(stackTrace.length > 2) {
                caller = caller + stackTrace[2].toString();
            }

            logMessage = "[" + threadId + "]" + "[" + caller + "]" + "  " + logMessage;
        }
        catch(Exception e) {
            // Any failure while reading the stack still returns the message, just without the
            // prefix.
            e.printStackTrace();
        }

        return logMessage;
    }

    public static void init(Context context) {
    }

    public static int debug(String tag, String logMsg) {
        // Returns Log's result, or 0 without formatting when debug output is disabled, so disabled
        // calls skip the stack walk.
        return MmsConfig.isApShowDebug() ? Log.d(tag, MmsLog.formatLogMessage(logMsg)) : 0;
    }

    public static int debug(String tag, String logMsg, Throwable tr) {
        return MmsConfig.isApShowDebug() ? Log.d(tag, MmsLog.formatLogMessage(logMsg), tr) : 0;
    }

    public static void debugFormat(String tag, String logMsg, Object... args) {
        if(args != null) {
            logMsg = String.format(logMsg, args);
        }

        if(MmsConfig.isApShowDebug()) {
            Log.d(tag, MmsLog.formatLogMessage(logMsg));
        }
    }

    public static int error(String tag, String logMsg) {
        // Errors are written regardless of the debug setting.
        return Log.e(tag, MmsLog.formatLogMessage(logMsg));
    }

    public static int error(String tag, String logMsg, Throwable tr) {
        return Log.e(tag, MmsLog.formatLogMessage(logMsg), tr);
    }

    public static String getStackTraceString(Throwable tr) {
        // An empty string when debug output is disabled.
        return MmsConfig.isApShowDebug() ? Log.getStackTraceString(tr) : "";
    }

    public static int info(String tag, String logMsg) {
        return MmsConfig.isApShowDebug() ? Log.i(tag, MmsLog.formatLogMessage(logMsg)) : 0;
    }

    public static String callerTag() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Takes the method name from frame 3 of the current stack, so the name shown is whichever
        // method sits at that depth.
        return "[" + Thread.currentThread().getId() + "] [" + stackTrace[3].getMethodName() + "] ";
    }

    public static int verbose(String tag, String logMsg) {
        return MmsConfig.isApShowDebug() ? Log.v(tag, MmsLog.formatLogMessage(logMsg)) : 0;
    }

    public static int verbose(String tag, String logMsg, Throwable tr) {
        return MmsConfig.isApShowDebug() ? Log.v(tag, MmsLog.formatLogMessage(logMsg), tr) : 0;
    }

    public static int warn(String tag, String logMsg) {
        return Log.w(tag, MmsLog.formatLogMessage(logMsg));
    }

    public static int warn(String tag, String logMsg, Throwable tr) {
        return Log.w(tag, MmsLog.formatLogMessage(logMsg), tr);
    }

    public static int warn(String tag, Throwable tr) {
        // Logs only the throwable, without the thread and caller prefix.
        return Log.w(tag, tr);
    }

    // The short names that most callers use.
    public static int d(String tag, String logMsg) {
        return debug(tag, logMsg);
    }

    public static int d(String tag, String logMsg, Throwable tr) {
        return debug(tag, logMsg, tr);
    }

    /**
     * A call with just a tag and one string resolves to d(String, String) above, since Java
     * prefers the non-varargs overload; only calls with extra arguments come here.
     */
    public static void d(String tag, String logMsg, Object... args) {
        debugFormat(tag, logMsg, args);
    }

    /**
     * Logs every thread row and canonical address, to trace a recipient mismatch.
     */
    public static void dumpInternalTables(Context context) {
        // Each row goes through d, so nothing is logged unless debug output is enabled, although
        // both queries still run.
        for (String uri : new String[] { "content://mms-sms/conversations?simple=true",
                "content://mms-sms/canonical-addresses" }) {
            Cursor c = context.getContentResolver().query(Uri.parse(uri), null, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    d("Mms", uri + " " + DatabaseUtils.dumpCurrentRowToString(c));
                }
                c.close();
            }
        }
    }

    public static int e(String tag, String logMsg) {
        return error(tag, logMsg);
    }

    public static int e(String tag, String logMsg, Throwable tr) {
        return error(tag, logMsg, tr);
    }

    public static int i(String tag, String logMsg) {
        return info(tag, logMsg);
    }

    public static int v(String tag, String logMsg) {
        return verbose(tag, logMsg);
    }

    public static int v(String tag, String logMsg, Throwable tr) {
        return verbose(tag, logMsg, tr);
    }

    public static int w(String tag, String logMsg) {
        return warn(tag, logMsg);
    }

    public static int w(String tag, String logMsg, Throwable tr) {
        return warn(tag, logMsg, tr);
    }

    public static int w(String tag, Throwable tr) {
        return warn(tag, tr);
    }
}
