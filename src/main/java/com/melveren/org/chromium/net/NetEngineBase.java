/*
 * Subclasses make a request builder from a method, a callback and the executor it runs on.
 */
package com.melveren.org.chromium.net;

import java.util.concurrent.Executor;

/**
 * A network engine: it hands out request builders.
 */
public abstract class NetEngineBase {
    public abstract RequestContext.RequestBuilder newRequestBuilder(String method, RequestCallbacks.RequestCallback callback, Executor executor);
}
