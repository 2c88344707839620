package com.up.ads.analysis.report.scheduler.impl;

import com.up.ads.analysis.controller.AnalysisController;
import com.up.ads.analysis.controller.ControllerState;
import com.up.ads.analysis.db.order.DbOrder;
import com.up.ads.analysis.db.order.DbOrderType;
import com.up.ads.analysis.event.EventRecord;
import com.up.ads.analysis.report.EventListener;
import com.up.ads.analysis.report.ReportScheduler;
import com.up.ads.analysis.sdk.api.CheckinTask;
import com.up.ads.analysis.sdk.api.SdkConfig;
import com.up.ads.analysis.util.HttpUtils;
import com.up.ads.analysis.util.Logger;
import com.up.ads.tool.Helper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Uploads the events waiting in EventTable2, one batch at a time: reads a batch, marks it being
 * sent, posts it, then deletes the rows (sent) or puts them back with one more failure. After a
 * sent batch the next is read at once; after a failure the rows wait for the next start (a new
 * event, a checkin, the next launch).
 */
public class ReportSchedulerImpl implements ReportScheduler {

    private volatile EventListener listener;

    // A batch is being read or uploaded.
    private boolean busy;

    // start() was called while busy: run again after the batch.
    private boolean again;

    @Override
    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        // Read once, so a whole run uses one listener even if it is replaced meanwhile.
        final EventListener l = listener;
        if (l == null) return;
        // busy and again are only touched under this lock, so two batches are never read at once.
        synchronized (this) {
            if (busy) {
                again = true;
                return;
            }
            busy = true;
        }
        if (!l.hasUserId()) {
            // Events are sent under the user id the checkin gives; a successful checkin starts
            // the scheduler again.
            finish(false);
            // busy was cleared just above, so the start() a successful checkin makes begins a new
            // run.
            CheckinTask.start();
            return;
        }
        if (!l.isNetworkReady()) {
            // With no network nothing is read; the rows wait for the next start.
            finish(false);
            return;
        }
        l.submitDbOrder(DbOrderType.ALYDBOrderTypeSelectUnsent, new DbOrder.RowsListener() {
            @Override
            public void onRows(final List<EventRecord> rows) {
                // An empty batch ends the run, though a start() that came meanwhile still runs
                // once.
                if (rows.isEmpty()) {
                    finish(false);
                    return;
                }
                // sendState=2 keeps these rows out of any later SelectUnsent, which asks for
                // sendState=1. Orders run in submission order.
                l.submitDbOrder(DbOrderType.ALYDBOrderTypeMarkSending, rows);
                // The network call runs on the pool, off the work thread, so database orders keep
                // running during it.
                Helper.runInWorkThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        boolean sent = upload(rows);
                        // Submitted before finish(), so this update is queued ahead of the next
                        // batch's select.
                        l.submitDbOrder(sent ? DbOrderType.ALYDBOrderTypeMarkSent : DbOrderType.ALYDBOrderTypeMarkFailed, rows);
                        // A sent batch asks for the next batch. A failed one stops unless a
                        // start() came meanwhile.
                        finish(sent);
                    }
                });
            }
        });
    }

    /**
     * A start() that came during the batch in flight is dropped.
     */
    @Override
    public void stop() {
        synchronized (this) {
            // busy is left as it is, so the batch in flight still runs to its end.
            again = false;
        }
    }

    private void finish(boolean more) {
        boolean run;
        synchronized (this) {
            busy = false;
            // For example, again true and sent false give one more run; both false leave the
            // scheduler idle until start().
            run = again || more;
            again = false;
        }
        // Called outside the lock, since start() takes the lock again.
        if (run) start();
    }

    /**
     * POST <up.ads.server>/analysis/events with
     * {"product_id":"..", "channel":"..", "user_id":"..", "device_id":"..", "customer_id":"..",
     *  "events":[{"key":"..", "value":"..", "msg_key":"..", "level":0, "date":<ms>}, ...]}
     * (value: the tag, the parameters as a JSON object text, or "" for a count). Any 200 answer
     * means the events are kept by the server.
     */
    private static boolean upload(List<EventRecord> rows) {
        try {
            ControllerState state = AnalysisController.getInstance().getConfig();
            JSONArray events = new JSONArray();
            for (EventRecord row : rows) {
                events.put(new JSONObject()
                        .put("key", row.key)
                        .put("value", row.value)
                        .put("msg_key", row.msgKey)
                        .put("level", row.level)
                        .put("date", row.date));
            }
            JSONObject body = new JSONObject()
                    .put("product_id", state.appKey)
                    .put("channel", state.channel)
                    .put("user_id", state.userId)
                    .put("device_id", state.deviceId)
                    .put("customer_id", state.customerId)
                    .put("events", events);
            // Only null counts as a failure; the answer's text is not read.
            boolean sent = HttpUtils.post("/analysis/events", body) != null;
            if (SdkConfig.debugMode) Logger.log("upload " + rows.size() + " events, sent: " + sent);
            return sent;
        } catch (Exception e) {
            Logger.log("upload failed: " + e);
            return false;
        }
    }
}
