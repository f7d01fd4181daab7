/*
 * Only groups RequestCallback; the private constructor keeps it from being made.
 */
package com.melveren.org.chromium.net;

/**
 * Callbacks of the network engine's requests.
 */
public final class RequestCallbacks {
    private RequestCallbacks() {
    }

    /**
     * Hears how one request goes.
     */
    public interface RequestCallback {
    }
}
