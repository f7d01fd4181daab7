/*
 * ResourceRegistry reads a body until read returns 0 or less, then closes it.
 */
package com.bytedance.speech;

/**
 * A response body as the network client hands it on.
 */
public interface ByteStreamSource {
    void close();

    boolean isAvailable();

    int read(byte[] bytes, int pos, int len);
}
