/*
 * Measures and empties two cache folders: getTotalCacheSize sums getFolderSize over both and turns
 * the total into text with getFormatSize, while clearAllCache runs deleteDir on both. Both walks
 * recurse through the tree, and a null folder counts as 0 bytes and is skipped when clearing.
 */
package com.smart.woome.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's cache folders (internal and external).
 */
public class CleanDataUtils {

    /**
     * Declares Exception, so callers must catch it even though the steps here only add and format
     * numbers.
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        deleteDir(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null) {
            return 0;
        }
        File[] files = file.listFiles();
        // listFiles gives null for a plain file, so its length is its size; a folder adds up its
        // children.
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File f : files) {
            size += getFolderSize(f);
        }
        return size;
    }

    // Empties a folder; the folder itself stays.
    private static void deleteDir(File dir) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Children are emptied first, because File.delete fails on a folder that still has
            // entries.
            deleteDir(f);
            f.delete();
        }
    }

    // E.g. 0 -> "0K", 1536 -> "1.5KB", 12897485 -> "12.3MB".
    private static String getFormatSize(long size) {
        if (size == 0) {
            return "0K";
        }
        // Uses 1024.0 to keep the fraction; for example 500 bytes gives 0.49 KB, shown as "0.5KB".
        double kb = size / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.1fKB", kb);
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return String.format(Locale.US, "%.1fMB", mb);
        }
        return String.format(Locale.US, "%.1fGB", mb / 1024);
    }
}
