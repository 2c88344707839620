/*
 * Small file helpers built on plain streams. Each opens its streams, moves the bytes through copy
 * in 8192-byte chunks, and closes them in finally with closeQuietly. No helper throws:
 * saveListStringAsText only prints the stack trace, copyFile returns false, and readBytes returns
 * null.
 */
package com.up.ads.tool.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class FileReadUtil {

    /**
     * Writes the strings one after the other, as UTF-8, replacing the file; they carry their own
     * line ends.
     */
    public static void saveListStringAsText(List<String> lines, File file) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Nothing is written between the strings, so ["a","b"] becomes "ab". A null entry
            // throws and ends the write, and the file keeps only what came before it.
            for (String line : lines) {
                out.write(line.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Copies src to dst, making dst's folders; true when the whole file was copied.
     */
    public static boolean copyFile(String src, String dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File dstFile = new File(dst);
            File parent = dstFile.getParentFile();
            // The result of mkdirs is not checked; if the folders are still missing, opening dst
            // throws and copyFile returns false.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            in = new FileInputStream(src);
            out = new FileOutputStream(dstFile);
            copy(in, out);
            // Reached only after copy has read src to its end; any read or write error goes to the
            // catch instead.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    static byte[] readBytes(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } catch (Exception e) {
            // Null stands for both a missing file and a read error, so callers can't tell these
            // apart.
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 only at the end of the stream, so a read of 0 bytes just loops again.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    static void closeQuietly(Closeable c) {
        // Null is accepted, so finally blocks can pass streams that never opened.
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
