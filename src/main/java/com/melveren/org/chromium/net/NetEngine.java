/*
 * Declares an abstract network engine, whose only abstract method is newRequestBuilder, and a
 * nested builder that configures and creates engines. Most builder setters forward to the base
 * setter of the same name. setPriority, setEnableDns and build go straight to the inherited
 * engineBuilder field, so the engine returned by build comes from that field. Each builder setter
 * returns this, so a chain of calls keeps the NetEngineBuilder type. The engine's other public
 * methods return fixed defaults (nothing, -1, 0, null or an empty map), and a subclass may
 * override them.
 */
package com.melveren.org.chromium.net;

import android.content.Context;
import android.util.Pair;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public abstract class NetEngine extends NetEngineBase {


    /**
     * Redeclared abstract, so any concrete NetEngine subclass must implement how a request builder
     * is made from the given method, callback and executor.
     */
    @Override
    public abstract RequestContext.RequestBuilder newRequestBuilder(String method, RequestCallbacks.RequestCallback callback, Executor executor);

    /**
     * Its setters return NetEngineBuilder, not the base builder type, so new
     * NetEngineBuilder(ctx).setTimeoutMillis(5000).setEnableSpdy(true).build() chains without
     * casts.
     */
    public static class NetEngineBuilder extends NetEngineBaseBuilder {
        /**
         * Both constructors only pass the context to the base builder: one takes an EngineContext,
         * the other an Android Context.
         */
        public NetEngineBuilder(EngineContext context) {
            super(context);
        }

        public NetEngineBuilder(Context context) {
            super(context);
        }


        public NetEngineBuilder setDiscardEnabled(boolean enabled) {
            return this;
        }


        /**
         * Unlike most setters here, this writes to the inherited engineBuilder directly instead of
         * calling the base setter, and build later calls that same object.
         */
        public NetEngineBuilder setPriority(int priority) {
            engineBuilder.setPriority(priority);
            return this;
        }

        /**
         * This builder declares no fields of its own, so creation is left entirely to
         * engineBuilder and the result is whatever that object builds.
         */
        public NetEngine build() {
            return engineBuilder.build();
        }

        /**
         * From here on each setter calls the base method of the same name with the argument
         * unchanged and then returns this.
         */
        public NetEngineBuilder setLibraryName(String libraryName) {
            super.setLibraryName(libraryName);
            return this;
        }

        public NetEngineBuilder setAppInfoProvider(TTAppInfoProvider appInfoProvider) {
            super.setAppInfoProvider(appInfoProvider);
            return this;
        }

        public NetEngineBuilder setDurationOption(int option, long value) {
            super.setDurationOption(option, value);
            return this;
        }

        public NetEngineBuilder setTimeoutMillis(long timeoutMillis) {
            super.setTimeoutMillis(timeoutMillis);
            return this;
        }

        public NetEngineBuilder setQuicOptions(QuicOptions quicOptions) {
            super.setQuicOptions(quicOptions);
            return this;
        }

        public NetEngineBuilder setCacheOptions(CacheOptions cacheOptions) {
            super.setCacheOptions(cacheOptions);
            return this;
        }

        public NetEngineBuilder setUserAgentSuffix(String userAgentSuffix) {
            super.setUserAgentSuffix(userAgentSuffix);
            return this;
        }

        public NetEngineBuilder setRequestFilter(String requestFilter) {
            super.setRequestFilter(requestFilter);
            return this;
        }

        /**
         * The string and both ints pass through as given, and no range check happens at this
         * level.
         */
        public NetEngineBuilder setHostPortRange(String str, int i, int i2) {
            super.setHostPortRange(str, i, i2);
            return this;
        }

        public NetEngineBuilder setQuicHostWhitelist(String quicHostWhitelist) {
            super.setQuicHostWhitelist(quicHostWhitelist);
            return this;
        }

        public NetEngineBuilder setEventListener(RequestListener requestListener) {
            super.setEventListener(requestListener);
            return this;
        }

        public NetEngineBuilder enableDefaultOptions() {
            super.enableDefaultOptions();
            return this;
        }

        public NetEngineBuilder setEnableNetLog(boolean enabled) {
            super.setEnableNetLog(enabled);
            return this;
        }

        public NetEngineBuilder setEnableSpdy(boolean enabled) {
            super.setEnableSpdy(enabled);
            return this;
        }

        public NetEngineBuilder setPinnedCertificates(ArrayList<byte[]> certificates) {
            super.setPinnedCertificates(certificates);
            return this;
        }

        public NetEngineBuilder setHostRules(String hostRules) {
            super.setHostRules(hostRules);
            return this;
        }

        /**
         * Like setPriority, this goes to engineBuilder instead of through the base setter.
         */
        public NetEngineBuilder setEnableDns(boolean enabled) {
            engineBuilder.setEnableDns(enabled);
            return this;
        }

        public NetEngineBuilder setEnableHttpCache(boolean enabled) {
            super.setEnableHttpCache(enabled);
            return this;
        }

        public NetEngineBuilder setCertPath(String certPath) {
            super.setCertPath(certPath);
            return this;
        }

        public NetEngineBuilder setPublicKeyPinMap(Map<String[], Pair<byte[], byte[]>> map) {
            super.setPublicKeyPinMap(map);
            return this;
        }

        public NetEngineBuilder setEnableQuicHints(boolean enabled) {
            super.setEnableQuicHints(enabled);
            return this;
        }

        public NetEngineBuilder setEnableCache(boolean enabled) {
            super.setEnableCache(enabled);
            return this;
        }

        public NetEngineBuilder setProxyHost(String proxyHost) {
            super.setProxyHost(proxyHost);
            return this;
        }
    }

    /**
     * The engine setters below have empty bodies, so calling one on a subclass that does not
     * override it has no effect.
     */
    public void setHostResolverRule(String hostResolverRule, int maxThreads) {
    }

    public void setEnableQuic(boolean enabled) {
    }

    public void setTimeout(long timeout) {
    }

    public void setAcceptLanguage(String acceptLanguage) {
    }

    public void stopNetLog() {
    }

    public void setNetLogEnabled(boolean enabled) {
    }

    public void setLogLevel(int level) {
    }

    public void setStoragePath(String path) {
    }

    public void setQuicHint(String str, String str2, String str3, String str4, String str5, String str6) {
    }

    public void setCertificatePath(String path) {
    }

    public void setQuicTimeouts(long a, long b, long c, long d, long e, long f, long g, long h) {
    }

    public void setPublicKeyPins(String[] strArr, byte[] bArr, byte[] bArr2) {
    }

    public void addHostRule(String str, int port, String str2) {
    }

    /**
     * Unless overridden, this returns null rather than an empty list, so callers must check for
     * null before iterating.
     */
    public List<Long> getRecentSampleTimes() {
        return null;
    }


    /**
     * Defaults to -1, whereas getRequestCount and getPendingCount default to 0, so a negative
     * result cannot reveal the default for those two.
     */
    public int getActiveRequestCount() {
        return -1;
    }

    public int getCacheSize() {
        return -1;
    }


    public int getEngineState() {
        return -1;
    }


    /**
     * Declared to throw IOException, yet the default does no lookup and returns null, so callers
     * need both the catch and a null check.
     */
    public List<InetAddress> lookupHostAddresses(String host) throws IOException {
        return null;
    }

    /**
     * These metric getters ignore their int argument by default and each yields -1.0.
     */
    public double getLatency(int i) {
        return -1.0d;
    }

    public double getDoubleMetric(int i) {
        return -1.0d;
    }

    public double getAverageRtt(int i) {
        return -1.0d;
    }

    public int getMaxConnections() {
        return -1;
    }

    public int getRequestCount() {
        return 0;
    }


    public void setMetricsListener(RequestMetricsEntry requestMetricsEntry) {
    }

    public double getThroughput(int i) {
        return -1.0d;
    }

    public void setUserAgent(String userAgent) {
    }

    public int getConnectionType() {
        return -1;
    }


    public void setProxyServer(String proxyServer) {
    }

    public int getPendingCount() {
        return 0;
    }

    public int getLastErrorCode() {
        return -1;
    }

    public void startNetLog() {
    }

    public void setPinnedCerts(String[] strArr, int i, int i2) {
    }

    public void shutdown() {
    }

    public void setHttp2Options(boolean z, String str, String str2, String str3, boolean z2, String str4) {
    }


    /**
     * Unlike the other getters, this defaults to a new empty HashMap, so callers can iterate it
     * without a null check and each call gets a fresh map.
     */
    public Map<String, int[]> getHistogramCounts() {
        return new HashMap<>();
    }

    public void setCertVerifierConfig(String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9, String str10) {
    }

    public void setEnableHttpCache(boolean enabled) {
    }

    /**
     * Returns null by default despite the Map type, so check the result before reading headers.
     */
    public Map<String, String> getHttpHeaders(String str) throws IOException {
        return null;
    }
}
