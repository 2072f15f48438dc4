/*
 * Reads and writes whole files as text or bytes, and renames and lists files. Writing first
 * creates the file and any missing parent folders through createFileIfAbsent. Reading loads all
 * bytes into memory with readStream and then decodes them. Most failures are logged through
 * AppLogger and reported as false or null rather than thrown.
 */
package com.honeywell.mobile.platform.base.util;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File Utils Class
 */
public final class FileUtils {
    /**
     * Chunk size used by readStream for each read.
     */
    private static int BUFFER_SIZE = 8192;
    public FileUtils() {
    }

    /**
     * Overwrites any existing content.
     */
    public static boolean writeString(File file, String str) {
        return writeString(file, str, false);
    }

    public static boolean writeString(File file, String str, boolean isAppend) {
        // A null file or text returns false without touching disk; an empty string still creates
        // or truncates the file.
        if (file == null || (str == null)) {
            return false;
        }
        // Also false when the path exists as a folder, because createFileIfAbsent accepts only a
        // regular file.
        if (createFileIfAbsent(file) == false) {
            return false;
        }
        BufferedWriter out = null;
        try {

            // FileWriter uses the platform default charset; isAppend true adds to the end, false
            // truncates first.
            out = new BufferedWriter(new FileWriter(file, isAppend));
            out.write(str);
            out.flush();
            return true;

        } catch (IOException e) {
            AppLogger.logError("QRcode", e);
            return false;

        } finally {
            // The text was flushed above, so a failure to write it returns false.
            if (out != null) {
                try {
                    // A close failure is only logged; the return value was already chosen in the
                    // try or catch block.
                    out.close();
                } catch (IOException e) {
                    AppLogger.logError("Exception", e);
                }
            }
        }
    }

    /**
     * Read file content to str
     */
    public static String readTextFile(String path) {
        // A blank path becomes a null File, which makes readBytes return null.
        return readTextFile(toFile(path), null);
    }

    public static String readTextFile(File file) {
        return readTextFile(file, null);
    }

    public static String readTextFile(File file, String charsetName) {
        // Null here means the file is missing or could not be read.
        byte[] data = readBytes(file);
        if (data == null) {
            return null;
        }
        // A null or blank charset name decodes with the platform default charset.
        if (isBlank(charsetName)) {
            return new String(data);
        }
        try {
            return new String(data, charsetName);
        } catch (UnsupportedEncodingException e) {
            AppLogger.logError("FileIO", e);
            // An unknown charset gives an empty string rather than null, so callers can tell it
            // apart from a missing file.
            return "";
        }
    }

    public static byte[] readBytes(File file) {
        // A path that exists but is a folder passes this check; FileInputStream then throws
        // FileNotFoundException and the method returns null.
        if (fileExists(file) == false) {
            return null;
        }
        FileInputStream localStream = null;
        try {
            localStream = new FileInputStream(file);
            // readStream closes this stream in its finally block, so it is not closed here.
            return readStream(localStream);
        } catch (FileNotFoundException e) {
            AppLogger.logError("Exception", e);
            return null;
        }
    }

    /**
     * Renames the file within its folder; false when that fails.
     */
    public static boolean rename(File file, String newName) {
        return file.renameTo(new File(file.getParentFile(), newName));
    }

    /**
     * The folder's entries, or an empty list when the folder is missing.
     */
    public static List<File> listFiles(File dir) {
        File[] files = dir.listFiles();
        // File.listFiles returns null when dir is not a folder or cannot be read; the result is
        // copied into a new ArrayList that callers may change.
        return files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
    }

    private static File toFile(String path) {
        return isBlank(path) ? null : new File(path);
    }

    /**
     * Create file if absent
     */
    private static boolean createFileIfAbsent(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isFile();
        }
        // The parent folder is made first because createNewFile fails when its folder is missing.
        if (ensureDirectory(file.getParentFile()) == false) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            AppLogger.logError("FileIO", e);
            return false;
        }
    }

    private static boolean ensureDirectory(File file) {
        // An existing folder gives true, and an existing non-folder gives false; otherwise mkdirs
        // creates the whole chain. A null parent, as from new File("a.txt").getParentFile(), gives
        // false.
        return (file != null) && (file.exists() ? file.isDirectory() : file.mkdirs());
    }

    private static boolean fileExists(File file) {
        return (file != null) && file.exists();
    }

    /**
     * Null, the empty string and whitespace-only text all count as blank.
     */
    private static boolean isBlank(String text) {
        if (text == null) {
            return true;
        }
        int length = text.length();
        for (int i = 0; i < length; ++i) {
            if (Character.isWhitespace(text.charAt(i)) == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Read bytes from input stream
     */
    private static byte[] readStream(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        byte[] result = null;
        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int length = 0;
            // read returns -1 at end of stream; each partial chunk is copied using the length
            // actually read.
            while ((length = inputStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
                os.write(buffer, 0, length);
            }
            result = os.toByteArray();
        } catch (IOException e) {
            AppLogger.logError("Exception", e);
            // On a read error, any bytes already gathered are dropped.
            result = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    AppLogger.logError("Exception", e);
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    AppLogger.logError("Exception", e);
                }
            }
        }
        return result;
    }
}
