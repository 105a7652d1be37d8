/*
 * send queues the work on a shared single-thread executor; the worker builds a URL-encoded form,
 * posts it to each URL in turn and stops at the first one that answers 200 with a parsable JSON
 * body. Whatever it ends with, an object or null, is posted to the main looper, so the callback
 * runs on the main thread once per send. Every failure, whether a non-200 status, a network error
 * or bad JSON, becomes null after an error log line.
 */
package com.mellerel.framework;

import android.os.Handler;
import android.os.Looper;

import com.mellerel.framework.util.MelleRelLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends form requests to the server on one worker thread, so they reach it in the order they were
 * made, and hands the JSON answer, or null on failure, to the callback on the main thread.
 */
public class MelleRelHttpApi {
    private static final String TAG = "MelleRelHttpApi";
    /**
     * Static, so all instances share the one thread: requests from MelleRelComImpl and
     * MelleRel.invoke queue behind each other, and a slow server delays the rest up to the
     * timeouts.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    public enum MelleRelHttpMethod {
        /**
         * POST is the only method; its name() is the verb handed to the connection.
         */
        POST
    }

    public void send(MelleRelHttpMethod method, String url, Map<String, String> params, IHttpRequestJsonCallBack callBack) {
        // Wraps the single URL in a one-element array so both forms share the same retry loop.
        send(method, new String[] { url }, params, callBack);
    }

    /**
     * Tries each URL in turn until one answers with JSON.
     */
    public void send(final MelleRelHttpMethod method, final String[] urls, final Map<String, String> params, final IHttpRequestJsonCallBack callBack) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                // The loop stops at the first non-null answer; an empty urls array leaves json
                // null and the callback gets null.
                for (int i = 0; json == null && i < urls.length; i++) {
                    json = request(method, urls[i], params);
                }
                final JSONObject answer = json;
                // The callback is called here without a check, so it must not be null.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.callBack(answer);
                    }
                });
            }
        });
    }

    private static JSONObject request(MelleRelHttpMethod method, String url, Map<String, String> params) {
        try {
            StringBuilder form = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Joins pairs with & and encodes both sides as UTF-8 with spaces as +; e.g.
                    // {a:"x y"} gives a=x+y. Map order sets field order, and a null value is sent
                    // as the text null.
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds each to connect and to read; a URL that times out counts as failed and
            // the next one is tried.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(method.name());
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // try-with-resources closes the output stream, so the body is fully written before the
            // status is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Only 200 is accepted; any other status, 204 included, gives null and the next URL is
            // tried.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                MelleRelLog.e(TAG, url + " answered " + connection.getResponseCode());
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // Reads until read returns -1; the body is decoded only once complete, so a
                // multibyte character split across buffers stays intact.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            // A body that is not a JSON object throws, and the catch turns that into null.
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            MelleRelLog.e(TAG, url + " failed: " + e);
            return null;
        }
    }
}
