/*
 * Adapts an InputStream to ByteStreamSource by turning each IOException into a printed stack trace
 * and a fallback value. close swallows the error, isAvailable returns false and read returns 0.
 * Otherwise read passes the stream's result through, including -1 at the end, and isAvailable is
 * true unless available() throws.
 */
package com.bytedance.speech;

import java.io.IOException;
import java.io.InputStream;

public final class InputStreamWrapper implements ByteStreamSource {
    public final InputStream stream;

    public InputStreamWrapper(InputStream stream) {
        this.stream = stream;
    }

    @Override
    public void close() {
        try {
            this.stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isAvailable() {
        try {
            return this.stream.available() >= 0;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int read(byte[] bytes, int pos, int len) {
        try {
            return this.stream.read(bytes, pos, len);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
