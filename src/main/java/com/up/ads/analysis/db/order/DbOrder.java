package com.up.ads.analysis.db.order;

import com.up.ads.analysis.event.EventRecord;

import java.util.List;

/**
 * One SQL statement for the DbExecutor, with the values for its "?" and, for a query, the listener
 * that gets the rows read.
 */
public class DbOrder {

    public DbOrderType type;

    public String sql;

    /**
     * Bound in order to the "?" in sql. When null, sql runs with no bindings. A query binds each
     * value as text.
     */
    public Object[] args;

    public String table;

    public RowsListener rowsListener;

    public interface RowsListener {
        void onRows(List<EventRecord> rows);
    }
}
