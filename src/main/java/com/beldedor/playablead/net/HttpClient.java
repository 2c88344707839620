/*
 * Runs one form-encoded POST on the SDK's worker pool and reports back on that worker thread. The
 * UTF-8 body of a 200 answer goes to the data listener. A non-200 status or any exception goes to
 * the event listener. The body and listeners must be set before execute, because the worker reads
 * them only when it runs. isRunning tells whether that run is still under way.
 */
package com.beldedor.playablead.net;

import com.beldedor.playablead.net.listener.DataListener;
import com.beldedor.playablead.net.listener.EventListener;
import com.up.ads.tool.Helper;
import com.up.ads.tool.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs the body to the url off the caller's thread: a 200 answer goes to the data listener as a
 * String, anything else (another status, no connection) to the event listener.
 */
public class HttpClient {

    private final String url;
    private String body;
    private DataListener dataListener;
    private EventListener eventListener;
    /**
     * Written on the worker thread and read by the caller's thread, so it is volatile.
     */
    private volatile boolean running;

    public HttpClient(String url) {
        this.url = url;
    }

    public boolean isRunning() {
        return running;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDataListener(DataListener listener) {
        this.dataListener = listener;
    }

    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    public void execute() {
        running = true;
        Helper.runInWorkThreadPool(new Runnable() {
            @Override
            public void run() {
                String answer = null;
                try {
                    answer = post();
                } catch (Exception e) {
                    Logger.warn("playable request failed: " + url + ", " + e);
                }
                // Cleared before the listeners run, so a listener already sees the client as idle.
                running = false;
                // A null answer covers both a non-200 status and a caught exception. An empty 200
                // body is an empty string, not null, and still goes to onData.
                if (answer != null) {
                    if (dataListener != null) {
                        dataListener.onData(answer);
                    }
                } else if (eventListener != null) {
                    eventListener.onEvent();
                }
            }
        });
    }

    private String post() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 15 s to connect and 15 s per read, so a silent server ends in the event listener
            // instead of holding the worker.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            try {
                // A null body is sent as an empty request body.
                out.write((body == null ? "" : body).getBytes("UTF-8"));
            } finally {
                out.close();
            }
            if (connection.getResponseCode() != 200) {
                Logger.warn("playable request answered " + connection.getResponseCode() + ": " + url);
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((count = in.read(buffer)) > 0) {
                    data.write(buffer, 0, count);
                }
                return data.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // The connection is released however post ends, including the early non-200 return.
            connection.disconnect();
        }
    }
}
