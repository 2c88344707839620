package com.up.ads.bundle;

import android.content.Context;

import com.up.ads.tool.Logger;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the folder for split network bundles ("<aff name>.jar"). The config's aff names say which
 * bundles are wanted; cleanUp deletes the others. The networks of this build are compiled in, so
 * nothing has to be loaded from the folder.
 */
public class AdBundleLoader {
    private static File bundleDir;
    private static final Set<String> wanted = new HashSet<>();

    public static synchronized void init(Context context) {
        if (bundleDir == null) {
            bundleDir = context.getApplicationContext().getDir("ad_bundles", Context.MODE_PRIVATE);
        }
    }

    /**
     * A null list means the server turned bundle loading off.
     */
    public static synchronized void init(Context context, List<String> affNames) {
        init(context);
        if (affNames == null) return;
        for (String affName : affNames) {
            if (wanted.add(affName)) {
                Logger.debug("AdBundleLoader bundle wanted: " + affName);
            }
        }
    }

    public static synchronized void cleanUp(Context context) {
        init(context);
        File[] files = bundleDir.listFiles();
        if (files == null) return;
        for (File file : files) {
            String affName = file.getName().replaceAll("\\.jar$", "");
            if (!wanted.contains(affName) && file.delete()) {
                Logger.debug("AdBundleLoader removed unused bundle: " + file.getName());
            }
        }
    }
}
