/*
 * Owns one SQLiteOpenHelper and one listener per table. execute hands each DbOrder to the work
 * thread, where runOrder either reads rows or runs a statement, with or without bound values, and
 * then answers the order's rows listener or the table's insert listener. open must come first;
 * otherwise every order fails and is only logged.
 */
package com.up.ads.analysis.db.executor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.up.ads.analysis.db.listener.DbChangeListener;
import com.up.ads.analysis.db.order.DbOrder;
import com.up.ads.analysis.db.order.DbOrderType;
import com.up.ads.analysis.event.EventRecord;
import com.up.ads.analysis.util.Logger;
import com.up.ads.tool.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs DbOrders on the SQLite database, one after another on the work thread in the order given,
 * off the caller's thread. After an insert the table's listener is told.
 */
public class DbExecutorImpl implements DbExecutor {

    /**
     * Set by open and read on the work thread, which is why it is volatile.
     */
    private volatile SQLiteOpenHelper helper;

    /**
     * Keyed by table name, so registering again for a table replaces the earlier listener.
     */
    private final Map<String, DbChangeListener> listeners = new ConcurrentHashMap<String, DbChangeListener>();

    @Override
    public void open(Context context, String dbName, int version) {
        helper = new EventDbHelper(context.getApplicationContext(), dbName, version);
    }

    @Override
    public void registerListener(String table, DbChangeListener listener) {
        listeners.put(table, listener);
    }

    @Override
    public void execute(final DbOrder order) {
        // A null order is dropped here, before the thread hop, so runOrder never sees one.
        if (order == null) return;
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                runOrder(order);
            }
        });
    }

    private void runOrder(DbOrder order) {
        List<EventRecord> rows = new ArrayList<EventRecord>();
        boolean done = false;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // Having a rows listener, not the order type, is what makes an order a query.
            if (order.rowsListener != null) {
                readRows(db, order, rows);
            } else if (order.args == null) {
                db.execSQL(order.sql);
            } else {
                db.execSQL(order.sql, order.args);
            }
            done = true;
        } catch (Throwable e) {
            Logger.log("db order " + order.type + " failed: " + e);
        }
        // A query's listener is always answered (with no rows after a failure) so its caller goes on.
        if (order.rowsListener != null) {
            order.rowsListener.onRows(rows);
        } else if (done && order.type == DbOrderType.ALYDBOrderTypeInsertData) {
            DbChangeListener listener = listeners.get(order.table);
            if (listener != null) listener.onTableInserted(order.table);
        }
    }

    private static void readRows(SQLiteDatabase db, DbOrder order, List<EventRecord> rows) {
        // rawQuery binds only strings, so each value is turned into text; for example, the fail
        // limit 3 becomes "3".
        String[] args = new String[order.args == null ? 0 : order.args.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(order.args[i]);
        }
        Cursor cursor = db.rawQuery(order.sql, args);
        try {
            while (cursor.moveToNext()) {
                EventRecord record = new EventRecord();
                // Columns are read by position and must follow DbOrderFactory's SELECT order:
                // rowid, key, value, msgKey, level, date, sendState.
                record.id = cursor.getLong(0);
                record.key = cursor.getString(1);
                record.value = cursor.getString(2);
                record.msgKey = cursor.getString(3);
                record.level = cursor.getInt(4);
                record.date = cursor.getLong(5);
                record.sendState = cursor.getInt(6);
                rows.add(record);
            }
        } finally {
            // Closed even when reading a row throws; the exception still reaches runOrder's catch.
            cursor.close();
        }
    }

    private static class EventDbHelper extends SQLiteOpenHelper {

        EventDbHelper(Context context, String name, int version) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS EventTable2 (key TEXT, sendState INTEGER DEFAULT 1, value TEXT,"
                    + " msgKey TEXT, level INTEGER DEFAULT 0, date INTEGER, failtime INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The table is created only when missing, so a version bump keeps the existing table
            // and its rows as they are.
            onCreate(db);
        }
    }
}
