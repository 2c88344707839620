/*
 * Database access for analytics events: open once with a name and version, then register table
 * listeners and submit orders.
 */
package com.up.ads.analysis.db.executor;

import android.content.Context;

import com.up.ads.analysis.db.listener.DbChangeListener;
import com.up.ads.analysis.db.order.DbOrder;

public interface DbExecutor {

    void open(Context context, String dbName, int version);

    void registerListener(String table, DbChangeListener listener);

    void execute(DbOrder order);
}
