package com.up.ads.analysis.report;

import com.up.ads.analysis.db.order.DbOrderKind;

/**
 * What the report scheduler asks of the controller.
 */
public interface EventListener {

    /**
     * False sends the scheduler to a checkin instead of an upload.
     */
    boolean hasUserId();

    boolean isNetworkReady();

    void submitDbOrder(DbOrderKind dbOrderType, Object obj);
}
