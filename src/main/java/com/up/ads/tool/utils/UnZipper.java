package com.up.ads.tool.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file into a folder.
 */
public class UnZipper {

    /**
     * These numbers are what unzip returns, so callers compare against 1, 2 and 3 directly.
     */
    private static final int NO_SOURCE = 1;
    private static final int FAILED = 2;
    private static final int SUCCESS = 3;

    /**
     * Unpacks zipPath into destDir, keeping the entries' folders. Returns 3 on success, 1 when the
     * zip file is missing, 2 when it can't be read or written, or an entry points outside destDir.
     */
    public static int unzip(String zipPath, String destDir) {
        File zipFile = new File(zipPath);
        if (!zipFile.isFile()) {
            return NO_SOURCE;
        }
        ZipInputStream in = null;
        try {
            // The canonical form resolves ".." and links, so the prefix check below compares real
            // paths.
            File dest = new File(destDir).getCanonicalFile();
            in = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dest, entry.getName()).getCanonicalFile();
                // An entry naming destDir itself, such as "./", is skipped instead of failing the
                // prefix check.
                if (entry.isDirectory() && target.equals(dest)) {
                    continue;
                }
                // The separator is appended so a sibling such as "dest2" does not pass as inside
                // "dest". Files written before the failing entry stay in place.
                if (!target.getPath().startsWith(dest.getPath() + File.separator)) {
                    return FAILED;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are made here, since an entry may come before its folder's entry
                // or have none.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    // ZipInputStream reports end of stream at the end of each entry, so the copy
                    // stops there.
                    FileReadUtil.copy(in, out);
                } finally {
                    // Only the entry's file is closed; the zip stream stays open for the next
                    // entry.
                    out.close();
                }
            }
            return SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
            return FAILED;
        } finally {
            FileReadUtil.closeQuietly(in);
        }
    }
}
