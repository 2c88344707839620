/*
 * Uses reflection to hook a class's static setPlayRL method up to a PlayReportListener, so every
 * key/value pair the listener receives is passed on to EventReporter.report.
 */
package com.up.ads.manager.config;

import com.hola.pay.PlayReportListener;
import com.up.ads.reporter.EventReporter;

import java.lang.reflect.Method;

class PlayReportBinder {
    // Hooks a report listener into the class's static setPlayRL method, if it has one
    static void bindPlayReport(Class<?> clazz) {
        // Does nothing when clazz is null or reporting is off. getDeclaredMethod throws when
        // setPlayRL is absent, and that exception, like any other reflection failure, is caught
        // and only printed.
        if ((clazz != null) && EventReporter.isEnabled()) try {
            final Method method = clazz.getDeclaredMethod("setPlayRL", PlayReportListener.class);
            if (method != null) {
                PlayReportListener playReportListener = new PlayReportListener() {
                    @Override
                    public void onReport(String key, String value) {
                        // The enabled state is checked again on each report because reporting may
                        // have been turned off after binding.
                        if (EventReporter.isEnabled()) {
                            EventReporter.report(key, null, null, value);
                        }
                    }
                };
                method.setAccessible(true);
                // A static method ignores the receiver passed to invoke. setAccessible lets a
                // non-public setPlayRL be called.
                method.invoke(clazz, playReportListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
