/*
 * Stores app log lines in daily, size-limited files in the app's private "log" folder, writing
 * them on one background HandlerThread. init must run first: it reads the on/off preference,
 * deletes files older than ten days and picks the current file. It then starts the thread and its
 * handler. saveLog timestamps a line and posts it to that handler, and writeToFile appends it,
 * moving to the new day's file or the next numbered file as needed. getLogFileList gives the
 * viewer the files, newest first. All state is kept in static fields shared by these steps.
 */
package com.honeywell.mobile.platform.log;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.honeywell.mobile.platform.base.util.FileHelper;
import com.honeywell.mobile.platform.base.util.FileUtils;
import com.honeywell.mobile.platform.base.util.PreferenceUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class LogStorageManager extends HandlerThread
{
    public static final String TAG = "LogStorageManager";

    public static final String SP_NAME = "config";
    public static final String SP_KEY = "enable_log_storage";
    /**
     * 1024 * 1024 = 1,048,576 bytes; checked before each write, so this is not an exact cap.
     */
    public static final int MAX_FILE_SIZE = 1024 * 1024;
    private static final int MAX_FILE_CACHE_DAY = 10;
    private static LogStorageManager mInstance;
    /**
     * Mirrors the preference; saveLog and initFile do nothing while it is false.
     */
    private static boolean enableStorage;
    private static SimpleDateFormat LOG_TIME_FORMAT;
    /**
     * Bound to log_thread's looper, so lines are written there in the order they were posted.
     */
    private static Handler mHandler;
    /**
     * The file lines are appended to; set by initFile, or by writeToFile when it rolls over.
     */
    private static File currentFile;
    private static String logDirPath;
    private static String LOG_FORMAT = "%s %s/%s: %s\n";
    private static String fileTimePrefix;

    private LogStorageManager(String name)
    {
        super(name);
    }

    public static void setEnableLogStorage(boolean enable)
    {
        // Saves the choice and, when turning storage on, picks a file at once; turning it off
        // leaves currentFile as it was.
        PreferenceUtils.setBoolean(SP_NAME, SP_KEY, enable);
        enableStorage = enable;
        initFile();
    }

    public static void init(Context context)
    {
        // The same "log" folder that getLogFileList reads.
        File logFilePath = new File(context.getFilesDir(), "log");
        if (!logFilePath.exists())
        {
            logFilePath.mkdir();
        }
        enableStorage = PreferenceUtils.getBoolean(SP_NAME, SP_KEY, false);
        logDirPath = logFilePath.getAbsolutePath();
        // SimpleDateFormat is not thread-safe; it is only used inside the synchronized saveLog.
        LOG_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        checkAndCleanCache();
        initFile();
        // The thread and handler are made once; later calls to init refresh the settings and file
        // but reuse the thread.
        if (mInstance == null)
        {
            mInstance = new LogStorageManager("log_thread");
            mInstance.start();
            // getLooper waits until the started thread's looper exists, so the handler can be
            // built right away.
            mHandler = new Handler(mInstance.getLooper())
            {
                @Override
                public void handleMessage(Message msg)
                {
                    super.handleMessage(msg);
                    if (msg != null)
                    {
                        writeToFile(msg.getData().getString("msg"));
                    }
                }
            };
        }
    }

    /**
     * Picks today's log file (named "yyyy-MM-dd.N.log"), starting a new one when the newest exceeds the size limit.
     */
    private static void initFile()
    {
        if (enableStorage)
        {
            fileTimePrefix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            List<File> files = FileHelper.listFiles(logDirPath);
            // Newer lastModified sorts first, so ts.first() is the newest file from today. The
            // comparator never returns 0, so files with the same time are not merged as
            // duplicates.
            TreeSet<File> ts = new TreeSet<>(new Comparator()
            {
                @Override
                public int compare(Object o1, Object o2)
                {
                    return compareByModifiedTime((File)o1, (File)o2);
                }

                public int compareByModifiedTime(File f1, File f2)
                {
                    // The longs are subtracted and only the sign is used.
                    return (f2.lastModified() - f1.lastModified()) > 0 ? 1 : -1;
                }
            });
            for (File file : files)
            {
                if (file.getName().startsWith(fileTimePrefix))
                {
                    ts.add(file);
                }
            }

            if (ts.size() == 0)
            {
                // With no file for today, numbering starts at ".1.log".
                File newFile = new File(logDirPath, fileTimePrefix + ".1.log");
                try
                {
                    newFile.createNewFile();
                    currentFile = newFile;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            else if (ts.first().length() > MAX_FILE_SIZE)
            {
                // The new index is the count plus one, e.g. today's .1 and .2 with the newest over
                // the limit give ".3.log".
                File newFile = new File(logDirPath, fileTimePrefix + String.format(".%d.log", ts.size() + 1));
                try
                {
                    newFile.createNewFile();
                    currentFile = newFile;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // The newest file under the limit keeps getting lines.
                currentFile = ts.first();
            }
        }
    }

    public static List<File> getLogFileList(Context context)
    {
        // Returns an empty list when the folder had to be created.
        File logFilePath = new File(context.getFilesDir(), "log");
        if (!logFilePath.exists())
        {
            logFilePath.mkdir();
            return new ArrayList<>();
        }
        List<File> files = FileHelper.getFileList(logFilePath);

        Collections.sort(files, new Comparator()
        {
            @Override
            public int compare(Object o1, Object o2)
            {
                return compareByLogIndex((File)o1, (File)o2);
            }

            public int compareByLogIndex(File f1, File f2)
            {
                String f1Name = f1.getName();
                // Drops ".log" (four characters), then keeps the part after the last dot:
                // "D.3.log" becomes "D.3" and then "3". A name without that numeric part throws
                // NumberFormatException.
                f1Name = f1Name.substring(0, f1Name.length() - 4);
                f1Name = f1Name.substring(f1Name.lastIndexOf(".") + 1);
                int index1 = Integer.valueOf(f1Name);
                String f2Name = f2.getName();
                f2Name = f2Name.substring(0, f2Name.length() - 4);
                f2Name = f2Name.substring(f2Name.lastIndexOf(".") + 1);
                int index2 = Integer.valueOf(f2Name);
                // The later day sorts first, then the higher index within a day.
                int byDay = f2.getName().split("\\.")[0].compareTo(f1.getName().split("\\.")[0]);
                // Within one day, indexes 10 and 2 give 2 - 10 = -8, so ".10" comes before ".2" by
                // number rather than by text.
                return byDay != 0 ? byDay : index2 - index1;
            }
        });
        return files;
    }

    /**
     * Runs on the caller's thread and only queues the line. init must have run before storage is
     * on, because mHandler is set there.
     */
    public synchronized static void saveLog(String priority, String tag, String msg)
    {
        if (enableStorage)
        {
            String time = LOG_TIME_FORMAT.format(new Date());
            // LOG_FORMAT gives "time priority/tag: msg" plus a newline.
            String fullLog = String.format(LOG_FORMAT, time, priority, tag, msg);

            Message message = mHandler.obtainMessage();
            Bundle data = new Bundle();
            data.putString("msg", fullLog);
            message.setData(data);
            mHandler.sendMessage(message);
        }
    }

    private synchronized static void writeToFile(String fullLog)
    {
        // A line stamped with a new day (each line starts with its time) picks that day's file
        // first. The size is checked before writing, so a file can exceed the limit by one entry.
        // ".2.log" rolls to ".3.log" under fileTimePrefix.
        if (!fullLog.startsWith(fileTimePrefix))
        {
            initFile();
        }
        if (currentFile.length() > MAX_FILE_SIZE)
        {
            String currentFileName = currentFile.getName();
            currentFileName = currentFileName.substring(0, currentFileName.length() - 4);
            currentFileName = currentFileName.substring(currentFileName.lastIndexOf(".") + 1);
            // The current name must follow the "prefix.N.log" form, or valueOf throws on the log
            // thread.
            int index = Integer.valueOf(currentFileName);
            File newFile = new File(logDirPath, fileTimePrefix + String.format(".%d.log", index + 1));
            try
            {
                newFile.createNewFile();
                currentFile = newFile;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // Every write also logs the file name and size to logcat.
        Log.i(TAG, "current file : " + currentFile.getName());
        Log.i(TAG, "current file size: " + currentFile.length());
        // true appends to the file instead of overwriting it.
        FileUtils.writeString(currentFile, fullLog, true);
    }

    /**
     * Deletes the files last changed more than ten days before now; a failed delete is ignored.
     */
    private static void checkAndCleanCache()
    {
        List<File> files = FileHelper.listFiles(logDirPath);
        if (files.size() > 0)
        {
            // 按时间升序排列
            Collections.sort(files, (f1, f2) -> Long.compare(f1.lastModified(), f2.lastModified()));
            // 10 * 24 * 60 * 60 * 1000 = 864,000,000 ms, worked out in int arithmetic but still
            // under the int maximum of 2,147,483,647.
            long deltaTime = MAX_FILE_CACHE_DAY * 24 * 60 * 60 * 1000;
            long limitTime = new Date().getTime() - deltaTime;
            for (Iterator<File> iterator = files.iterator(); iterator.hasNext(); )
            {
                File cacheFile = iterator.next();
                if (cacheFile.lastModified() < limitTime)
                {
                    // Removing the file from the local list does not affect the files on disk;
                    // only delete() removes them.
                    iterator.remove();
                    cacheFile.delete();
                }
            }
        }
    }
}
