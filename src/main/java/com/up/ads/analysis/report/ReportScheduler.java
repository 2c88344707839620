/*
 * Drives event uploads; start() does nothing until setEventListener gives it a listener.
 */
package com.up.ads.analysis.report;

public interface ReportScheduler {

    void setEventListener(EventListener listener);

    void start();

    void stop();
}
