package com.up.ads.tool.utils;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class StringUtils {

    /**
     * The MD5 of the string's UTF-8 bytes as lower-case hex, or null for null.
     */
    public static String getMd5Value(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Uses the same toHex as Md5Utils, so both give the same lower-case form.
            return Md5Utils.toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The text of the file of that name in the app's files dir, or null when there is none.
     */
    public static String getStringFromFile(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        // A missing path or a directory gives null.
        if (!file.isFile()) {
            return null;
        }
        byte[] bytes = FileReadUtil.readBytes(file);
        // A null from readBytes is passed on as null rather than as an empty string.
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
