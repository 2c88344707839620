/*
 * Told by DbExecutorImpl, on its work thread, after a successful insert into a table.
 */
package com.up.ads.analysis.db.listener;

public interface DbChangeListener {

    void onTableInserted(String tableName);
}
