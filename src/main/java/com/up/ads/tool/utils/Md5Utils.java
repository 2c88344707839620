/*
 * Computes MD5 digests and renders them as lower-case hex. fileMd5 streams a file through the
 * digest, and toHex is shared with the string digest in StringUtils.
 */
package com.up.ads.tool.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 digests as lower-case hex.
 */
public class Md5Utils {

    /**
     * The MD5 of a file's content, or null when it can't be read.
     */
    public static String fileMd5(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            // Any failure, including a missing file, gives null. The finally block still runs,
            // with in still null if the open itself failed.
            return null;
        } finally {
            FileReadUtil.closeQuietly(in);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte gives two digits, high nibble first. The 0xf mask drops the sign
            // extension, so byte -1 (0xff) becomes "ff" and not a negative digit.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
