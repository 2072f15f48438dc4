package com.honeywell.mobile.platform.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

/**
 * Folder listing, file size text and file copy for the log viewer.
 */
public class FileHelper {

    public static List<File> listFiles(String dirPath) {
        return FileUtils.listFiles(new File(dirPath));
    }

    public static List<File> getFileList(File dir) {
        return FileUtils.listFiles(dir);
    }

    /**
     * The size in B, KB or MB: 1536 bytes give "1.5 KB".
     */
    public static String getFormattedSize(File file) {
        long size = file.length();
        if (size < 1024) {
            return size + " B";
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", size / 1024f);
        }
        return String.format(Locale.US, "%.1f MB", size / (1024f * 1024f));
    }

    /**
     * Copies src over dest; false on a read or write error.
     */
    public static boolean copyFile(File src, File dest) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return true;
        } catch (IOException e) {
            AppLogger.logError("FileHelper", e);
            return false;
        }
    }
}
