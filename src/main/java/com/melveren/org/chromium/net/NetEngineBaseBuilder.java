/*
 * Every setter passes its argument straight to engineBuilder and returns this for chaining. The
 * class holds no values of its own, so the engine builder decides which value wins when a setter
 * is called twice and how options combine. Both constructors end in the same kind of engine
 * builder.
 */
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
    /**
     * Protected so subclasses can call on the engine builder directly.
     */
    protected final NativeNetEngine.Builder engineBuilder;

    public NetEngineBaseBuilder(EngineContext context) {
        engineBuilder = new NativeNetEngine.Builder(context);
    }

    /**
     * Wraps the Android context in an EngineContext and goes through the other constructor, so
     * both paths build the same way.
     */
    public NetEngineBaseBuilder(Context context) {
        this(new EngineContext(context));
    }


    public NetEngineBaseBuilder setLibraryName(String libraryName) {
        engineBuilder.setLibraryName(libraryName);
        return this;
    }

    public NetEngineBaseBuilder setAppInfoProvider(TTAppInfoProvider appInfoProvider) {
        engineBuilder.setAppInfoProvider(appInfoProvider);
        return this;
    }

    /**
     * Passes option and value on unchanged, with no check of either.
     */
    public NetEngineBaseBuilder setDurationOption(int option, long value) {
        engineBuilder.setDurationOption(option, value);
        return this;
    }

    /**
     * timeoutMillis goes on as is; no range is enforced here.
     */
    public NetEngineBaseBuilder setTimeoutMillis(long timeoutMillis) {
        engineBuilder.setTimeoutMillis(timeoutMillis);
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

    public NetEngineBaseBuilder setUserAgentSuffix(String userAgentSuffix) {
        engineBuilder.setUserAgentSuffix(userAgentSuffix);
        return this;
    }

    public NetEngineBaseBuilder setRequestFilter(String requestFilter) {
        engineBuilder.setRequestFilter(requestFilter);
        return this;
    }

    /**
     * str, i and i2 are handed on in the same order, unchecked.
     */
    public NetEngineBaseBuilder setHostPortRange(String str, int i, int i2) {
        engineBuilder.setHostPortRange(str, i, i2);
        return this;
    }

    public NetEngineBaseBuilder setQuicHostWhitelist(String quicHostWhitelist) {
        engineBuilder.setQuicHostWhitelist(quicHostWhitelist);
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

    public NetEngineBaseBuilder setEnableNetLog(boolean enabled) {
        engineBuilder.setEnableNetLog(enabled);
        return this;
    }

    public NetEngineBaseBuilder setEnableSpdy(boolean enabled) {
        engineBuilder.setEnableSpdy(enabled);
        return this;
    }

    /**
     * Hands on the caller's list itself, not a copy.
     */
    public NetEngineBaseBuilder setPinnedCertificates(ArrayList<byte[]> certificates) {
        engineBuilder.setPinnedCertificates(certificates);
        return this;
    }

    public NetEngineBaseBuilder setHostRules(String hostRules) {
        engineBuilder.setHostRules(hostRules);
        return this;
    }

    /**
     * setEnableHttpCache and setEnableCache are separate calls on the engine builder; this class
     * ties neither to the other nor to setCacheOptions.
     */
    public NetEngineBaseBuilder setEnableHttpCache(boolean enabled) {
        engineBuilder.setEnableHttpCache(enabled);
        return this;
    }

    public NetEngineBaseBuilder setCertPath(String certPath) {
        engineBuilder.setCertPath(certPath);
        return this;
    }

    /**
     * The map is handed on as given; its keys are String arrays, which a map compares by identity,
     * not by content.
     */
    public NetEngineBaseBuilder setPublicKeyPinMap(Map<String[], Pair<byte[], byte[]>> map) {
        engineBuilder.setPublicKeyPinMap(map);
        return this;
    }

    public NetEngineBaseBuilder setEnableQuicHints(boolean enabled) {
        engineBuilder.setEnableQuicHints(enabled);
        return this;
    }

    public NetEngineBaseBuilder setEnableCache(boolean enabled) {
        engineBuilder.setEnableCache(enabled);
        return this;
    }

    public NetEngineBaseBuilder setProxyHost(String proxyHost) {
        engineBuilder.setProxyHost(proxyHost);
        return this;
    }
}
