// Stand-in for the Hola pay library's HolaPay, holding the report listener it is given.
package com.hola.pay;

public class HolaPay {
    /** The listener given by setPlayRL; a test may call it to play a report. */
    public static PlayReportListener playReportListener;

    // Reached by reflection (getDeclaredMethod) only.
    static void setPlayRL(PlayReportListener listener) {
        playReportListener = listener;
    }
}
