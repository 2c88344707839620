// Stand-in for the Hola pay library's PlayReportListener, the callback it reports play events to.
package com.hola.pay;

public interface PlayReportListener {
    void onReport(String key, String value);
}
