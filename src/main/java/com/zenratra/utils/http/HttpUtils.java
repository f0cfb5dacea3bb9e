/*
 * Sends each POST on a shared pool of daemon threads and hands the outcome to an XCallback on that
 * worker thread. resolve rewrites the target first. post then sets headers, writes the body, reads
 * the status and body, and disconnects before choosing onResponse or onFailure by status. Every
 * Response it passes on has a non-null body, empty when nothing was read.
 */
package com.zenratra.utils.http;

import com.zenratra.utils.DLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * POSTs bytes with java.net.HttpURLConnection on a worker thread. The system property
 * "zenratra.server" (e.g. http://127.0.0.1:8080), when set, replaces the scheme and host of every
 * URL, keeping its path and query.
 */
public class HttpUtils {
    public static final String SERVER_PROPERTY = "zenratra.server";
    public static final int ERROR_NETWORK = -1;

    /**
     * A cached pool starts threads as needed and reuses idle ones. Daemon threads don't keep the
     * JVM alive once only requests are left.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "zenratra-http");
            t.setDaemon(true);
            return t;
        }
    });

    static String resolve(String url) throws Exception {
        String base = System.getProperty(SERVER_PROPERTY);
        // An unset or empty property leaves the url unchanged.
        if (base == null || base.isEmpty()) {
            return url;
        }
        // getFile keeps the path and query but drops any #fragment. A malformed url throws here,
        // and post reports that as ERROR_NETWORK.
        String file = new URL(url).getFile();
        // Trimming a trailing slash keeps one slash at the join: a base ending in :8080/ plus
        // /v2/login gives :8080/v2/login.
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + file;
    }

    /**
     * contentType null means application/x-protobuf when protobuf, else application/octet-stream.
     * A 2xx/3xx answer goes to onResponse, a 4xx/5xx answer or an I/O error to onFailure.
     */
    public static void post(final String url, final String apiVersion, final String contentType, final boolean protobuf,
                            final Map<String, String> headers, final byte[] content, final XCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Created outside the try so onFailure still receives any status read before an
                // exception; a failure before the status is read leaves responseCode at 0.
                Response response = new Response();
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", contentType != null ? contentType
                            : protobuf ? "application/x-protobuf" : "application/octet-stream");
                    if (apiVersion != null) {
                        conn.setRequestProperty("x-api-version", apiVersion);
                    }
                    // Custom headers go in last, and setRequestProperty replaces an existing
                    // value, so a Content-Type or x-api-version entry here overrides the one set
                    // above.
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            conn.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    // The output stream is opened even for null content, so the request still goes
                    // out as a POST with an empty body.
                    try (OutputStream out = conn.getOutputStream()) {
                        if (content != null) {
                            out.write(content);
                        }
                    }
                    response.responseCode = conn.getResponseCode();
                    response.responseMessage = conn.getResponseMessage();
                    // For 4xx and 5xx the body is on the error stream, which can be null; in that
                    // case responseContent stays empty.
                    InputStream in = response.responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    if (in != null) {
                        try (InputStream body = in) {
                            ByteArrayOutputStream buf = new ByteArrayOutputStream();
                            byte[] chunk = new byte[8192];
                            for (int n; (n = body.read(chunk)) != -1; ) {
                                buf.write(chunk, 0, n);
                            }
                            response.responseContent = buf.toByteArray();
                        }
                    }
                } catch (Exception e) {
                    DLog.d("[Zenratra_Http] " + url + " failed: " + e);
                    if (callback != null) {
                        // String.valueOf turns a null exception message into the text "null". This
                        // path reports before the finally block disconnects.
                        callback.onFailure(response, ERROR_NETWORK, String.valueOf(e.getMessage()));
                    }
                    return;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                if (callback == null) {
                    return;
                }
                // Anything below 400 goes to onResponse, including a 3xx left after
                // HttpURLConnection's automatic redirects.
                if (response.responseCode >= 400) {
                    callback.onFailure(response, response.responseCode, response.responseMessage);
                } else {
                    callback.onResponse(response);
                }
            }
        });
    }
}
