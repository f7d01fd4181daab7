/*
 * Only holds RequestBuilder, which stores the three values it is given in public final fields; the
 * private constructor keeps RequestContext itself from being made.
 */
package com.melveren.org.chromium.net;

import java.util.concurrent.Executor;

/**
 * Requests of the network engine.
 */
public final class RequestContext {
    private RequestContext() {
    }

    /**
     * Builds one request: its method, the callback that hears how it goes and the executor that the
     * callback runs on.
     */
    public static class RequestBuilder {
        public final String method;
        public final RequestCallbacks.RequestCallback callback;
        public final Executor executor;

        public RequestBuilder(String method, RequestCallbacks.RequestCallback callback, Executor executor) {
            this.method = method;
            this.callback = callback;
            this.executor = executor;
        }

        @Override
        public String toString() {
            // Shows only the method; the callback and executor are left out, so two builders with
            // the same method print alike.
            return "RequestBuilder{method=" + method + "}";
        }
    }
}
