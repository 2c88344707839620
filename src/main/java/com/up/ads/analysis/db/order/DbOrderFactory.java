package com.up.ads.analysis.db.order;

import com.up.ads.analysis.event.EventRecord;

import java.util.List;

public class DbOrderFactory {

    private static final String TABLE = "EventTable2";

    // Rows read per upload.
    private static final int BATCH = 50;

    // A row whose upload failed this often waits for the next start, which clears the count.
    private static final int MAX_FAILS = 3;

    /**
     * A plain order with no args and no listener; the caller sets these when needed.
     */
    public static DbOrder create(String sql, DbOrderType type) {
        DbOrder order = new DbOrder();
        order.type = type;
        order.sql = sql;
        // Every order names EventTable2, and the executor looks up the insert listener by this
        // name.
        order.table = TABLE;
        return order;
    }

    /**
     * The report scheduler's orders: SelectUnsent takes the DbOrder.RowsListener for the rows
     * waiting to be sent; MarkSending, MarkSent (the row is deleted: every row left in the table
     * is made sendable again at the next start) and MarkFailed take the List of EventRecords read.
     */
    @SuppressWarnings("unchecked")
    public static DbOrder create(DbOrderKind kind, Object obj) {
        // A kind that is not a DbOrderType throws ClassCastException here.
        DbOrderType type = (DbOrderType) kind;
        switch (type) {
            case ALYDBOrderTypeSelectUnsent: {
                DbOrder order = create("SELECT rowid, key, value, msgKey, level, date, sendState FROM " + TABLE
                        + " WHERE sendState=1 AND failtime<? ORDER BY rowid LIMIT " + BATCH, type);
                // Binding 3 means rows with failtime 3 or more are never read.
                order.args = new Object[]{MAX_FAILS};
                order.rowsListener = (DbOrder.RowsListener) obj;
                return order;
            }
            case ALYDBOrderTypeMarkSending:
                return forRows("UPDATE " + TABLE + " SET sendState=2", type, (List<EventRecord>) obj);
            case ALYDBOrderTypeMarkSent:
                return forRows("DELETE FROM " + TABLE, type, (List<EventRecord>) obj);
            case ALYDBOrderTypeMarkFailed:
                return forRows("UPDATE " + TABLE + " SET sendState=1, failtime=failtime+1", type, (List<EventRecord>) obj);
            default:
                // Kinds with no report meaning, such as InsertData or ResetSendState, give null,
                // which the executor drops.
                return null;
        }
    }

    private static DbOrder forRows(String statement, DbOrderType type, List<EventRecord> rows) {
        // For rows with ids 7, 8 and 9 this builds "... WHERE rowid IN (?,?,?)" with args {7, 8,
        // 9}.
        StringBuilder sql = new StringBuilder(statement).append(" WHERE rowid IN (");
        Object[] ids = new Object[rows.size()];
        for (int i = 0; i < ids.length; i++) {
            sql.append(i == 0 ? "?" : ",?");
            ids[i] = rows.get(i).id;
        }
        DbOrder order = create(sql.append(")").toString(), type);
        order.args = ids;
        return order;
    }
}
