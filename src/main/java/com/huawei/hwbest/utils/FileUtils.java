package com.huawei.hwbest.utils;

import java.io.File;

public class FileUtils {
    private FileUtils() {
    }

    /**
     * Deletes the file, or the directory with all it holds. True when nothing is left.
     */
    public static boolean delete(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
