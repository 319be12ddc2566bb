package com.pritetor.ctutilities;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One HTTP call to the library's web services, made on a background thread; its answer reaches
 * the listener on the main thread. A call that gets no answer reports status -1.
 */
public class CTWebServiceTask extends AsyncTask<Void, Void, Void> {

    public interface CTWebServiceListener {
        void onResponse(int status, String body);
    }

    /** The web services' base URL, set by the "webservices.url" system property. */
    public static String webServicesUrl() {
        // Used when the property is unset. Any value must end with '/', because apiVersion is
        // appended straight after it.
        return System.getProperty("webservices.url", "https://webservices.vendor.example/");
    }

    /** GETs path of the web services' API version, with the params as its query. */
    public static void get(String apiVersion, String path, Map<String, String> params, CTWebServiceListener listener) {
        // "?" is always added. For example, v1, patron, code=A1 and barcode=123 give base +
        // "v1/patron?code=A1&barcode=123".
        new CTWebServiceTask(webServicesUrl() + apiVersion + "/" + path + "?" + encode(params), null, null, listener).start();
    }

    /** POSTs the params as a form to path of the web services' API version. */
    public static void post(String apiVersion, String path, Map<String, String> params, CTWebServiceListener listener) {
        // The same encoding as the GET query, sent as the request body.
        new CTWebServiceTask(webServicesUrl() + apiVersion + "/" + path, "application/x-www-form-urlencoded",
                encode(params), listener).start();
    }

    /** URL-encodes the pairs as key=value joined with '&'. */
    public static String encode(Map<String, String> params) {
        // Pairs come out in the map's iteration order.
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                // Spaces become '+' and reserved characters are escaped, so "a b&c" encodes as
                // "a+b%26c".
                builder.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    /** The "reason" of a refusal's JSON body, or null when it has none. */
    public static String reason(String body) {
        // A body that isn't JSON, or that lacks "reason", gives null.
        try {
            return new JSONObject(body).getString("reason");
        } catch (Exception e) {
            return null;
        }
    }

    /** What to tell of a failed call: the refusal's reason, else the body itself. */
    public static String failure(String body) {
        String reason = reason(body);
        // For example, {"reason":"Card expired"} gives "Card expired", and a plain "Bad Gateway"
        // body is returned as it is.
        return reason == null ? body : reason;
    }

    private final String url;
    private final String contentType;
    private final String body;
    private final CTWebServiceListener listener;
    /**
     * Stays -1 until a status is read, and is reset to -1 on any failure. Subclasses read both
     * fields after the base doInBackground.
     */
    protected int status = -1;
    protected String response;

    /** A GET when contentType is null, else a POST of body. */
    public CTWebServiceTask(String url, String contentType, String body, CTWebServiceListener listener) {
        this.url = url;
        this.contentType = contentType;
        this.body = body;
        this.listener = listener;
    }

    /** Starts the call; the listener hears of it on the main thread. */
    public void start() {
        // The pool runs calls in parallel, unlike plain execute(), so answers can arrive in any
        // order.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Void doInBackground(Void... params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Timeouts are 10 s to connect and 20 s for each read, so a silent server ends in
            // status -1.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (contentType != null) {
                // The bytes are computed first so that the fixed length matches exactly what is
                // written. The length must be set before getOutputStream.
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", contentType);
                conn.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(bytes);
                }
            }
            // Sends the request, if not yet sent, and waits for the status.
            status = conn.getResponseCode();
            // getInputStream throws for error statuses, so the error stream is read instead. It
            // may be null, which leaves the response empty.
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
                in.close();
            }
            // Always decoded as UTF-8, whatever charset the server names.
            response = answer.toString("UTF-8");
        } catch (Exception e) {
            // Covers no network, timeouts and bad URLs. The message becomes "null" when the
            // exception has none.
            status = -1;
            response = String.valueOf(e.getLocalizedMessage());
        } finally {
            if (conn != null) {
                // Runs even after a failure, so the connection is always released.
                conn.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the main thread, and the listener must be non-null unless a subclass replaces
        // this method.
        listener.onResponse(status, response);
    }
}
