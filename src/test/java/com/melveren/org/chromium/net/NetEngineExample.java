/*
 * Builds a network engine from the application context with a chain of builder options and prints
 * it. It then asks the engine for a GET request builder, passing an empty callback and an executor
 * that runs each task on the calling thread, and prints that too.
 */
package com.melveren.org.chromium.net;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Builds a network engine through NetEngine.NetEngineBuilder and asks it for a request builder.
 * Run: mvn test -Dtest=NetEngineExample
 */
@RunWith(RobolectricTestRunner.class)
public class NetEngineExample {
    @Test
    public void run() {
        NetEngine engine = new NetEngine.NetEngineBuilder(RuntimeEnvironment.getApplication())
                .setLibraryName("netengine")
                .setUserAgentSuffix("teach/1.0")
                .setTimeoutMillis(15_000)
                .setEnableHttpCache(true)
                .setPriority(2)
                .setEnableDns(true)
                .build();
        System.out.println("engine: " + engine);
        // An anonymous RequestCallback with an empty body compiles only because RequestCallback
        // declares no abstract methods. Runnable::run makes the executor run each task right away
        // on the calling thread.
        RequestContext.RequestBuilder request = engine.newRequestBuilder("GET", new RequestCallbacks.RequestCallback() {
        }, Runnable::run);
        System.out.println("request builder: " + request);
    }
}
