/*
 * Reads and writes whole text files as UTF-8. A read gives null instead of throwing. A failed
 * write removes the file, so no partial content is left to read.
 */
package com.beldedor.playablead.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CacheFileUtils {

    // null when the file is missing or unreadable
    public static String readFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                // Reads to the end of the file in 4 KB chunks; -1 ends the loop.
                while ((count = in.read(buffer)) > 0) {
                    data.write(buffer, 0, count);
                }
                return data.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static void writeFile(String content, String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // Parent directories are made first, so a write into a directory that doesn't exist
            // yet can succeed.
            dir.mkdirs();
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // A failed write, such as on a full disk, deletes the file. A later read then gets
            // null instead of a truncated text, and any earlier content is lost too.
            file.delete();
        }
    }
}
