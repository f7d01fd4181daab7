/*
 * Static holder: init sets or replaces the config, volatile so other threads see the change;
 * before init, getConfig returns null and isInitialized false.
 */
package com.bytedance.speech;

/**
 * Keeps the config that the resource registry works with.
 */
public final class EngineManager {
    private static volatile EngineConfig config;

    private EngineManager() {
    }

    public static void init(EngineConfig engineConfig) {
        config = engineConfig;
    }

    public static boolean isInitialized() {
        return config != null;
    }

    public static EngineConfig getConfig() {
        return config;
    }
}
