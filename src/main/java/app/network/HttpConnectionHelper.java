/*
 * Prepares HTTPS POST connections, releases them afterwards, and owns a single-thread executor
 * that is shut down when the runtime exits. configureConnection sets timeouts, JSON headers and
 * the API key header, then connects. closeQuietly closes the output stream, then the input stream,
 * then disconnects, and ignores failures at each step.
 */
package app.network;

import android.content.Context;

import g3.ApiConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

public class HttpConnectionHelper {

    public static HttpConnectionHelper instance;
    /**
     * Only the shutdown hook sets this to true, just before it shuts the executor down.
     */
    public boolean closing;
    public final ExecutorService executor;

    public HttpConnectionHelper(Context c) {
        closing = false;
        // With one worker thread, submitted tasks run one at a time in the order they were
        // submitted.
        executor = Executors.newFixedThreadPool(1);
        // shutdown() lets queued tasks finish but refuses new ones. Any RuntimeException thrown
        // here is swallowed.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                try {
                    closing = true;
                    HttpConnectionHelper.this.executor.shutdown();
                } catch (RuntimeException ex) {
                }
            }
        });
    }

    public final void closeQuietly(InputStream is, OutputStream os, HttpsURLConnection conn) {
        try {
            if (os != null) {
                os.close();
            }
        } catch (IOException | RuntimeException ignored) {
        }
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException | RuntimeException ignored) {
        }
        // A null conn throws NullPointerException, which the RuntimeException catch absorbs, so
        // all three arguments may be null.
        try {
            conn.disconnect();
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Returns false only for an IOException, including a failed connect(). Other exceptions reach
     * the caller. Both timeouts are 10000 ms, that is 10 seconds, and chunk length 0 selects the
     * default chunk size.
     */
    public final boolean configureConnection(HttpsURLConnection conn) {
        try {
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setChunkedStreamingMode(0);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("x-api-key", ApiConfig.apiKey);
            conn.connect();
        } catch (IOException ex) {
            return false;
        }
        return true;
    }

}
