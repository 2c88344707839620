package com.up.ads.tool;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's threads: the main thread, one work thread for delayed and cancellable tasks, a work
 * pool, a load pool for ad fills (which may sleep), and one single thread whose tasks run in
 * order. Also a few lookups in the app's package.
 */
public class Helper {

    // Manifest <meta-data> holding the app key that decodes the built-in default config.
    private static final String META_APP_KEY = "up_ads_app_key";

    private static Handler sMainHandler;
    private static Handler sWorkHandler;
    private static Handler sSingleHandler;

    /**
     * Cached pools start a new thread when none is idle and drop threads idle for 60 s. Fills that
     * sleep stay in their own pool, apart from the work tasks.
     */
    private static final ExecutorService sWorkPool = Executors.newCachedThreadPool(new NamedFactory("up-ads-pool"));
    private static final ExecutorService sLoadPool = Executors.newCachedThreadPool(new NamedFactory("up-ads-load"));

    /**
     * synchronized, so concurrent first calls create one Handler only. The same holds for the two
     * looper threads below.
     */
    private static synchronized Handler mainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    private static synchronized Handler workHandler() {
        if (sWorkHandler == null) {
            // One thread runs every work task in post order, which is what lets removeOnWorkThread
            // cancel a task that is still pending.
            sWorkHandler = startLooperThread("up-ads-work");
        }
        return sWorkHandler;
    }

    private static synchronized Handler singleHandler() {
        if (sSingleHandler == null) {
            sSingleHandler = startLooperThread("up-ads-single");
        }
        return sSingleHandler;
    }

    private static Handler startLooperThread(String name) {
        HandlerThread thread = new HandlerThread(name);
        // Daemon, so that these threads never keep a JVM (tests, the example) alive.
        thread.setDaemon(true);
        thread.start();
        // getLooper waits until the new thread has prepared its Looper, so the Handler is never
        // built without one.
        return new Handler(thread.getLooper());
    }

    public static void runOnMainThread(Runnable r) {
        // The task is queued even when called on the main thread, so it runs after the current
        // work.
        mainHandler().post(r);
    }

    public static void runOnMainThread(Runnable r, long delayMillis) {
        mainHandler().postDelayed(r, delayMillis);
    }

    public static void removeOnMainThread(Runnable r) {
        // This removes only pending posts of this same Runnable instance. A task already running
        // is not stopped.
        mainHandler().removeCallbacks(r);
    }

    public static void runOnWorkThread(Runnable r) {
        workHandler().post(r);
    }

    public static void runOnWorkThread(Runnable r, long delayMillis) {
        workHandler().postDelayed(r, delayMillis);
    }

    public static void removeOnWorkThread(Runnable r) {
        workHandler().removeCallbacks(r);
    }

    public static void runInWorkThreadPool(Runnable r) {
        sWorkPool.execute(r);
    }

    public static void runInLoadThreadPool(Runnable r) {
        sLoadPool.execute(r);
    }

    /**
     * Runs r after every task added before it, on one thread with a Looper (ad SDKs called there
     * may create Handlers and Views).
     */
    public static void addToSingleThread(Runnable r) {
        singleHandler().post(r);
    }

    public static boolean isUIThread() {
        // This is false on any thread without a Looper, where myLooper is null.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean hasClass(String className) {
        try {
            // forName also initializes the class. Catching Throwable covers linkage and
            // initializer errors as well as a missing class.
            Class.forName(className);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * The id of the app's resource of the given type ("layout", "id", "string", ...) and name, or 0.
     */
    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * The app key from the manifest's meta-data "up_ads_app_key", or null when it is not set.
     */
    public static String getAppKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(META_APP_KEY);
            // A numeric manifest value arrives as a number, not a String. For example, 123 is
            // returned as "123".
            return value == null ? null : String.valueOf(value);
        } catch (Throwable t) {
            Logger.warn("Helper getAppKey: " + t);
            return null;
        }
    }

    private static class NamedFactory implements ThreadFactory {
        private final String prefix;
        private final AtomicInteger count = new AtomicInteger();

        NamedFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Threads are named with a counter, e.g. "up-ads-pool-1", "up-ads-pool-2".
            Thread thread = new Thread(r, prefix + "-" + count.incrementAndGet());
            // The pool threads are daemons like the looper threads, so they never keep the JVM
            // alive.
            thread.setDaemon(true);
            return thread;
        }
    }
}
