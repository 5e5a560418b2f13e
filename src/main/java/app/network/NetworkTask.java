/*
 * Runs one of two jobs, chosen by kind, which depends on which constructor built the task. Kind 0
 * posts a JSON payload to ApiConfig.endpoint over a connection that HttpConnectionHelper prepares,
 * and releases the streams and the connection in finally. Kind 1 stores a service in a one-shot
 * holder and hands it to the callback that the holder kept.
 */
package app.network;

import g3.ApiConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import u6.p_2;
import u6.q_2;

public final class NetworkTask implements Runnable {
    /**
     * target and payload are typed Object, and run() casts them to the types that match kind, so
     * kind must agree with the constructor that was used.
     */
    public final Object target;
    public final Object payload;
    public final int kind;

    public NetworkTask(HttpConnectionHelper helper, h3.JsonPayload body) {
        kind = 0;
        this.target = helper;
        this.payload = body;
    }

    public NetworkTask(q_2 holder, p7.b_2 service) {
        kind = 1;
        this.target = holder;
        this.payload = service;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                HttpConnectionHelper helper = (HttpConnectionHelper) target;
                h3.JsonPayload body = (h3.JsonPayload) payload;
                HttpsURLConnection connection = null;
                OutputStream out = null;
                InputStream in = null;
                // Posts the payload; the response is read but not used
                try {
                    URL url = new URL(ApiConfig.endpoint);
                    connection = (HttpsURLConnection) url.openConnection();
                    // Returning here still runs the finally block, so the connection is
                    // disconnected even when setup fails.
                    if (!helper.configureConnection(connection)) {
                        return;
                    }
                    out = new BufferedOutputStream(connection.getOutputStream());
                    // getBytes() with no argument encodes with the platform default charset.
                    out.write(body.toJson().getBytes());
                    out.flush();

                    // The body is read only for a 200 response. For any other code, or when
                    // getResponseCode throws, in stays null for closeQuietly.
                    if (connection.getResponseCode() == 200) {
                        byte[] buffer = new byte[1024];
                        in = new BufferedInputStream(connection.getInputStream());
                        in.read(buffer);
                        String res = new String(buffer);
                    }
                } catch (IOException | RuntimeException ignored) {
                } finally {
                    helper.closeQuietly(in, out, connection);
                }
                break;
            }
            case 1: {
                q_2 holder = (q_2) target;
                p7.b_2 service = (p7.b_2) payload;
                // This succeeds only while holder.b still equals p_2.a. A second call finds a
                // service already stored and throws.
                if (holder.b != p_2.a) {
                    throw new IllegalStateException("provide() can be called only once.");
                }
                p7.a_2.a_3 callback;
                // The callback is taken and cleared, and the service stored, while the holder's
                // lock is held. The callback itself runs after the lock is released.
                synchronized (holder) {
                    callback = holder.a;
                    holder.a = null;
                    holder.b = service;
                }
                callback.f(service);
                break;
            }
        }
    }
}
