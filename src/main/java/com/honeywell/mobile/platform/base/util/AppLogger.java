/*
 * Sends log messages both to Android logcat and to LogStorageManager's saved log, using the
 * one-letter level codes V, D, I, W and E. In logError, logErrorMessage and logInfo, the
 * loggingEnabled flag only gates the logcat output; those three methods always save to storage.
 * The leveled log method behaves differently: when logging is disabled it does nothing at all.
 * When logging is enabled, it splits the message into 2000-character chunks, and writeLog saves
 * and prints each chunk.
 */
package com.honeywell.mobile.platform.base.util;

import android.util.Log;

import com.honeywell.mobile.platform.log.LogStorageManager;

public class AppLogger
{
    /**
     * Static and true by default, so one setting applies to every caller in the process.
     */
    private static boolean loggingEnabled = true;

    public static void setLoggingEnabled(boolean value)
    {
        loggingEnabled = value;
    }

    public static void logError(String TAG, Throwable exception)
    {
        if (loggingEnabled)
        {
            Log.e(TAG, "", exception);
        }
        // The stored entry is the full stack trace text, while logcat gets an empty message plus
        // the throwable.
        String stack = Log.getStackTraceString(exception);
        LogStorageManager.saveLog("E", TAG, stack);
    }

    public static void logErrorMessage(String TAG, String message, Throwable exception)
    {
        if (loggingEnabled)
        {
            Log.e(TAG, message, exception);
        }
        // Only the message text is stored; the throwable reaches logcat alone.
        LogStorageManager.saveLog("E", TAG, message);
    }

    public static void logInfo(String TAG, String message, Throwable exception)
    {
        if (loggingEnabled)
        {
            Log.i(TAG, message, exception);
        }
        // As with logErrorMessage, the throwable is not saved to storage.
        LogStorageManager.saveLog("I", TAG, message);
    }
    /**
     * Log a message of certain level
     * @param logLevel
     * @param tag
     * @param message
     */
    public static void log(LogLevel logLevel, String tag, String message)
    {
        if (loggingEnabled)
        {
            // A limit of 2000 characters per entry keeps each logcat line within a bounded size.
            logChunked(logLevel, tag, message, 2000);
        }
    }

    private static void logChunked(LogLevel logLevel, String tag, String message, int limit)
    {
        // Example: a 4500-character message first writes characters 0 to 1999, then recurses on
        // the remaining 2500, writes the next 2000, and finally writes the last 500 in the else
        // branch. A null message throws here.
        if (message.length() > limit)
        {
            writeLog(logLevel, tag, message.substring(0, limit));
            logChunked(logLevel, tag, message.substring(limit, message.length()), limit);
        }
        else
        {
            writeLog(logLevel, tag, message);
        }
    }

    private static void writeLog(LogLevel logLevel, String tag, String message)
    {
        // Maps each enum constant to its stored level letter. The default branch is reached by
        // none of the five constants and falls back to I.
        switch (logLevel)
        {
            case VERBOSE:
            {
                LogStorageManager.saveLog("V", tag, message);
                break;
            }
            case DEBUG:
            {
                LogStorageManager.saveLog("D", tag, message);
                break;
            }
            case INFO:
            {
                LogStorageManager.saveLog("I", tag, message);
                break;
            }
            case WARN:
            {
                LogStorageManager.saveLog("W", tag, message);
                break;
            }
            case ERROR:
            {
                LogStorageManager.saveLog("E", tag, message);
                break;
            }
            default:
            {
                LogStorageManager.saveLog("I", tag, message);
                break;
            }
        }
        // log() has already checked this flag, and storage happens above regardless; this check
        // only controls the logcat copy.
        if (loggingEnabled)
        {
            switch (logLevel)
            {
                case VERBOSE:
                {
                    Log.v(tag, message);
                    break;
                }
                case DEBUG:
                {
                    Log.d(tag, message);
                    break;
                }
                case INFO:
                {
                    Log.i(tag, message);
                    break;
                }
                case WARN:
                {
                    Log.w(tag, message);
                    break;
                }
                case ERROR:
                {
                    Log.e(tag, message);
                    break;
                }
                default:
                {
                    Log.i(tag, message);
                    break;
                }
            }
        }
    }
    public enum LogLevel
    {
        VERBOSE,
        DEBUG,
        INFO,
        WARN,
        ERROR
    }
}
