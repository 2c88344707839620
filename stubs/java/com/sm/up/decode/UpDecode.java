// Stand-in for the native text codec UpDecode; no decoder: text passes through unchanged.
package com.sm.up.decode;

import android.content.Context;

public class UpDecode {
    public static void initWithContext(Context context) {
    }

    public static String encodeTextForString(String text, String key) {
        return text;
    }

    public static String decodeTextForString(String text, String key) {
        return text;
    }
}
