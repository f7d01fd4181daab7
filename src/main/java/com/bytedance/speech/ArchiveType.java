/*
 * One value, ORIGIN; EngineConfig.Builder.archiveType takes it and the config stores it.
 */
package com.bytedance.speech;

/**
 * How a downloaded model archive is kept in the cache: ORIGIN keeps it as it came.
 */
public enum ArchiveType {
    ORIGIN
}
