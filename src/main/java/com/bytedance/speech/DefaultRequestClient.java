/*
 * openConnection does not connect yet, so the headers set here go out with the request; the method
 * stays HttpURLConnection's default GET until RequestExecutor reads the response code.
 */
package com.bytedance.speech;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Opens HTTP GET requests over HttpURLConnection.
 */
public class DefaultRequestClient {
    public HttpURLConnection openGet(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        return connection;
    }
}
