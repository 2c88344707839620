package com.beldedor.playablead.business;

import android.content.Context;

import java.io.File;

public class FileUtils {

    public static final String VERSION = "3006.4";

    /**
     * Everything lives under the app's private files directory, in playablead/config and
     * playablead/res.
     */
    private static File root(Context ctx) {
        return new File(ctx.getFilesDir(), "playablead");
    }

    // A plain join, so that getConfigFile(ctx, key + ".json") and getConfigFile(ctx, key) + ".json" name one file.
    public static String getConfigFile(Context ctx, String name) {
        return new File(new File(root(ctx), "config"), name).getPath();
    }

    // Not created here: a resource's directory exists once its archive has been unpacked into it.
    public static String getDir(Context ctx, String name) {
        return new File(new File(root(ctx), "res"), name).getPath();
    }
}
