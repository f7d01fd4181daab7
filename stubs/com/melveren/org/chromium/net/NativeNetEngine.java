/*
 * Records each builder setting under a string key in an insertion-ordered map, with a repeated
 * call replacing the earlier value, and setHostPortRange joins its three arguments into one
 * string. build hands the engine a copy of the map, so setters called afterwards leave engines
 * already built unchanged. The engine exposes the options only through its fields and toString;
 * newRequestBuilder ignores them and passes method, callback and executor straight on.
 */
package com.melveren.org.chromium.net;

import android.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Stand-in for the native network engine, which cannot be had here. Its builder keeps the options it
 * is given and builds an engine from them; the engine hands out request builders and keeps
 * NetEngine's answers for everything else.
 */
public class NativeNetEngine extends NetEngine {
    public final EngineContext context;
    public final Map<String, Object> options;

    NativeNetEngine(EngineContext context, Map<String, Object> options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public RequestContext.RequestBuilder newRequestBuilder(String method, RequestCallbacks.RequestCallback callback, Executor executor) {
        return new RequestContext.RequestBuilder(method, callback, executor);
    }

    @Override
    public String toString() {
        return "NativeNetEngine" + options;
    }

    /**
     * The native engine's own builder.
     */
    public static class Builder {
        private final EngineContext context;
        private final Map<String, Object> options = new LinkedHashMap<>();

        public Builder(EngineContext context) {
            this.context = context;
        }

        public NativeNetEngine build() {
            return new NativeNetEngine(context, new LinkedHashMap<>(options));
        }


        public void setLibraryName(String libraryName) {
            options.put("libraryName", libraryName);
        }

        public void setAppInfoProvider(TTAppInfoProvider appInfoProvider) {
            options.put("appInfoProvider", appInfoProvider);
        }

        public void setDurationOption(int option, long value) {
            options.put("durationOption." + option, value);
        }

        public void setTimeoutMillis(long timeoutMillis) {
            options.put("timeoutMillis", timeoutMillis);
        }

        public void setQuicOptions(QuicOptions quicOptions) {
            options.put("quicOptions", quicOptions);
        }

        public void setCacheOptions(CacheOptions cacheOptions) {
            options.put("cacheOptions", cacheOptions);
        }

        public void setUserAgentSuffix(String userAgentSuffix) {
            options.put("userAgentSuffix", userAgentSuffix);
        }

        public void setRequestFilter(String requestFilter) {
            options.put("requestFilter", requestFilter);
        }

        public void setHostPortRange(String str, int i, int i2) {
            options.put("hostPortRange", str + ":" + i + "-" + i2);
        }

        public void setQuicHostWhitelist(String quicHostWhitelist) {
            options.put("quicHostWhitelist", quicHostWhitelist);
        }

        public void setEventListener(RequestListener requestListener) {
            options.put("eventListener", requestListener);
        }

        public void enableDefaultOptions() {
            options.put("defaultOptions", true);
        }

        public void setEnableNetLog(boolean enabled) {
            options.put("enableNetLog", enabled);
        }

        public void setEnableSpdy(boolean enabled) {
            options.put("enableSpdy", enabled);
        }

        public void setPinnedCertificates(ArrayList<byte[]> certificates) {
            options.put("pinnedCertificates", certificates);
        }

        public void setHostRules(String hostRules) {
            options.put("hostRules", hostRules);
        }

        public void setEnableHttpCache(boolean enabled) {
            options.put("enableHttpCache", enabled);
        }

        public void setCertPath(String certPath) {
            options.put("certPath", certPath);
        }

        public void setPublicKeyPinMap(Map<String[], Pair<byte[], byte[]>> map) {
            options.put("publicKeyPinMap", map);
        }

        public void setEnableQuicHints(boolean enabled) {
            options.put("enableQuicHints", enabled);
        }

        public void setEnableCache(boolean enabled) {
            options.put("enableCache", enabled);
        }

        public void setProxyHost(String proxyHost) {
            options.put("proxyHost", proxyHost);
        }

        public void setPriority(int priority) {
            options.put("priority", priority);
        }

        public void setEnableDns(boolean enabled) {
            options.put("enableDns", enabled);
        }
    }
}
