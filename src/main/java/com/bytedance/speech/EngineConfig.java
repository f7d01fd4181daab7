/*
 * Collects settings through Builder, which fills one EngineConfig by chained setters. Only the
 * fields with getters are read back, by ResourceRegistry, to build URLs, place the cache, send
 * headers and run downloads; the rest are stored with no getter.
 */
package com.bytedance.speech;

import android.content.Context;

import java.util.Map;

/**
 * What the resource registry works with: where the model server is, how to reach it, and where to cache
 * what it downloads. The rest of what the builder is given is kept with it.
 */
public final class EngineConfig {
    /**
     * Stored in environment; no getter reads it back.
     */
    public enum EnvironmentType {
        ONLINE,
        TEST
    }

    /**
     * ResourceRegistry asks for the headers again on every download attempt, so a provider may
     * return different headers between tries.
     */
    public interface HeaderProvider {
        Map<String, String> getHeaders();
    }

    /**
     * Downloads do not use it directly: configProvider.host receives it and may return another
     * host.
     */
    private String host;
    private Context context;
    private String accessKey;
    private String channel;
    private String sdkVersion;
    private String platform;
    private String deviceType;
    private String deviceId;
    private String appId;
    private EnvironmentType environment;
    private String appVersion;
    /**
     * Root of the model cache; an archive lands at workDir/models/resourceId/name.zip.
     */
    private String workDir;
    private HeaderProvider headerProvider;
    /**
     * Its get is called once per download attempt.
     */
    private RequestExecutor networkClient;
    private DefaultConfigProvider configProvider;
    /**
     * fetchModels hands each call's whole download loop to it, and the callback fires on that
     * thread.
     */
    private ManagedExecutor executor;
    /**
     * Attempts per archive, not extra tries: 3 allows three, and 0, the int default when never
     * set, makes every download fail with "no attempt".
     */
    private int retryCount;
    private ArchiveType archiveType;

    /**
     * Private, so instances come only from Builder.
     */
    private EngineConfig() {
    }

    public String getHost() {
        return host;
    }

    public String getWorkDir() {
        return workDir;
    }

    public HeaderProvider getHeaderProvider() {
        return headerProvider;
    }

    public RequestExecutor getNetworkClient() {
        return networkClient;
    }

    public DefaultConfigProvider getConfigProvider() {
        return configProvider;
    }

    public ManagedExecutor getExecutor() {
        return executor;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public static final class Builder {
        /**
         * The single instance every setter writes into.
         */
        private final EngineConfig config = new EngineConfig();

        public Builder host(String host) {
            config.host = host;
            return this;
        }

        public Builder context(Context context) {
            config.context = context;
            return this;
        }

        public Builder accessKey(String accessKey) {
            config.accessKey = accessKey;
            return this;
        }

        public Builder channel(String channel) {
            config.channel = channel;
            return this;
        }

        public Builder sdkVersion(String sdkVersion) {
            config.sdkVersion = sdkVersion;
            return this;
        }

        public Builder platform(String platform) {
            config.platform = platform;
            return this;
        }

        public Builder deviceType(String deviceType) {
            config.deviceType = deviceType;
            return this;
        }

        public Builder deviceId(String deviceId) {
            config.deviceId = deviceId;
            return this;
        }

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder environment(EnvironmentType environment) {
            config.environment = environment;
            return this;
        }

        public Builder appVersion(String appVersion) {
            config.appVersion = appVersion;
            return this;
        }

        public Builder workDir(String workDir) {
            config.workDir = workDir;
            return this;
        }

        public Builder headerProvider(HeaderProvider headerProvider) {
            config.headerProvider = headerProvider;
            return this;
        }

        public Builder networkClient(RequestExecutor networkClient) {
            config.networkClient = networkClient;
            return this;
        }

        public Builder configProvider(DefaultConfigProvider configProvider) {
            config.configProvider = configProvider;
            return this;
        }

        public Builder executor(ManagedExecutor executor) {
            config.executor = executor;
            return this;
        }

        public Builder retryCount(int retryCount) {
            config.retryCount = retryCount;
            return this;
        }

        public Builder archiveType(ArchiveType archiveType) {
            config.archiveType = archiveType;
            return this;
        }

        /**
         * Returns that instance, not a copy: a setter called after build still changes the config
         * already handed out, and building twice gives the same object. Unset fields stay null or
         * 0, with no check here.
         */
        public EngineConfig build() {
            return config;
        }
    }
}
