/*
 * get opens the connection through DefaultRequestClient and either returns the body or throws;
 * ResourceRegistry counts a throw as a failed attempt.
 */
package com.bytedance.speech;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Runs requests through its client and hands the body of a successful one on as a ByteStreamSource;
 * any other status is an IOException.
 */
public class RequestExecutor {
    private final DefaultRequestClient client;

    public RequestExecutor(DefaultRequestClient client) {
        this.client = client;
    }

    public ByteStreamSource get(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = client.openGet(url, headers);
        // Sends the request; a network failure here throws IOException straight out.
        int status = connection.getResponseCode();
        // Only 200 passes; any other code, 206 or 304 included, disconnects and throws with the
        // status and url.
        if (status != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("HTTP " + status + " for " + url);
        }
        return new InputStreamWrapper(connection.getInputStream());
    }
}
