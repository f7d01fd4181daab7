package com.melveren.org.chromium.net;

/**
 * Hears of the network engine's request events.
 */
public interface RequestListener {
}
