package com.melveren.org.chromium.net;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Map;

/**
 * Builder of a network engine: each setter hands its value on to the native engine's own builder,
 * engineBuilder, which builds the engine.
 */
public class NetEngineBaseBuilder {
    protected final NativeNetEngine.Builder engineBuilder;

    public NetEngineBaseBuilder(EngineContext context) {
        engineBuilder = new NativeNetEngine.Builder(context);
    }

    public NetEngineBaseBuilder(Context context) {
        this(new EngineContext(context));
    }


    public NetEngineBaseBuilder setLibraryName(String str) {
        engineBuilder.setLibraryName(str);
        return this;
    }

    public NetEngineBaseBuilder setAppInfoProvider(TTAppInfoProvider tTAppInfoProvider) {
        engineBuilder.setAppInfoProvider(tTAppInfoProvider);
        return this;
    }

    public NetEngineBaseBuilder setDurationOption(int option, long value) {
        engineBuilder.setDurationOption(option, value);
        return this;
    }

    public NetEngineBaseBuilder setTimeoutMillis(long j) {
        engineBuilder.setTimeoutMillis(j);
        return this;
    }

    public NetEngineBaseBuilder setQuicOptions(QuicOptions quicOptions) {
        engineBuilder.setQuicOptions(quicOptions);
        return this;
    }

    public NetEngineBaseBuilder setCacheOptions(CacheOptions cacheOptions) {
        engineBuilder.setCacheOptions(cacheOptions);
        return this;
    }

    public NetEngineBaseBuilder setUserAgentSuffix(String str) {
        engineBuilder.setUserAgentSuffix(str);
        return this;
    }

    public NetEngineBaseBuilder setRequestFilter(String str) {
        engineBuilder.setRequestFilter(str);
        return this;
    }

    public NetEngineBaseBuilder setHostPortRange(String str, int i, int i2) {
        engineBuilder.setHostPortRange(str, i, i2);
        return this;
    }

    public NetEngineBaseBuilder setQuicHostWhitelist(String str) {
        engineBuilder.setQuicHostWhitelist(str);
        return this;
    }

    public NetEngineBaseBuilder setEventListener(RequestListener requestListener) {
        engineBuilder.setEventListener(requestListener);
        return this;
    }

    public NetEngineBaseBuilder enableDefaultOptions() {
        engineBuilder.enableDefaultOptions();
        return this;
    }

    public NetEngineBaseBuilder setEnableNetLog(boolean z) {
        engineBuilder.setEnableNetLog(z);
        return this;
    }

    public NetEngineBaseBuilder setEnableSpdy(boolean z) {
        engineBuilder.setEnableSpdy(z);
        return this;
    }

    public NetEngineBaseBuilder setPinnedCertificates(ArrayList<byte[]> arrayList) {
        engineBuilder.setPinnedCertificates(arrayList);
        return this;
    }

    public NetEngineBaseBuilder setHostRules(String str) {
        engineBuilder.setHostRules(str);
        return this;
    }

    public NetEngineBaseBuilder setEnableHttpCache(boolean z) {
        engineBuilder.setEnableHttpCache(z);
        return this;
    }

    public NetEngineBaseBuilder setCertPath(String str) {
        engineBuilder.setCertPath(str);
        return this;
    }

    public NetEngineBaseBuilder setPublicKeyPinMap(Map<String[], Pair<byte[], byte[]>> map) {
        engineBuilder.setPublicKeyPinMap(map);
        return this;
    }

    public NetEngineBaseBuilder setEnableQuicHints(boolean z) {
        engineBuilder.setEnableQuicHints(z);
        return this;
    }

    public NetEngineBaseBuilder setEnableCache(boolean z) {
        engineBuilder.setEnableCache(z);
        return this;
    }

    public NetEngineBaseBuilder setProxyHost(String str) {
        engineBuilder.setProxyHost(str);
        return this;
    }
}
