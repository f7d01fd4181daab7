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


        public void setLibraryName(String str) {
            options.put("libraryName", str);
        }

        public void setAppInfoProvider(TTAppInfoProvider tTAppInfoProvider) {
            options.put("appInfoProvider", tTAppInfoProvider);
        }

        public void setDurationOption(int option, long value) {
            options.put("durationOption." + option, value);
        }

        public void setTimeoutMillis(long j) {
            options.put("timeoutMillis", j);
        }

        public void setQuicOptions(QuicOptions quicOptions) {
            options.put("quicOptions", quicOptions);
        }

        public void setCacheOptions(CacheOptions cacheOptions) {
            options.put("cacheOptions", cacheOptions);
        }

        public void setUserAgentSuffix(String str) {
            options.put("userAgentSuffix", str);
        }

        public void setRequestFilter(String str) {
            options.put("requestFilter", str);
        }

        public void setHostPortRange(String str, int i, int i2) {
            options.put("hostPortRange", str + ":" + i + "-" + i2);
        }

        public void setQuicHostWhitelist(String str) {
            options.put("quicHostWhitelist", str);
        }

        public void setEventListener(RequestListener requestListener) {
            options.put("eventListener", requestListener);
        }

        public void enableDefaultOptions() {
            options.put("defaultOptions", true);
        }

        public void setEnableNetLog(boolean z) {
            options.put("enableNetLog", z);
        }

        public void setEnableSpdy(boolean z) {
            options.put("enableSpdy", z);
        }

        public void setPinnedCertificates(ArrayList<byte[]> arrayList) {
            options.put("pinnedCertificates", arrayList);
        }

        public void setHostRules(String str) {
            options.put("hostRules", str);
        }

        public void setEnableHttpCache(boolean z) {
            options.put("enableHttpCache", z);
        }

        public void setCertPath(String str) {
            options.put("certPath", str);
        }

        public void setPublicKeyPinMap(Map<String[], Pair<byte[], byte[]>> map) {
            options.put("publicKeyPinMap", map);
        }

        public void setEnableQuicHints(boolean z) {
            options.put("enableQuicHints", z);
        }

        public void setEnableCache(boolean z) {
            options.put("enableCache", z);
        }

        public void setProxyHost(String str) {
            options.put("proxyHost", str);
        }

        public void setPriority(int i) {
            options.put("priority", i);
        }

        public void setEnableDns(boolean z) {
            options.put("enableDns", z);
        }
    }
}
