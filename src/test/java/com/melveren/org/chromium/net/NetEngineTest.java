/*
 * Checks that options set through NetEngine's builder reach the built engine's options map. It
 * also checks that the engine's request builder keeps the method, callback and executor it is
 * given as the very same objects.
 */
package com.melveren.org.chromium.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class NetEngineTest {
    @Test
    public void theBuilderBuildsAnEngineFromItsOptionsThatHandsOutRequestBuilders() {
        NetEngine engine = new NetEngine.NetEngineBuilder(RuntimeEnvironment.getApplication())
                .setProxyHost("proxy.test")
                .setHostPortRange("api.test", 8000, 8100)
                .setPriority(3)
                .setEnableDns(false)
                .build();
        // Map equality ignores order and demands exactly these keys, so these four setters add
        // nothing else. The host port range is joined as host:low-high, here api.test:8000-8100.
        // The cast fails if build returns any class other than NativeNetEngine.
        assertEquals(Map.of("proxyHost", "proxy.test", "hostPortRange", "api.test:8000-8100", "priority", 3, "enableDns", false),
                ((NativeNetEngine) engine).options);

        RequestCallbacks.RequestCallback callback = new RequestCallbacks.RequestCallback() {
        };
        Executor executor = Runnable::run;
        RequestContext.RequestBuilder request = engine.newRequestBuilder("POST", callback, executor);
        assertEquals("POST", request.method);
        // assertSame, not assertEquals, so the builder must hold the passed objects themselves.
        assertSame(callback, request.callback);
        assertSame(executor, request.executor);
    }
}
