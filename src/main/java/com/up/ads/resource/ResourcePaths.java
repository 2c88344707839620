/*
 * Maps resource URLs to files inside a private app directory. That directory holds res/, cache/
 * and downTemp/ subdirectories, each created on first use. normalizePath turns a URL into a
 * relative path, which names the cache, res and temp files for that URL.
 */
package com.up.ads.resource;

import android.content.Context;

import com.up.ads.UPAdsSdk;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ResourcePaths {
    public static File getResDir() {
        File sdk = getSdkDir();
        File dir = new File(sdk, "res/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getCacheFile(String url) {
        File dir = getCacheDir();
        String file = normalizePath(url);
        return new File(dir, file);
    }

    public static File getCacheDir() {
        File sdk = getSdkDir();
        File dir = new File(sdk, "cache/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static boolean hasCache(String url) {
        return getCacheFile(url).exists();
    }

    public static File getDownTempDir() {
        File sdk = getSdkDir();
        File dir = new File(sdk, "downTemp/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getResFile(String url) {
        File dir = getResDir();
        String file = normalizePath(url);
        return new File(dir, file);
    }

    private static File getSdkDir() {
        // Uses Context.getDir with MODE_PRIVATE, so the directory sits under the app's private
        // data.
        File dir = UPAdsSdk.getContext().getDir("resourceBeldedorSdk", Context.MODE_PRIVATE);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * For example, https URL with path /img/a.png becomes img/a.png, and asset:foo/bar becomes
     * foo/bar. getPath drops the query, so URLs that differ only in their query share one file. A
     * malformed http URL keeps its full text before stripping.
     */
    protected static String normalizePath(String res) {
        if (res.startsWith("http://") || res.startsWith("https://")) {
            try {
                URL url = new URL(res);
                res = url.getPath();
            } catch (Throwable ignored) {}
        } else {
            int pos = res.indexOf(":");

            if (pos >= 0) {
                res = res.substring(pos + 1);
            }
        }

        while (res.startsWith("/") || res.startsWith("\\")) {
            res = res.substring(1);
        }

        return collapseSegments(res);
    }

    /**
     * Splits on "/" only, dropping empty and "." parts and letting ".." remove the previous part.
     * For example, a/./b/../c becomes a/c, a leading ".." is dropped, and empty input gives an
     * empty string.
     */
    private static String collapseSegments(String path) {
        List<String> segments = new ArrayList<>();
        for (String part : path.split("/")) {
            if (part.isEmpty() || part.equals(".")) {
                continue;
            }
            if (part.equals("..")) {
                if (!segments.isEmpty()) {
                    segments.remove(segments.size() - 1);
                }
                continue;
            }
            segments.add(part);
        }
        StringBuilder sb = new StringBuilder();
        for (String segment : segments) {
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(segment);
        }
        return sb.toString();
    }
}
