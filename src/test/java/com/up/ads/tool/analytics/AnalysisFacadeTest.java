/*
 * Runs one analytics story against a StandInServer. A checkin returns a user id and per-key
 * switches, an event is uploaded, a switched-off key is left out, and an upload fails once the
 * server is stopped. Progress is watched from outside, through the server's request list and by
 * reading the SQLite event table directly. The await helper polls each condition until it holds.
 */
package com.up.ads.tool.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Events through AnalysisFacade into the local database and up to the stand-in server. The
 * analytics controller starts once per process, so the whole story runs in one test.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalysisFacadeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;

    /**
     * server is still null if the test failed before creating it.
     */
    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
        System.clearProperty("up.ads.server");
    }

    private void serve(String path, String body) throws Exception {
        File file = new File(folder.getRoot(), path);
        // Paths such as "analysis/checkin" need their parent folder created first.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes("UTF-8"));
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // 200 tries, 50 ms apart, give each condition about 10 seconds.
        for (int i = 0; i < 200; i++) {
            if (condition.call()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** The bodies of the event uploads the server got. */
    private String uploads() {
        StringBuilder all = new StringBuilder();
        // Locked while iterating, so a request added at the same moment cannot break the loop.
        synchronized (server.requests) {
            for (StandInServer.Request request : server.requests) {
                if (request.uri.equals("/analysis/events")) all.append(request.body).append('\n');
            }
        }
        return all.toString();
    }

    /** Each row of the event table as "key sendState failtime". */
    private static List<String> rows(Context context) {
        // The file name is "channelTable" plus the package name plus ".db"; before the SDK creates
        // it there are no rows.
        File path = context.getDatabasePath("channelTable" + context.getPackageName() + ".db");
        if (!path.exists()) return Collections.emptyList();
        // Opened read-only and closed after the query, so the test holds no handle on the database
        // the SDK writes.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<String> rows = new ArrayList<String>();
        try (Cursor c = db.rawQuery("SELECT key, sendState, failtime FROM EventTable2", null)) {
            while (c.moveToNext()) rows.add(c.getString(0) + " " + c.getInt(1) + " " + c.getInt(2));
        } finally {
            db.close();
        }
        return rows;
    }

    @Test
    public void eventsGoUpSwitchedOffKeysStayOutFailedUploadsStayPending() throws Exception {
        // The answer files are written before the server starts; ad_off is given open "0" and
        // ad_show open "1".
        serve("analysis/checkin", "{\"user_id\":\"u42\",\"config\":{\"config_ver\":\"3\","
                + "\"keys\":{\"ad_off\":{\"open\":\"0\"},\"ad_show\":{\"open\":\"1\"}}}}");
        serve("analysis/events", "{}");
        server = new StandInServer(folder.getRoot());
        System.setProperty("up.ads.server", server.url());
        final Context context = RuntimeEnvironment.getApplication();

        AnalysisFacade.init(context, "p1", "c1", false);
        AnalysisFacade.log("ad_show", "home");
        // Waits both for the upload and for the event table to be empty again, so a sent event
        // does not stay stored.
        await(() -> uploads().contains("ad_show") && rows(context).isEmpty());
        assertEquals("u42", AnalysisFacade.getUserId());
        // The checkin is the first request, ahead of any upload.
        JSONObject checkin = new JSONObject(server.requests.get(0).body);
        assertEquals("/analysis/checkin", server.requests.get(0).uri);
        assertEquals("p1", checkin.getString("product_id"));
        // trim() drops the newline that uploads() adds, so this parses only while exactly one
        // upload has arrived.
        JSONObject upload = new JSONObject(uploads().trim());
        assertEquals("u42", upload.getString("user_id"));
        assertEquals("home", upload.getJSONArray("events").getJSONObject(0).getString("value"));

        // A key the server's config switches off is not recorded.
        AnalysisFacade.log("ad_off", "x");
        // The ad_click upload marks the point by which ad_off would also have gone up if it had
        // been recorded.
        AnalysisFacade.count("ad_click");
        await(() -> uploads().contains("ad_click") && rows(context).isEmpty());
        assertFalse(uploads().contains("ad_off"));

        // With the server down the upload fails and the event stays, waiting to be sent.
        server.stop();
        AnalysisFacade.logWithParams("ad_reward", Collections.singletonMap("coins", "5"));
        // The expected row holds sendState 1 and failtime 1 while the server is down.
        await(() -> rows(context).equals(Collections.singletonList("ad_reward 1 1")));
    }
}
