package com.melveren.org.chromium.net;

/**
 * Tells the network engine about the app it runs in.
 */
public interface TTAppInfoProvider {
}
