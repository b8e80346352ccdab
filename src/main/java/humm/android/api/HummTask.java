/*
 * Describes one request when built: it fixes the URL, the encoded parameters and the current
 * session token. execute hands it to a single-thread or a cached daemon pool. run sends the
 * request, reads the body and turns it into the result: a parsed object, a raw HummBasicResult, or
 * an exception for error statuses and failures. It then posts that result to the listener on the
 * main looper.
 */
package humm.android.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import humm.android.api.Model.HummBasicResult;

/**
 * One HTTP call to the Humm server, run on a background thread; the answer (or the failure)
 * reaches the listener on the main thread.
 */
public class HummTask implements Runnable {

    /**
     * Serial: the calls run one after another; Parallel: each call runs at once.
     */
    public enum TaskMode {Serial, Parallel}

    /**
     * Daemon threads do not keep the process alive because of idle pool threads.
     */
    private static final ThreadFactory DAEMON = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HummTask");
            t.setDaemon(true);
            return t;
        }
    };
    /**
     * One thread runs Serial tasks strictly in the order they were submitted.
     */
    private static final Executor SERIAL = Executors.newSingleThreadExecutor(DAEMON);
    /**
     * Creates threads as needed and reuses idle ones, so Parallel tasks do not wait for each
     * other.
     */
    private static final Executor PARALLEL = Executors.newCachedThreadPool(DAEMON);

    private final String method;
    private final String url;
    private final String query;
    private final String token;
    private final Type type;
    private final OnActionFinishedListener listener;

    /**
     * params are name/value pairs; null values are left out.
     */
    public HummTask(String method, String path, Type type, OnActionFinishedListener listener, Object... params) {
        StringBuilder q = new StringBuilder();
        try {
            // Reads name/value pairs; a trailing name without a value is ignored.
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (params[i + 1] != null) {
                    // Names are added as they are, and only values are URL-encoded; for example, q
                    // and a b give q=a+b.
                    q.append(q.length() == 0 ? "" : "&").append(params[i]).append('=')
                            .append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
                }
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        this.method = method;
        // The base URL and token are read now, so a later setToken does not change tasks already
        // built.
        this.url = HummAPI.getInstance().getBaseUrl() + path;
        this.query = q.toString();
        this.token = HummAPI.getInstance().getToken();
        this.type = type;
        this.listener = listener;
    }

    public void execute(TaskMode mode) {
        (mode == TaskMode.Serial ? SERIAL : PARALLEL).execute(this);
    }

    @Override
    public void run() {
        Object result;
        try {
            boolean post = "POST".equals(method);
            // POST sends the parameters as the form body; other methods append them as a query;
            // for example, GET songs/search?q=a+b.
            HttpURLConnection con = (HttpURLConnection) new URL(post || query.isEmpty() ? url : url + "?" + query).openConnection();
            con.setRequestMethod(method);
            con.setConnectTimeout(10000);
            con.setReadTimeout(20000);
            if (token != null) {
                con.setRequestProperty("X-Humm-Token", token);
            }
            if (post) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = con.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            int status = con.getResponseCode();
            // The error stream can be null, and the read loop and close below both allow for that.
            InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            if (in != null) {
                in.close();
            }
            String text = body.toString("UTF-8");
            Gson gson = new Gson();
            if (status >= 400) {
                // A JSON error body with an error field supplies the message; otherwise the
                // message is, for example, HTTP 404. An error body that is not JSON throws during
                // parsing and ends in the catch below.
                JsonObject error = text.isEmpty() ? null : gson.fromJson(text, JsonObject.class);
                result = new HummException(error != null && error.has("error")
                        ? error.get("error").getAsString() : "HTTP " + status);
            } else if (type == HummBasicResult.class) {
                HummBasicResult basic = new HummBasicResult();
                basic.setData_response(text);
                result = basic;
            } else {
                // An empty success body makes Gson return null, which is delivered to
                // actionFinished.
                result = gson.fromJson(text, type);
            }
        } catch (Exception e) {
            // Every failure, from connecting to parsing, becomes the delivered result rather than
            // escaping the worker thread.
            result = e;
        }
        final Object answer = result;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Any Exception result, built above or caught, goes to onError; everything else,
                // including null, goes to actionFinished.
                if (answer instanceof Exception) {
                    listener.onError((Exception) answer);
                } else {
                    listener.actionFinished(answer);
                }
            }
        });
    }
}
