/*
 * Helpers for the analytics code: a per-install id kept in PreferenceStore, reading and writing
 * whole files as UTF-8 text, a main-process check and a network check. readFile, writeFile and
 * isMainProcess log or absorb their failures instead of throwing.
 */
package com.up.ads.analysis.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.up.ads.analysis.util.prefs.PreferenceStore;
import com.up.ads.tool.DeviceInfoHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class SystemUtils {

    /**
     * An id made for this install on first use and kept in the preferences; it reads no device
     * information. Hex only, without "_".
     */
    public static synchronized String getDeviceId(Context context) {
        // Writes before PreferenceStore init are dropped, so it is set up here to keep a new id
        // across launches.
        if (!PreferenceStore.isInitialized()) {
            PreferenceStore.init(context);
        }
        String id = PreferenceStore.getString("device_id");
        if (TextUtils.isEmpty(id)) {
            // A random UUID's 36 characters lose their four dashes, leaving 32 hex digits.
            id = UUID.randomUUID().toString().replace("-", "");
            PreferenceStore.putString("device_id", id);
        }
        return id;
    }

    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    /**
     * The file's text, or null when it cannot be read.
     */
    public static String readFile(File file) {
        if (file == null || !file.isFile()) return null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized once from the file length; read may return fewer bytes, so the
            // loop goes on until the buffer is full or the stream ends.
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) break;
                n += r;
            }
            // Only the n bytes actually read are decoded, so a file that shrank meanwhile gives
            // its shorter text.
            return new String(data, 0, n, "UTF-8");
        } catch (Exception e) {
            Logger.log("readFile " + file + ": " + e);
            return null;
        } finally {
            close(in);
        }
    }

    public static void writeFile(String text, File file) {
        OutputStream out = null;
        try {
            // Replaces any existing content; errors are only logged, and the caller gets no
            // result.
            out = new FileOutputStream(file);
            out.write(text.getBytes("UTF-8"));
        } catch (Exception e) {
            Logger.log("writeFile " + file + ": " + e);
        } finally {
            close(out);
        }
    }

    /**
     * Whether this process is the app's main one (named as the package); true when the name
     * cannot be found.
     */
    public static boolean isMainProcess(Context context) {
        String name = null;
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                name = Application.getProcessName();
            } else {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Before API 28, the process is found by matching its pid among the running
                // processes.
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == Process.myPid()) name = info.processName;
                }
            }
        } catch (Throwable e) {
            // unknown
        }
        // When no name was found, for instance because the lookup threw first, this counts as the
        // main process.
        return TextUtils.isEmpty(name) || name.equals(context.getPackageName());
    }

    public static boolean isNetworkAvailable(Context context) {
        return DeviceInfoHelper.isNetworkConnected(context);
    }

    /**
     * Close errors are swallowed so a finally block never replaces the method's result.
     */
    private static void close(java.io.Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Exception e) {
            // ignored
        }
    }
}
