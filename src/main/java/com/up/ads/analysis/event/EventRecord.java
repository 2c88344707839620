package com.up.ads.analysis.event;

/**
 * One event, a row of EventTable2.
 */
public class EventRecord {

    // The row's rowid, for records read back from the table.
    public long id;

    public String key;

    public String value;

    public String msgKey;

    // 1: waiting to be sent, 2: being sent.
    public int sendState;

    public int level;

    /**
     * In milliseconds; it is uploaded as the event's "date".
     */
    public long date;
}
