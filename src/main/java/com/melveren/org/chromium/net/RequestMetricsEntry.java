package com.melveren.org.chromium.net;

/**
 * Receives the network engine's request metrics.
 */
public interface RequestMetricsEntry {
}
